package com.melvaza.torqtrac.trips;

import android.location.Location;

import com.melvaza.torqtrac.GPSLocation;
import com.melvaza.torqtrac.MainActivity;
import com.melvaza.torqtrac.Trip;
import com.melvaza.torqtrac.location.TorqTracLocationManager;
import com.melvaza.torqtrac.prefs.PreferencesManager;
import com.melvaza.torqtrac.smoothing.SmoothedMelvazaBusMessage;
import com.melvaza.torqtrac.smoothing.SmoothingManager;
import com.melvaza.torqtrac.statistics.StatisticsManager;
import com.melvaza.torqtrac.util.Constants;
import com.melvaza.torqtrac.util.DataManager;

import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * Manager for Trip recording that happens within the application.  This class is
 * used to update the current trip as locations, etc., are recognized by the application with the specified
 * data and where location data can be persisted for the current trip via this class.
 */
public class TripRecordingManager {
    private static final String CURRENT_TRIP_STATE_KEY = "current_trip_state";
    private static final String CURRENT_TRIP_ID_KEY = "current_trip_id";
    private static final String TIME_AT_LAST_START_OF_TRIP_KEY = "time_at_last_start_of_trip";
    private static final String CURRENT_NUMBER_OF_LOCATIONS_KEY = "current_number_of_locations";
    private static final String CURRENT_MAX_SPEED_KEY = "current_max_speed";
    private static final String CURRENT_SUM_OF_SPEEDS_KEY = "current_sum_of_speeds";
    private static final String CURRENT_DISTANCE_WITH_ENGINE_KEY = "current_distance_with_engine";
    private static final String CURRENT_DISTANCE_WITHOUT_ENGINE_KEY = "current_distance_without_engine";
    private static final String CURRENT_TIME_OF_TRIP_KEY = "current_time_of_trip";

    /** Real singleton TripRecordingManager object. */
    private static TripRecordingManager instance;

    /** Current trip ID. */
    private long currentTripId;

    /** State of the current trip (started, paused, stopped). */
    private TripState currentTripState = TripState.STOPPED;

    /** Time at the last time the trip was started. */
    private long timeAtLastStartOfTrip;

    /** Number of locations received since the start of the current trip (excluding paused time). */
    private int currentNumberOfLocations;

    /** Maximum speed achieved during the current trip. */
    private double currentMaxSpeed;

    /** Cumulative sum of all speeds since the start of the current trip (speed estimated for each
     * location). */
    private double currentSumOfSpeeds;

    /** Distance traveled with engine running thus far. */
    private double currentDistanceWithEngineInNauticalMiles;

    /** Distance traveled without engine running thus far. */
    private double currentDistanceWithoutEngineInNauticalMiles;

    /** Time since the start of the trip, not counting paused time, thus far. */
    private long currentTimeOfTripInMinutes;

    /** List of locations for the currently displayed trip. **/
    private LinkedList<GPSLocation> tripLocations = new LinkedList<GPSLocation>();

    /**
     * Get the real singleton trip recording manager object.
     *
     * @return The real singleton trip recording manager object.
     */
    public static TripRecordingManager get() {
        // The first access restores a trip in progress from preferences.
        if (instance == null) {
            instance = new TripRecordingManager();
            // restore our state since app may have been destroyed and then rebuilt.
            instance.restoreTripRecordingState();
        }
        return instance;
    }

    /**
     * Start the recording state for a new trip.
     */
    public void startTripRecording() {
        // initialize a new current trip
        Trip newTrip = DataManager.get().insertTrip(null, null, null, null, new Date(), null, null, 0.0f);
        // restoreTripRecordingState treats ID 0 as no trip, so a recording needs a non-zero ID to
        // be restored.
        currentTripId = newTrip.getId();
        // update current trip state
        currentTripState = TripState.STARTED;
        // record the time we last started the trip
        timeAtLastStartOfTrip = System.currentTimeMillis();
        // persist our state to preferences after starting the trip
        saveTripRecordingState();
    }

    /**
     * Add a single GPSLocation to the recorded current trip. Also recalculates the trip's
     * distance and average, and max speeds.
     *
     * @param location Location to add to the current trip.
     * @param nauticalMilesToPrev Distance in nautical miles to the previous location.
     */
    public void addLocationToTrip(Location location, double nauticalMilesToPrev) {
        // only do something if we are currently recording
        if (currentTripState == TripState.STARTED) {
            // to determine whether the engine is currently running, we will use SmoothingManager
            // since it serves this need and is most up-to-date
            boolean engineIsRunning = false;

            // With no smoothed message yet (none received, or cleared), the engine counts as not
            // running.
            SmoothedMelvazaBusMessage lastSmoothedMessage = SmoothingManager.get().getLastSmoothedMessage();
            // make sure our smoothed message isn't null
            if (lastSmoothedMessage != null) {
                // The engine counts as running from a 10 W smoothed battery power upward.
                if (lastSmoothedMessage.getBatteryPowerInWatts() >= Constants.POWER_DETECTION_MIN) {
                    engineIsRunning = true;
                } else {
                    engineIsRunning = false;
                }
            }

            // update other trip state
            double speedInKnots = TorqTracLocationManager.get().getBestSpeedInKnots();
            // Each location counts equally in the average, whatever the time gap to the previous
            // one.
            currentNumberOfLocations += 1;
            currentMaxSpeed = Math.max(currentMaxSpeed, speedInKnots);
            currentSumOfSpeeds += speedInKnots;

            // The whole leg since the previous location goes to the engine state seen at this
            // location.
            if (engineIsRunning) {
                currentDistanceWithEngineInNauticalMiles += nauticalMilesToPrev;
            } else {
                currentDistanceWithoutEngineInNauticalMiles += nauticalMilesToPrev;
            }

            // add the location to the current trip
            GPSLocation insertedLocation = DataManager.get().insertGPSLocation(
                    (float) location.getLatitude(), (float) location.getLongitude(),
                    new Date(), currentTripId, engineIsRunning);

            // a new linked list is created here so that code still iterating over the previous
            // list isn't affected by the change
            LinkedList<GPSLocation> newTripLocations = new LinkedList<GPSLocation>(tripLocations);

            // add the inserted location to the list of trip locations
            newTripLocations.add(insertedLocation);
            // The reference is swapped, not the list mutated, so readers of getTripLocations keep
            // a stable snapshot.
            tripLocations = newTripLocations;

            // set flags that the tourens tab needs to be updated when the user views it in the future
            MainActivity.setUpdateTourenTab(false);
            // Flags are set on every location added, so each one marks the tabs for refresh.
            MainActivity.setUpdatedTourenMapDetail(false);

            // persist our state to preferences after adding locations
            saveTripRecordingState();
        }
    }

    /**
     * Call this method to pause trip recording.
     */
    public void pauseTripRecording() {
        // update current trip state
        currentTripState = TripState.PAUSED;
        // Elapsed time is added at pause, so the paused span is excluded when resuming resets the
        // start time.
        updateTimeOfTrip();
        // persist our state to preferences after pausing the trip
        saveTripRecordingState();
    }

    /**
     * Call this method to resume trip recording.
     */
    public void resumeTripRecording() {
        // update current trip state
        currentTripState = TripState.STARTED;
        // record the time we last started the trip
        timeAtLastStartOfTrip = System.currentTimeMillis();
        // persist our state to preferences after starting the trip
        saveTripRecordingState();
    }

    /**
     * Call this method to stop recording that causes the current trip to be persisted to the
     * database.
     */
    public void stopAndSaveRecordedTrip() {
        // update current trip state
        TripState previousTripState = currentTripState;
        // Records the state before the change, because a paused trip already had its time added.
        currentTripState = TripState.STOPPED;
        // paused time was already accounted for when the trip was paused
        if (previousTripState == TripState.STARTED) {
            updateTimeOfTrip();
        }

        // save a trip in the datamanager
        DataManager dm = DataManager.get();
        // If the trip row is missing, statistics are not updated, but the state below is still
        // reset.
        Trip trip = dm.getTripForId(currentTripId);

        if (trip != null) {
            trip.setMaxSpeed((float) getCurrentMaxSpeedInKnots());
            trip.setAvgSpeed((float) getCurrentAverageSpeedInKnots());
            trip.setDistanceWithEngine((float) getCurrentDistanceWithEngineInNauticalMiles());
            trip.setDistanceWithoutEngine((float) getCurrentDistanceWithoutEngineInNauticalMiles());
            trip.setDurationInMin((float) currentTimeOfTripInMinutes);
            trip.setTimestampEnd(new Date());
            // Engine time comes from the stored location timestamps, not from
            // currentTimeOfTripInMinutes.
            long addEngineTimeInMin = getOperatingTimeOfCurrentTripInMinutes(trip);
            StatisticsManager.get().updateOperatingHoursByTimeInMinutes(addEngineTimeInMin);
            // Only the distance with the engine counts toward the odometer.
            StatisticsManager.get().updateOdometerByDistanceInNauticalMiles(
                    (float) getCurrentDistanceWithEngineInNauticalMiles());
            dm.updateTrip(trip);
        }

        // reset other values
        currentTripId = 0;
        // An ID of 0 is saved so a later restore sees no trip in progress.
        timeAtLastStartOfTrip = 0;
        currentNumberOfLocations = 0;
        currentMaxSpeed = 0;
        currentSumOfSpeeds = 0;
        currentDistanceWithEngineInNauticalMiles = 0;
        currentDistanceWithoutEngineInNauticalMiles = 0;
        currentTimeOfTripInMinutes = 0;

        // clear our trip locations; a new list, so readers of getTripLocations keep their snapshot
        tripLocations = new LinkedList<GPSLocation>();

        // persist our state to preferences after stopping the trip
        saveTripRecordingState();
    }

    /**
     * Get the current list of locations in the trip
     * @return Trip locations
     */
    public LinkedList<GPSLocation> getTripLocations() {
        return tripLocations;
    }

    /**
     * Add the whole minutes since we last started the current trip to the time of the current trip.
     */
    private void updateTimeOfTrip() {
        // total time of the trip is total throughout app's use, plus now-startTime
        long now = System.currentTimeMillis();
        // Truncates to whole minutes, and the remainder is lost because the start time is reset to
        // now. For example, 150000 ms adds 2 minutes, and 30 s are dropped.
        long extraTime = (now - timeAtLastStartOfTrip);
        // extraTime is millis, so divide by 1000 to get seconds, and by 60 to get minutes
        extraTime = extraTime / 1000 / 60;
        // add the extra time to whatever time we've already had
        currentTimeOfTripInMinutes += extraTime;
        // record the new last start time of the trip as now
        timeAtLastStartOfTrip = System.currentTimeMillis();
    }

    /**
     * Static helper method to calculate the time with engine running that happened during the
     * trip represented by the parameter.
     *
     * @param trip Trip to calculate operating hours for.
     *
     * @return Number of minutes that the engine was running during this trip.
     */
    private static long getOperatingTimeOfCurrentTripInMinutes(Trip trip) {
        long numTimeInMillis = 0;

        GPSLocation prevLocation = null;

        // sort the list of trip locations by timestamp so we can make sure it checks out
        List<GPSLocation> locations = getTripLocationsSortedByTimestamp(trip);

        // The gap to each following location counts as engine time when the earlier location had
        // the engine running.
        for (GPSLocation locationInTrip : locations) {
            if (prevLocation != null) {
                if (prevLocation.getEngineRunning() == true) {
                    // For example, with points at 0 s (engine on), 90 s (off) and 200 s, 90 s
                    // count.
                    numTimeInMillis += (locationInTrip.getTimestamp().getTime() - prevLocation.getTimestamp().getTime());
                }
            }
            prevLocation = locationInTrip;
        }

        // Truncated to whole minutes, so under 60 s of engine time adds nothing.
        return (numTimeInMillis / 1000 / 60);
    }

    /**
     * Get all locations associated in the trip, sorted by timestamp.
     *
     * @param trip Trip to get locations associated with.
     * @return All locations associated in the trip, sorted by timestamp.
     */
    private static List<GPSLocation> getTripLocationsSortedByTimestamp(Trip trip) {
        List<GPSLocation> result = trip.getLocations();
        Collections.sort(result, new Comparator<GPSLocation>() {
            @Override
            public int compare(GPSLocation loc1, GPSLocation loc2) {
                // Ascending timestamps, so the gaps summed above are non-negative.
                return loc1.getTimestamp().compareTo(loc2.getTimestamp());
            }
        });
        return result;
    }

    /**
     * Get the current trip's ID.
     *
     * @return The current trip's ID.
     */
    public long getCurrentTripId() {
        return currentTripId;
    }

    /**
     * Get the current trip's state.
     *
     * @return The current trip's state.
     */
    public TripState getCurrentTripState() {
        return currentTripState;
    }

    /**
     * Whether we are currently recording a trip.
     *
     * @return True means we are currently recording a trip.
     */
    public boolean isRecording() {
        // PAUSED also counts as recording.
        return (currentTripState != TripState.STOPPED);
    }

    /**
     * Get the average speed of the current trip.
     *
     * @return The average speed of the current trip.
     */
    public double getCurrentAverageSpeedInKnots() {
        // special case: in order to prevent divide-by-0 errors, if no locations are received yet,
        // just return 0 as average speed.
        if (currentNumberOfLocations <= 0) {
            // No locations gives 0 rather than dividing by zero.
            return 0;
        }
        return (currentSumOfSpeeds / currentNumberOfLocations);
    }

    /**
     * Get the max speed of the current trip.
     *
     * @return The max speed of the current trip.
     */
    public double getCurrentMaxSpeedInKnots() {
        return currentMaxSpeed;
    }

    /**
     * Get the total distance traveled during the current trip.
     *
     * @return The total distance traveled during the current trip.
     */
    public double getCurrentTotalDistanceInNauticalMiles() {
        return (currentDistanceWithEngineInNauticalMiles + currentDistanceWithoutEngineInNauticalMiles);
    }

    /**
     * Get the total distance traveled with engine used during the current trip.
     *
     * @return The total distance traveled with engine used during the current trip.
     */
    public double getCurrentDistanceWithEngineInNauticalMiles() {
        return currentDistanceWithEngineInNauticalMiles;
    }

    /**
     * Get the total distance traveled without engine used during the current trip.
     *
     * @return The total distance traveled without engine used during the current trip.
     */
    public double getCurrentDistanceWithoutEngineInNauticalMiles() {
        return currentDistanceWithoutEngineInNauticalMiles;
    }

    /**
     * Persist the current trip recording state to preferences so the app can still function as intended
     * when swiped away and later restored.
     */
    private void saveTripRecordingState() {
        PreferencesManager prefs = PreferencesManager.get();
        // Every field written here must be read back in restoreTripRecordingState under the same
        // key.
        prefs.putEnum(CURRENT_TRIP_STATE_KEY, currentTripState);
        prefs.putLong(CURRENT_TRIP_ID_KEY, currentTripId);
        prefs.putLong(TIME_AT_LAST_START_OF_TRIP_KEY, timeAtLastStartOfTrip);
        prefs.putInt(CURRENT_NUMBER_OF_LOCATIONS_KEY, currentNumberOfLocations);
        prefs.putDouble(CURRENT_MAX_SPEED_KEY, currentMaxSpeed);
        prefs.putDouble(CURRENT_SUM_OF_SPEEDS_KEY, currentSumOfSpeeds);
        prefs.putDouble(CURRENT_DISTANCE_WITH_ENGINE_KEY, currentDistanceWithEngineInNauticalMiles);
        prefs.putDouble(CURRENT_DISTANCE_WITHOUT_ENGINE_KEY, currentDistanceWithoutEngineInNauticalMiles);
        prefs.putLong(CURRENT_TIME_OF_TRIP_KEY, currentTimeOfTripInMinutes);
    }

    /**
     * Restore trip recording state from preferences after app may have been destroyed and rebuilt.
     */
    private void restoreTripRecordingState() {
        PreferencesManager prefs = PreferencesManager.get();
        currentTripId = prefs.getLong(CURRENT_TRIP_ID_KEY, 0);
        // Without a stored trip ID, every field keeps its initial value and the state stays
        // STOPPED.
        if (currentTripId != 0) {
            currentTripState = prefs.getEnum(CURRENT_TRIP_STATE_KEY, TripState.STOPPED);
            timeAtLastStartOfTrip = prefs.getLong(TIME_AT_LAST_START_OF_TRIP_KEY, 0);
            currentNumberOfLocations = prefs.getInt(CURRENT_NUMBER_OF_LOCATIONS_KEY, 0);
            currentMaxSpeed = prefs.getDouble(CURRENT_MAX_SPEED_KEY, 0);
            currentSumOfSpeeds = prefs.getDouble(CURRENT_SUM_OF_SPEEDS_KEY, 0);
            currentDistanceWithEngineInNauticalMiles = prefs.getDouble(CURRENT_DISTANCE_WITH_ENGINE_KEY, 0);
            currentDistanceWithoutEngineInNauticalMiles = prefs.getDouble(CURRENT_DISTANCE_WITHOUT_ENGINE_KEY, 0);
            currentTimeOfTripInMinutes = prefs.getLong(CURRENT_TIME_OF_TRIP_KEY, 0);

            // restore trip locations since the app may have been destroyed and then rebuilt.
            Trip currentTrip = DataManager.get().getTripForId(currentTripId);
            // Reloads the locations from the database, since only the counters live in
            // preferences. A trip row that is gone leaves the list empty.
            if (currentTrip != null) {
                tripLocations.addAll(currentTrip.getLocations());
            }
        }
    }
}
