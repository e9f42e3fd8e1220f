/*
 * Shows the trip recording tab: a child map fragment, five trip figures (max and average speed,
 * distance with engine, without engine and in total) with their unit signs, and start, pause and
 * stop buttons. Each button calls the shared TripRecordingManager and then redraws the buttons,
 * figures and map from the manager's current state, so the screen follows the manager rather than
 * holding trip state itself. Tapping a unit sign cycles the units in UnitsManager for all figures
 * at once. Stopping goes through StopDialog, which reaches this fragment again through
 * MainActivity. Callers outside the fragment push live refreshes through updateUi from any thread.
 */
package com.melvaza.torqtrac.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.TextViewCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.melvaza.torqtrac.MainActivity;
import com.melvaza.torqtrac.R;
import com.melvaza.torqtrac.TourListActivity;
import com.melvaza.torqtrac.TourenMapDetailActivity;
import com.melvaza.torqtrac.trips.TripRecordingManager;
import com.melvaza.torqtrac.trips.TripState;
import com.melvaza.torqtrac.units.DistanceUnit;
import com.melvaza.torqtrac.units.SpeedUnit;
import com.melvaza.torqtrac.units.UnitsManager;
import com.melvaza.torqtrac.util.Utilities;

/**
 * Acts as the map fragment's listener, so a tap on the embedded map opens the full map detail
 * screen.
 */
public class TourenTabFragment extends Fragment implements TripMapFragment.TripMapFragmentListener {
    private static final String TAG = TourenTabFragment.class.getSimpleName();

    private TripMapFragment tripMapFragment;


    /**
     * Numeric text of each figure, rewritten by updateUnitsBasedUI in the unit chosen at that
     * moment.
     */
    private TextView valueDistanceWithEngine;
    private TextView valueDistanceWithoutEngine;
    private TextView valueTotal;
    private TextView valueSpeedMax;
    private TextView valueSpeed;


    /**
     * Unit signs next to the figures; each one is also a tap target that cycles the units.
     */
    private TextView unitDistanceWithEngine;
    private TextView unitDistanceWithoutEngine;
    private TextView unitTotal;
    private TextView unitSpeedMax;
    private TextView unitSpeed;

    /**
     * True only between onResume and onPause; updateUnitsBasedUI does nothing while it is false,
     * and the next onResume redraws everything, so updates that arrive while the tab is in the
     * background are dropped rather than queued.
     */
    private boolean isResumed;



    /**
     * Visibility and enabled state of these three are set together from the trip state in
     * updateUiForTripRecordingState.
     */
    private ImageView startButton;
    private ImageView pauseButton;
    private ImageView stopButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this the fragment's onCreateOptionsMenu is never called and the tour list menu
        // item does not appear.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View view = inflater.inflate(R.layout.fragment_touren_new_new, container, false);

        // Kept in a field because the state and update methods call into the map fragment without
        // a null check. A recreated tab keeps the restored map fragment.
        tripMapFragment = (TripMapFragment) getChildFragmentManager().findFragmentById(R.id.map_container);
        // Null only when no map fragment was restored into the container, so a new one is added
        // just once per container.
        if (tripMapFragment == null) {
            tripMapFragment = TripMapFragment.newInstance();
            getChildFragmentManager().beginTransaction().add(R.id.map_container, tripMapFragment).commit();
        }

        TextView staticTextSpeedMax = (TextView)view.findViewById(R.id.textView_speedText);
        TextView staticTextSpeed = (TextView)view.findViewById(R.id.textView_withoutEngineText);
        TextView staticTextDistance = (TextView)view.findViewById(R.id.textView_distanceText);
        TextView staticTextWithEngine = (TextView)view.findViewById(R.id.textView_withEngineText);
        TextView staticTextWithoutEngine = (TextView)view.findViewById(R.id.textView_withoutEngineText);
        TextView staticTextTotal = (TextView)view.findViewById(R.id.textView_nmTotalText);

        valueSpeedMax = (TextView)view.findViewById(R.id.textView_maxSpeed);
        valueSpeed = (TextView)view.findViewById(R.id.textView_averageSpeed);
        valueDistanceWithEngine = (TextView)view.findViewById(R.id.textView_distanceWithEngine);
        valueDistanceWithoutEngine = (TextView)view.findViewById(R.id.textView_distanceWithoutEngine);
        valueTotal = (TextView)view.findViewById(R.id.textView_distanceTotal);

        unitSpeedMax = (TextView)view.findViewById(R.id.textView_knMaxSpeed);
        unitSpeed = (TextView)view.findViewById(R.id.textView_knAverageSpeed);
        unitDistanceWithEngine = (TextView)view.findViewById(R.id.textView_nmWith);
        unitDistanceWithoutEngine = (TextView)view.findViewById(R.id.textView_nmWithout);
        unitTotal = (TextView)view.findViewById(R.id.textView_nmTotal);

        RelativeLayout rootSpeedMax = (RelativeLayout)view.findViewById(R.id.root_maxSpeed);
        RelativeLayout rootSpeedAverage = (RelativeLayout)view.findViewById(R.id.root_averageSpeed);
        RelativeLayout rootDistanceWith = (RelativeLayout)view.findViewById(R.id.root_distanceWithEngine);
        RelativeLayout rootDistanceWithout = (RelativeLayout)view.findViewById(R.id.root_distanceWithoutEngine);
        RelativeLayout rootTotal = (RelativeLayout)view.findViewById(R.id.root_total);

        // Gives each small unit sign a larger touch area so the unit cycling is easy to hit.
        setTouchDelegate(rootSpeedMax, unitSpeedMax);
        setTouchDelegate(rootSpeedAverage, unitSpeed);
        setTouchDelegate(rootDistanceWith, unitDistanceWithEngine);
        setTouchDelegate(rootDistanceWithout, unitDistanceWithoutEngine);
        setTouchDelegate(rootTotal, unitTotal);

        // Label and value texts get the regular style, the unit signs further down the bold style.
        TextViewCompat.setTextAppearance(staticTextSpeedMax, R.style.RobotoRegular);
        TextViewCompat.setTextAppearance(staticTextSpeed, R.style.RobotoRegular);
        TextViewCompat.setTextAppearance(staticTextDistance, R.style.RobotoRegular);
        TextViewCompat.setTextAppearance(staticTextWithEngine, R.style.RobotoRegular);
        TextViewCompat.setTextAppearance(staticTextWithoutEngine, R.style.RobotoRegular);
        TextViewCompat.setTextAppearance(staticTextTotal, R.style.RobotoRegular);

        TextViewCompat.setTextAppearance(valueSpeedMax, R.style.RobotoRegular);
        TextViewCompat.setTextAppearance(valueSpeed, R.style.RobotoRegular);
        TextViewCompat.setTextAppearance(valueDistanceWithEngine, R.style.RobotoRegular);
        TextViewCompat.setTextAppearance(valueDistanceWithoutEngine, R.style.RobotoRegular);
        TextViewCompat.setTextAppearance(valueTotal, R.style.RobotoRegular);

        TextViewCompat.setTextAppearance(unitSpeedMax, R.style.RobotoRegularBold);
        TextViewCompat.setTextAppearance(unitSpeed, R.style.RobotoRegularBold);
        TextViewCompat.setTextAppearance(unitDistanceWithEngine, R.style.RobotoRegularBold);
        TextViewCompat.setTextAppearance(unitDistanceWithoutEngine, R.style.RobotoRegularBold);
        TextViewCompat.setTextAppearance(unitTotal, R.style.RobotoRegularBold);

        startButton = (ImageView)view.findViewById(R.id.imageButton_start);
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A trip is only started when location is enabled; otherwise the dialog is shown
                // and the trip state is left unchanged.
                if (!Utilities.isLocationEnabled()) {
                    LocationServicesDisabledDialog locationServicesDisabledDialog = LocationServicesDisabledDialog.newInstance();
                    // The support fragment manager is used because this dialog extends the support
                    // DialogFragment.
                    locationServicesDisabledDialog.show(getActivity().getSupportFragmentManager(), TAG);
                }
                else {
                    startTrackingTrip();
                }
            }
        });


        pauseButton = (ImageView)view.findViewById(R.id.imageButton_tour_pause);
        pauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                TripRecordingManager tripRecordingManager = TripRecordingManager.get();
                // One button toggles both ways: STARTED pauses, any other state resumes. It is
                // only visible and enabled in STARTED or PAUSED, so the resume branch is normally
                // reached from PAUSED.
                if (tripRecordingManager.getCurrentTripState() == TripState.STARTED) {
                    pauseTrackingTrip();
                }
                else {
                    resumeTrackingTrip();
                }
            }
        });

        stopButton = (ImageView)view.findViewById(R.id.imageButton_stop);
        stopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stopping is not done here; the confirmation dialog's save button calls
                // stopTrackingTrip, and cancel leaves the trip running.
                StopDialog stopDialog = StopDialog.newInstance();
                stopDialog.show(getActivity().getFragmentManager(), TAG);
            }
        });

        // All five unit signs share the same action, so a tap on any of them changes the units of
        // every figure.
        unitSpeedMax.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                changeUnits();
            }
        });

        unitSpeed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                changeUnits();
            }
        });

        unitDistanceWithEngine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                changeUnits();
            }
        });

        unitDistanceWithoutEngine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                changeUnits();
            }
        });

        unitTotal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                changeUnits();
            }
        });


        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_touren, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Items this fragment does not handle are passed to the superclass, whose answer is
        // returned.
        boolean handled=false;

        switch (item.getItemId()) {

            // The context class loader of the current thread is set to the app's loader before the
            // tour list activity is started.
            case R.id.action_touren:
                Thread.currentThread().setContextClassLoader(MainActivity.class.getClassLoader());
                Intent intentTour = new Intent(MainActivity.mContext, TourListActivity.class);
                startActivity(intentTour);
                handled=true;
                break;


            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }

        return handled;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set before the two refreshes below, because updateUnitsBasedUI returns without drawing
        // while the flag is false.
        isResumed = true;
        updateUnitsBasedUI();
        updateUiForTripRecordingState();
    }

    @Override
    public void onPause() {
        super.onPause();
        isResumed = false;
    }

    @Override
    public void onMapClicked(LatLng latLng) {
        // The tapped position is not passed on; the detail activity is opened the same way for any
        // tap.
        Intent mapDetailActivity = new Intent(getContext(), TourenMapDetailActivity.class);
        startActivity(mapDetailActivity);
    }

    private void startTrackingTrip() {

        // Each of the start, pause and resume actions changes the manager's state first and then
        // redraws, so the buttons always show the state the manager reports after the change.
        TripRecordingManager.get().startTripRecording();


        updateUiForTripRecordingState();
    }


    private void pauseTrackingTrip() {

        TripRecordingManager.get().pauseTripRecording();

        updateUiForTripRecordingState();
    }

    private void resumeTrackingTrip() {
        TripRecordingManager.get().resumeTripRecording();

        updateUiForTripRecordingState();
    }

    private void stopTrackingTrip() {
        // The id is read before the trip is stopped, so the map snapshot is saved under the id of
        // the trip that was just recorded.
        long tripId = TripRecordingManager.get().getCurrentTripId();
        TripRecordingManager.get().stopAndSaveRecordedTrip();

        // save map image
        tripMapFragment.takeAndSaveSnapshot(tripId);

        updateUiForTripRecordingState();
    }

    /**
     * Redraws the figures and the map first, then sets the three buttons for the current state:
     * STARTED shows pause and stop with the pause icon, PAUSED shows the same two with the play
     * icon, STOPPED shows only start. Any other state leaves the buttons as they were.
     */
    private void updateUiForTripRecordingState() {

        updateUnitsBasedUI();

        tripMapFragment.updateUiForTripRecordingState();

        TripRecordingManager tripRecordingManager = TripRecordingManager.get();

        if (tripRecordingManager.getCurrentTripState() == TripState.STARTED) {
            // INVISIBLE keeps the button's space in the layout; disabling it as well keeps a
            // hidden button from reacting to clicks.
            startButton.setVisibility(View.INVISIBLE);
            startButton.setEnabled(false);
            pauseButton.setImageResource(R.drawable.element_pausestop1_state1);
            pauseButton.setVisibility(View.VISIBLE);
            pauseButton.setEnabled(true);
            stopButton.setVisibility(View.VISIBLE);
            stopButton.setEnabled(true);
        } else if (tripRecordingManager.getCurrentTripState() == TripState.PAUSED) {
            startButton.setVisibility(View.INVISIBLE);
            startButton.setEnabled(false);
            pauseButton.setImageResource(R.drawable.element_playstop1_state1);
            pauseButton.setVisibility(View.VISIBLE);
            pauseButton.setEnabled(true);
            stopButton.setVisibility(View.VISIBLE);
            stopButton.setEnabled(true);
        } else if (tripRecordingManager.getCurrentTripState() == TripState.STOPPED){
            startButton.setVisibility(View.VISIBLE);
            startButton.setEnabled(true);

            pauseButton.setVisibility(View.INVISIBLE);
            pauseButton.setEnabled(false);
            stopButton.setVisibility(View.INVISIBLE);
            stopButton.setEnabled(false);
        }



    }

    /**
     * Entry point for callers outside the fragment, on any thread. It posts to the UI thread of
     * the given activity and redraws only the figures and the map, not the buttons.
     */
    public void updateUi(final Activity activity, final boolean messageReceived) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateUnitsBasedUI();
                tripMapFragment.updateUi();
            }
        });
    }

    private void changeUnits() {
        // A single call moves both the distance and the speed unit on, and the figures are redrawn
        // at once in the new units.
        UnitsManager.get().cycleToNextDistanceSpeedUnit();
        updateUnitsBasedUI();
    }

    /**
     * Runs only while the tab is resumed and attached to an activity, and posts the work to the UI
     * thread so it can be called from background threads. The manager supplies speeds in knots and
     * distances in nautical miles; each is converted to a string in the currently chosen unit.
     * When no trip is recording, every figure shows the placeholder string instead, while the unit
     * signs are still updated.
     */
    private void updateUnitsBasedUI() {
        if (isResumed && getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    TripRecordingManager tripRecordingManager = TripRecordingManager.get();
                    UnitsManager unitsManager = UnitsManager.get();
                    DistanceUnit distanceUnit = unitsManager.getCurrentDistanceUnit();
                    SpeedUnit speedUnit = unitsManager.getCurrentSpeedUnit();

                    if (tripRecordingManager.isRecording()) {
                        valueSpeedMax.setText(speedUnit.convertFromKnotsToString(tripRecordingManager.getCurrentMaxSpeedInKnots()));
                        valueSpeed.setText(speedUnit.convertFromKnotsToString(tripRecordingManager.getCurrentAverageSpeedInKnots()));

                        valueDistanceWithEngine.setText(distanceUnit.convertFromNauticalMilesToString(tripRecordingManager.getCurrentDistanceWithEngineInNauticalMiles()));
                        valueDistanceWithoutEngine.setText(distanceUnit.convertFromNauticalMilesToString(tripRecordingManager.getCurrentDistanceWithoutEngineInNauticalMiles()));
                        valueTotal.setText(distanceUnit.convertFromNauticalMilesToString(tripRecordingManager.getCurrentTotalDistanceInNauticalMiles()));

                    } else {
                        valueSpeedMax.setText(R.string.without_value);
                        valueSpeed.setText(R.string.without_value);

                        valueDistanceWithEngine.setText(R.string.without_value);
                        valueDistanceWithoutEngine.setText(R.string.without_value);
                        valueTotal.setText(R.string.without_value);
                    }

                    // Unit signs are set from string resource ids, so they follow the current unit
                    // even when no trip is recording.
                    unitSpeedMax.setText(speedUnit.getResourceIdForSign());
                    unitSpeed.setText(speedUnit.getResourceIdForSign());

                    unitDistanceWithEngine.setText(distanceUnit.getResourceIdForSign());
                    unitDistanceWithoutEngine.setText(distanceUnit.getResourceIdForSign());
                    unitTotal.setText(distanceUnit.getResourceIdForSign());
                }
            });
        }
    }


    private void setTouchDelegate(RelativeLayout relativeLayout, final TextView textView) {
        relativeLayout.post(new Runnable() {
            // Post in the parent's message queue to make sure the parent
            // lays out its children before we call getHitRect()
            @Override
            public void run() {
                final Rect delegateArea = new Rect();
                textView.getHitRect(delegateArea);
                // The hit rectangle, in the parent's pixel coordinates, is widened by 300 on every
                // side; a 40 by 20 sign at left 100, top 50 becomes a 640 by 620 area from left
                // -200, top -250.
                delegateArea.top -= 300;
                delegateArea.bottom += 300;
                delegateArea.left -= 300;
                delegateArea.right += 300;
                final TouchDelegate expandedArea = new TouchDelegate(delegateArea,
                        textView);
                // give the delegate to an ancestor of the view we're
                // delegating the area to
                if (View.class.isInstance(textView.getParent())) {
                    ((View) textView.getParent()).setTouchDelegate(expandedArea);
                }
            }
        });
    }

    /**
     * Confirmation dialog for ending a trip; only its save button stops and saves the recording.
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
                        public void onClick(DialogInterface dialog, int id) {
                            // The cast requires the host activity to be MainActivity; the stop
                            // then runs on the tab fragment that MainActivity returns, not on the
                            // fragment that opened the dialog.
                            MainActivity activity = (MainActivity)getActivity();
                            activity.getTourenFragment().stopTrackingTrip();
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
     * Informational dialog shown when start is tapped with location disabled; closing it takes no
     * further action, so the user must tap start again after enabling location.
     */
    public static class LocationServicesDisabledDialog extends android.support.v4.app.DialogFragment {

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
}
