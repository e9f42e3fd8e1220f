/*
 * Runs a trip-tracking screen that hosts a TripMapFragment, start, pause and stop buttons, and
 * three fields for maximum speed, average speed and total distance. Each button action goes to the
 * shared TripRecordingManager and then to updateUiForTripRecordingState, which reads the manager's
 * state back and sets the buttons and the map fragment to match. Speed and distance come from the
 * manager in knots and nautical miles and are shown in the unit UnitsManager currently selects;
 * tapping any value or unit label cycles that unit. The onStart/onStop flag gates every text
 * refresh, and two static fields expose this screen and its error overlay until onDestroy clears
 * them.
 */
package com.melvaza.torqtrac;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.TextViewCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvaza.torqtrac.fragments.TripMapFragment;
import com.melvaza.torqtrac.trips.TripRecordingManager;
import com.melvaza.torqtrac.trips.TripState;
import com.melvaza.torqtrac.units.DistanceUnit;
import com.melvaza.torqtrac.units.SpeedUnit;
import com.melvaza.torqtrac.units.UnitsManager;
import com.melvaza.torqtrac.util.Utilities;

/**
 * The screen does not keep the trip state itself: on each update it reads the state again from
 * TripRecordingManager, so a trip started, paused or stopped elsewhere shows up correctly at the
 * next refresh.
 */
public class TourenMapDetailActivity extends TorqTracActivity {
    private static final String TAG = TourenMapDetailActivity.class.getSimpleName();
    /**
     * Labels for the unit signs; each is refreshed with the current unit's sign resource even when
     * no trip is recording.
     */
    private TextView unitSpeed, unitTotalDistanceWithEngine, unitSpeedMax;
    /**
     * Value fields; they show a converted number only while a trip is recording and the
     * without_value string otherwise.
     */
    private TextView valueSpeed, valueTotalDistanceWithEngine, valueSpeedMax;
    private RelativeLayout view;

    private TripMapFragment tripMapFragment;
    /**
     * Set in onCreate and cleared in onDestroy only if it still points at this screen, so a newer
     * screen's reference is never dropped.
     */
    private static TourenMapDetailActivity _instance;
    private ImageView startButton;
    private ImageView pauseButton;
    private ImageView stopButton;

    /**
     * True between onStart and onStop; updateUnitsBasedUI skips all text changes while it is
     * false.
     */
    private boolean isStarted;

    /**
     * Returns the instance from the most recent onCreate, or null if none has run yet or it has
     * been destroyed.
     */
    public static TourenMapDetailActivity getInstance(){
        return _instance;
    }
    /**
     * Public and static, so code outside this class can show or hide the overlay; it is null until
     * the first onCreate and after onDestroy of the screen that set it.
     */
    public static ImageView errorOverlay;

    /**
     * Asks the user to confirm ending the trip. Because it casts getActivity(), it must only be
     * shown from a TourenMapDetailActivity, or the save button will throw ClassCastException.
     */
    public static class StopDialog extends DialogFragment {

        public static StopDialog newInstance() {
            return new StopDialog();
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(R.string.alert_trip_finish_message)
                    .setPositiveButton(R.string.generic_save, new DialogInterface.OnClickListener() {
                        // Saving here ends and stores the trip. Cancelling leaves the recording
                        // running unchanged.
                        public void onClick(DialogInterface dialog, int id) {
                            ((TourenMapDetailActivity)getActivity()).stopTrackingTrip();
                        }
                    })
                    .setNegativeButton(R.string.generic_cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
            return builder.create();
        }
    }

    /**
     * Informational only: it has a single close button and starts nothing, so the user must enable
     * location services and press start again.
     */
    public static class LocationServicesDisabledDialog extends DialogFragment {

        public static LocationServicesDisabledDialog newInstance() {
            return new LocationServicesDisabledDialog();
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(R.string.alert_location_services_disabled_message)
                    .setPositiveButton(R.string.generic_close, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
            return builder.create();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_touren_map_detail);

        // The map fragment is created before the buttons are wired up, because stopping a trip and
        // every UI update call into it. A recreated screen keeps the restored map fragment.
        tripMapFragment = (TripMapFragment) getSupportFragmentManager().findFragmentById(R.id.map_container);
        // Without this null check, a screen recreated with saved state would add a second map
        // fragment on top of the restored one.
        if (tripMapFragment == null) {
            tripMapFragment = TripMapFragment.newInstance(true);
            getSupportFragmentManager().beginTransaction().add(R.id.map_container, tripMapFragment).commit();
        }

        view = (RelativeLayout) findViewById(R.id.mainLayout);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        ImageView closeImageButton = (ImageView) findViewById(R.id.closeImageButton);



        // Set before any listener can fire, so external callers that reach the screen through
        // getInstance see it as soon as the views exist.
        _instance = this;

        unitSpeedMax = (TextView) findViewById(R.id.textView_knMaxSpeedUnit);
        unitSpeed = (TextView) findViewById(R.id.textView_knSpeedAverage);
        unitTotalDistanceWithEngine = (TextView) findViewById(R.id.textView_totalDistanceUnit);

        valueSpeedMax = (TextView) findViewById(R.id.textView_speedMaxValue);
        valueSpeed = (TextView) findViewById(R.id.textView_speedAverageValue);
        valueTotalDistanceWithEngine = (TextView) findViewById(R.id.textView_totalDistanceValue);

        TextViewCompat.setTextAppearance(unitSpeedMax, R.style.RobotoBoldItalic);
        TextViewCompat.setTextAppearance(unitSpeed, R.style.RobotoBoldItalic);
        TextViewCompat.setTextAppearance(unitTotalDistanceWithEngine, R.style.RobotoBoldItalic);

        startButton = (ImageView) view.findViewById(R.id.tour_button_start);
        pauseButton = (ImageView) view.findViewById(R.id.tour_button_pause);
        stopButton = (ImageView) view.findViewById(R.id.tour_button_stop);

        TripRecordingManager tripRecordingManager = TripRecordingManager.get();

        // Sets the first button layout from the manager's current state. A screen opened during a
        // running or paused trip therefore shows pause or play plus stop, not start.
        if (tripRecordingManager.getCurrentTripState() == TripState.STOPPED) {
            startButton.setVisibility(View.VISIBLE);
            startButton.setEnabled(true);

            pauseButton.setVisibility(View.INVISIBLE);
            pauseButton.setEnabled(false);

            stopButton.setVisibility(View.INVISIBLE);
            stopButton.setImageResource(R.drawable.element_stop1_state2);
            stopButton.setEnabled(false);

        } else {
            // The stop icon is set in all three branches here. updateUiForTripRecordingState later
            // changes only visibility and enabled state for stop, so the icon set here stays in
            // place.
            if (tripRecordingManager.getCurrentTripState() == TripState.STARTED) {
                startButton.setVisibility(View.INVISIBLE);
                startButton.setEnabled(false);

                pauseButton.setImageResource(R.drawable.element_pause1_state2);
                pauseButton.setVisibility(View.VISIBLE);
                pauseButton.setEnabled(true);

                stopButton.setVisibility(View.VISIBLE);
                stopButton.setImageResource(R.drawable.element_stop1_state2);
                stopButton.setEnabled(true);

            } else {
                // if trip state is PAUSED
                startButton.setVisibility(View.INVISIBLE);
                startButton.setEnabled(false);

                pauseButton.setImageResource(R.drawable.element_play2_state2);
                pauseButton.setVisibility(View.VISIBLE);
                pauseButton.setEnabled(true);

                stopButton.setVisibility(View.VISIBLE);
                stopButton.setImageResource(R.drawable.element_stop1_state2);
                stopButton.setEnabled(true);

            }
        }
        // Location services are checked first, so a trip is never started while they are off; the
        // dialog is shown instead.
        startButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                if (!Utilities.isLocationEnabled()) {
                    LocationServicesDisabledDialog locationServicesDisabledDialog =
                            LocationServicesDisabledDialog.newInstance();
                    // The dialogs extend android.app.DialogFragment, so they go through the
                    // framework getFragmentManager, while the map fragment uses the support
                    // manager.
                    locationServicesDisabledDialog.show(getFragmentManager(), TAG);

                } else {
                    startTrackingTrip();
                }
            }
        });
        pauseButton.setOnClickListener(new View.OnClickListener() {
            // The manager's state is read again on each click, not taken from the button icon.
            // STARTED leads to pause, and any other state leads to resume.
            public void onClick(View arg0) {
                TripRecordingManager tripRecordingManager = TripRecordingManager.get();
                if (tripRecordingManager.getCurrentTripState() == TripState.STARTED) {
                    pauseTrackingTrip();
                } else {
                    resumeTrackingTrip();
                }
            }
        });
        // Stopping is never immediate: the confirmation dialog's save button calls
        // stopTrackingTrip.
        stopButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                StopDialog stopDialog = StopDialog.newInstance();
                stopDialog.show(getFragmentManager(), TAG);
            }
        });

        // All six value and unit views share the same handler, so tapping any of them moves both
        // the speed and the distance unit one step forward.
        valueSpeedMax.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                changeUnits();
            }
        });
        valueSpeed.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                changeUnits();
            }
        });
        valueTotalDistanceWithEngine.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                changeUnits();
            }
        });

        unitSpeedMax.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                changeUnits();
            }
        });
        unitSpeed.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                changeUnits();
            }
        });
        unitTotalDistanceWithEngine.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                changeUnits();
            }
        });
        // Only closes the screen. A trip that is recording or paused keeps its state in
        // TripRecordingManager.
        closeImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });




        // Kept in a static field so it can be reached without this activity's reference, until
        // onDestroy.
        errorOverlay = (ImageView) findViewById(R.id.error_overlay_touren_list);
        errorOverlay.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                Intent in = new Intent(TourenMapDetailActivity.this, ErrorHandlingActivity.class);
                startActivity(in);

            }
        });

    }
    /**
     * The flag is set after super.onStart, so onResume, which always follows, can already refresh
     * the texts.
     */
    @Override
    public void onStart() {
        super.onStart();
        isStarted = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // updateUiForTripRecordingState also calls updateUnitsBasedUI, so the texts are refreshed
        // twice on resume. This is harmless because each refresh only re-reads the managers.
        updateUnitsBasedUI();
        updateUiForTripRecordingState();
    }

    @Override
    public void onStop() {
        super.onStop();
        isStarted = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both static references are dropped while they are still this screen's, so it can be freed.
        if (_instance == this) {
            _instance = null;
        }
        // The overlay is compared with this screen's own view. If a later screen has already
        // replaced the static field, its value is kept.
        if (errorOverlay == findViewById(R.id.error_overlay_touren_list)) {
            errorOverlay = null;
        }
    }

    /**
     * Each of the three small handlers changes the manager first and then redraws, so the buttons
     * always reflect the state after the change.
     */
    private void startTrackingTrip() {
        // start the recording
        TripRecordingManager.get().startTripRecording();
        updateUiForTripRecordingState();
    }

    private void pauseTrackingTrip() {
        // pause the recording
        TripRecordingManager.get().pauseTripRecording();
        updateUiForTripRecordingState();
    }

    private void resumeTrackingTrip() {
        // resume the recording
        TripRecordingManager.get().resumeTripRecording();
        updateUiForTripRecordingState();
    }

    private void stopTrackingTrip() {
        // end the trip
        // Get the current trip ID first, so we can create a snapshot
        long tripId = TripRecordingManager.get().getCurrentTripId();
        // Stopping also saves the trip, and the snapshot is saved under the id read just before.
        // Reading the id after this call could return a different trip's id.
        TripRecordingManager.get().stopAndSaveRecordedTrip();
        // The map fragment must exist here. onCreate guarantees this before any stop button or
        // dialog can call this method.
        tripMapFragment.takeAndSaveSnapshot(tripId);
        updateUiForTripRecordingState();
    }

    private void updateUiForTripRecordingState() {
        updateUnitsBasedUI();

        // The map fragment redraws for the new state before the buttons are set, using the same
        // manager state.
        tripMapFragment.updateUiForTripRecordingState();

        TripRecordingManager tripRecordingManager = TripRecordingManager.get();
        // States other than these three leave the buttons as they are. In the STOPPED branch pause
        // and stop are hidden and disabled, so the only possible action is start.
        if (tripRecordingManager.getCurrentTripState() == TripState.STARTED) {
            startButton.setVisibility(View.INVISIBLE);
            startButton.setEnabled(false);

            pauseButton.setImageResource(R.drawable.element_pause1_state2);
            pauseButton.setVisibility(View.VISIBLE);
            pauseButton.setEnabled(true);

            stopButton.setVisibility(View.VISIBLE);
            stopButton.setEnabled(true);
        } else if (tripRecordingManager.getCurrentTripState() == TripState.PAUSED) {
            startButton.setVisibility(View.INVISIBLE);
            startButton.setEnabled(false);

            pauseButton.setImageResource(R.drawable.element_play2_state2);
            pauseButton.setVisibility(View.VISIBLE);
            pauseButton.setEnabled(true);

            stopButton.setVisibility(View.VISIBLE);
            stopButton.setEnabled(true);
        } else if (tripRecordingManager.getCurrentTripState() == TripState.STOPPED) {
            startButton.setVisibility(View.VISIBLE);
            startButton.setEnabled(true);

            pauseButton.setVisibility(View.INVISIBLE);
            pauseButton.setEnabled(false);

            stopButton.setVisibility(View.INVISIBLE);
            stopButton.setEnabled(false);
        }

    }

    /**
     * Gets run when there is new data from a smoothed message. Running on the UI thread to avoid null pointer errors with multiple
     * smoothed messages
     */
    public void updateUi(final Activity activity, final boolean messageReceived) {
        // Work is posted to the given activity's UI thread. updateUnitsBasedUI posts again to this
        // screen's UI thread, while the map update runs even when the screen is stopped.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateUnitsBasedUI();
                tripMapFragment.updateUi();
            }
        });
    }

    /**
     * The managers' unit changes persist beyond this screen. The labels show the new unit
     * immediately, since a click can only happen while the screen is started.
     */
    private void changeUnits() {
        UnitsManager.get().cycleToNextDistanceSpeedUnit();
        updateUnitsBasedUI();
    }

    private void updateUnitsBasedUI() {
        // Does nothing while the activity is stopped, so updates from a smoothed message or a unit change
        // made then only show after the next onResume.
        if (isStarted) {
            // The UI work is posted even when the caller is already on the UI thread, so callers
            // from other threads can use this method directly.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    TripRecordingManager tripRecordingManager = TripRecordingManager.get();
                    UnitsManager unitsManager = UnitsManager.get();
                    DistanceUnit distanceUnit = unitsManager.getCurrentDistanceUnit();
                    SpeedUnit speedUnit = unitsManager.getCurrentSpeedUnit();

                    // Values are converted from the manager's knots and nautical miles by the
                    // selected unit objects. Without a recording, all three fields show the
                    // without_value placeholder and no conversion runs.
                    if (tripRecordingManager.isRecording()) {
                        valueSpeedMax.setText(speedUnit.convertFromKnotsToString(
                                tripRecordingManager.getCurrentMaxSpeedInKnots()));
                        valueSpeed.setText(speedUnit.convertFromKnotsToString(
                                tripRecordingManager.getCurrentAverageSpeedInKnots()));
                        valueTotalDistanceWithEngine.setText(distanceUnit.convertFromNauticalMilesToString(
                                tripRecordingManager.getCurrentTotalDistanceInNauticalMiles()));

                    } else {
                        valueSpeedMax.setText(R.string.without_value);
                        valueSpeed.setText(R.string.without_value);
                        valueTotalDistanceWithEngine.setText(R.string.without_value);
                    }
                    // Unit signs are set in both branches, so a unit change shows up in the labels
                    // even when no trip is running.
                    unitSpeedMax.setText(speedUnit.getResourceIdForSign());
                    unitSpeed.setText(speedUnit.getResourceIdForSign());
                    unitTotalDistanceWithEngine.setText(distanceUnit.getResourceIdForSign());
                }
            });
        }
    }

}
