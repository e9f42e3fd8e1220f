package com.melvaza.torqtrac.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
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

import com.melvaza.torqtrac.MainActivity;
import com.melvaza.torqtrac.POILocation;
import com.melvaza.torqtrac.R;
import com.melvaza.torqtrac.SettingsActivity;
import com.melvaza.torqtrac.location.TorqTracLocationManager;
import com.melvaza.torqtrac.smoothing.SmoothedMelvazaBusMessage;
import com.melvaza.torqtrac.smoothing.SmoothingManager;
import com.melvaza.torqtrac.trips.TripRecordingManager;
import com.melvaza.torqtrac.units.DistanceUnit;
import com.melvaza.torqtrac.units.SpeedUnit;
import com.melvaza.torqtrac.units.UnitsManager;
import com.melvaza.torqtrac.util.DataManager;
import com.melvaza.torqtrac.util.Utilities;
import com.melvaza.torqtrac.util.views.Tacho;
import com.melvaza.torqtrac.util.views.TachoSpeedoMeterView;

/**
 * Fragment showing the speedometer together with power, trip, range and home values
 */
public class TachoTabFragment extends Fragment {

    // Relative Layout als "root" layout
    private RelativeLayout mRelativeLayout;

    // Tacho/Tachometer (Speedo-Meter) (for displaying the speed)
    private TachoSpeedoMeterView   speedoMeterView;

    private RelativeLayout         relativeLayoutRemDist;
    private RelativeLayout         relativeLayoutTripDist;
    private RelativeLayout         relativeLayoutHomeDist;

    // TextView for the numeric screen output
    private TextView textViewRemainingRangeDistance;
    private TextView textViewRemainingRangeTime;
    private TextView textViewPower;
    private TextView textViewHomeDistance;
    private TextView textViewHomeTime;
    private TextView textViewTripDistance;

    private TextView textViewUnitRemainingDistance;
    private TextView textViewUnitTripDistance;
    private TextView textViewUnitHomeDistance;
    private TextView textViewUnitRemainingTime;
    private TextView textViewUnitHomeTime;
    private TextView textViewUnitPower;
    private TextView staticTextPower;
    private TextView staticTextTrip;
    private TextView staticTextRemainingRange;
    private TextView staticTextHome;
    private TextView staticTextNoHome;
    private ImageView imageViewNoHome;
    private ImageView imageViewHome;

    // Maximaler bisher erreichter Speed
    private float maxSpeedInKnots = 10;

    // Context
    private Context mContext;

    // Used to decide if we are started and can change values of components
    private boolean isStarted;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without this call onCreateOptionsMenu is never invoked for this fragment.
        setHasOptionsMenu(true);
    }

    /**
     * This is called from the Android System when the fragment is inflated
     * - Here we can perform all View tasks...
     */
    @Override

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Save context
        mContext = MainActivity.mContext;

        // The static context is assigned before the layout is inflated; keep this order if views
        // in the layout read it while being created.
        Tacho.context = mContext;

        // Inflate the tacho layout
        mRelativeLayout = (RelativeLayout) inflater.inflate(R.layout.fragment_tacho_new, container, false);

        this.speedoMeterView = (TachoSpeedoMeterView) this.mRelativeLayout.findViewById(R.id.speedoMeterView);

        // Hintergrundfarbe des SpeedoMeters setzen
        this.speedoMeterView.setBackgroundColor(ContextCompat.getColor(this.getContext(), R.color.black));

        // Referenz holen
        relativeLayoutRemDist  = (RelativeLayout) mRelativeLayout.findViewById(R.id.rootRemainingDistance);
        relativeLayoutTripDist = (RelativeLayout) mRelativeLayout.findViewById(R.id.root_unitTripDist);
        relativeLayoutHomeDist = (RelativeLayout) mRelativeLayout.findViewById(R.id.root_unitHomeDis);

        textViewRemainingRangeDistance = (TextView) this.mRelativeLayout.findViewById(R.id.textView_remaining_range_distance);
        textViewRemainingRangeTime     = (TextView) this.mRelativeLayout.findViewById(R.id.textView_remaining_range_time);
        textViewPower                  = (TextView) this.mRelativeLayout.findViewById(R.id.textView_power_watt);
        textViewHomeDistance           = (TextView) this.mRelativeLayout.findViewById(R.id.textView_home_distance);
        textViewHomeTime               = (TextView) this.mRelativeLayout.findViewById(R.id.textView_home_time);
        textViewTripDistance           = (TextView) this.mRelativeLayout.findViewById(R.id.textView_trip_distance);
        View tachoChangeUnitView       = this.mRelativeLayout.findViewById(R.id.tachoUnitChangeView);

        textViewUnitRemainingDistance  = (TextView) this.mRelativeLayout.findViewById(R.id.textView_unitRemDist);
        textViewUnitTripDistance       = (TextView) this.mRelativeLayout.findViewById(R.id.textView_unitTripDist);
        textViewUnitHomeDistance       = (TextView) this.mRelativeLayout.findViewById(R.id.textView_unitHomeDis);
        textViewUnitRemainingTime      = (TextView) this.mRelativeLayout.findViewById(R.id.textView_unitRemTime);
        textViewUnitHomeTime           = (TextView) this.mRelativeLayout.findViewById(R.id.textView_unitHomeTime);
        textViewUnitPower              = (TextView) this.mRelativeLayout.findViewById(R.id.textView_unitBattery);
        staticTextPower                = (TextView) this.mRelativeLayout.findViewById(R.id.textView_power);
        staticTextTrip                 = (TextView) this.mRelativeLayout.findViewById(R.id.textView_trip);
        staticTextRemainingRange       = (TextView) this.mRelativeLayout.findViewById(R.id.textView_remaining_range);
        staticTextHome                 = (TextView)  this.mRelativeLayout.findViewById(R.id.textView_home);
        staticTextNoHome               = (TextView) this.mRelativeLayout.findViewById(R.id.textView_noHomeInfo);
        imageViewNoHome                = (ImageView) this.mRelativeLayout.findViewById(R.id.imageView_lineNoHome);
        imageViewHome                  = (ImageView) this.mRelativeLayout.findViewById(R.id.imageView_lineHome);

        // Set text Appearances
        TextViewCompat.setTextAppearance(this.textViewRemainingRangeDistance, R.style.RobotoRegular);
        TextViewCompat.setTextAppearance(this.textViewRemainingRangeTime,     R.style.RobotoRegular);
        TextViewCompat.setTextAppearance(this.textViewPower,                  R.style.RobotoRegular);
        TextViewCompat.setTextAppearance(this.textViewHomeDistance,           R.style.RobotoRegular);
        TextViewCompat.setTextAppearance(this.textViewHomeTime,               R.style.RobotoRegular);
        TextViewCompat.setTextAppearance(this.textViewTripDistance,           R.style.RobotoRegular);

        TextViewCompat.setTextAppearance(this.textViewUnitTripDistance,       R.style.RobotoRegularBold);
        TextViewCompat.setTextAppearance(this.textViewUnitHomeDistance,       R.style.RobotoRegularBold);
        TextViewCompat.setTextAppearance(this.textViewUnitRemainingDistance,  R.style.RobotoRegularBold);
        TextViewCompat.setTextAppearance(this.textViewUnitRemainingTime,      R.style.RobotoRegularBold);
        TextViewCompat.setTextAppearance(this.textViewUnitHomeTime,           R.style.RobotoRegularBold);
        TextViewCompat.setTextAppearance(this.textViewUnitPower,              R.style.RobotoRegularBold);

        TextViewCompat.setTextAppearance(this.staticTextPower,                R.style.RobotoRegular);
        TextViewCompat.setTextAppearance(this.staticTextTrip,                 R.style.RobotoRegular);
        TextViewCompat.setTextAppearance(this.staticTextRemainingRange,       R.style.RobotoRegular);
        TextViewCompat.setTextAppearance(this.staticTextHome,                 R.style.RobotoRegular);
        TextViewCompat.setTextAppearance(this.staticTextNoHome,               R.style.RobotoRegular);

        setTouchDelegate(this.relativeLayoutRemDist , this.textViewUnitRemainingDistance);
        setTouchDelegate(this.relativeLayoutTripDist, this.textViewUnitTripDistance);
        setTouchDelegate(this.relativeLayoutHomeDist, this.textViewUnitHomeDistance);
        
        // Tapping any distance unit, or the speedometer unit area below, cycles the global
        // distance/speed unit shared by all screens that read UnitsManager.
        textViewUnitTripDistance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                changeUnits();
            }
        });


        /**
         * Bei einem Klick auf die Einheit der Distanz zum Zuhause die Maßeinheiten wechseln
         */
        textViewUnitHomeDistance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Nur wechseln wenn die Einheit sichtbar ist
                if(textViewUnitHomeDistance.getVisibility() == View.VISIBLE) {

                    // Wechseln der Maßeinheiten
                    changeUnits();
                }
            }
        });

        
        textViewUnitRemainingDistance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                changeUnits();
            }
        });




        tachoChangeUnitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeUnits();
            }
        });

        // Set updated unit
        updateUnitsBasedUI();

        return mRelativeLayout;
    }


    /**
     * Switches to other units for speed and distance measurement
     */
    private void changeUnits()
    {
        // Wechselt die Maßeinheiten
        UnitsManager.get().cycleToNextDistanceSpeedUnit();

        // Aktualiseren Sie die Anzeige...
        updateUnitsBasedUI();
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        inflater.inflate(R.menu.menu_tacho, menu);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case R.id.action_settings:

                Intent intentSettings = new Intent(MainActivity.mContext, SettingsActivity.class);

                startActivity(intentSettings);

                // Returning true consumes the selection so it is not passed on.
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }


    /**
     * Updating without changes concerning smoothed Message
     *
     * @param activity Activity
     */
    public void updateWithout(Activity activity)



    {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Redraws from the current manager state; no new message is involved.
                updateUnitsBasedUI();
            }
        });
    }

    /**
     * Update the UI; the given message is not used, the last smoothed message is read instead
     *
     * @param activity Activity
     */
    public void updateUi(Activity activity, final SmoothedMelvazaBusMessage smoothedMelvazaBusMessage)



    {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {



                // The passed message is not read; updateUnitsBasedUI fetches the last smoothed
                // message itself.
                updateUnitsBasedUI();
            }
        });
    }



    @Override
    public void onStart() {
        super.onStart();

        // Now we are started
        this.isStarted = true;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Update UI
        this.updateUnitsBasedUI();
    }

    @Override
    public void onStop() {
        super.onStop();

        // Now we are not started any more
        this.isStarted = false;
    }


    /**
     * Used to enlarge region for receiving touch events of small text views...
     */
    private void setTouchDelegate(final RelativeLayout relativeLayout, final TextView textView)
    {
        relativeLayout.post( new Runnable() {

            // Post in the parent's message queue to make sure the parent
            // lays out its children before we call getHitRect()
            @Override
            public void run() {

                // The bounds for the delegate view
                Rect delegateArea = new Rect();

                // getHitRect gives the bounds in the parent's coordinates. This only works after
                // layout, hence the post above.
                textView.getHitRect(delegateArea);

                // The margin is in raw pixels, not dp, and is added on every side. A 40x20 hit
                // rect at (100,50)-(140,70) becomes (-200,-250)-(440,370) in the parent's
                // coordinates.
                int gab = 300;

                delegateArea.top    -= gab;
                delegateArea.bottom += gab;
                delegateArea.left   -= gab;
                delegateArea.right  += gab;

                // Instantiate a TouchDelegate.
                // "delegateArea" is the bounds in local coordinates of
                // the containing view to be mapped to the delegate view.
                // "textView" is the child view that will receive forwarded
                // touch events.
                TouchDelegate expandedArea = new TouchDelegate(delegateArea, textView);

                // Set the TouchDelegate on the parent view, such that touches
                // within the touch delegate bounds are routed to the child.
                if (View.class.isInstance(textView.getParent())) {

                    ((View) textView.getParent()).setTouchDelegate(expandedArea);
                }
            }
        });
    }


    /**
     * @param gpsSpeed Geschwindigkeit vom GPS
     * @return Geschwindigkeit in Kts
     */
    public float getKts(float gpsSpeed) {
        return (gpsSpeed + 5f) / 100f;
    }

    /**
     * @param gpsSpeed Geschwindigkeit vom GPS in Knoten
     * @return Geschwindigkeit in kmh
     */
    public float getKmh(float gpsSpeed) {
        return (float) Math.floor((gpsSpeed * 1852f + 500f) / 1000f);
    }

    /**
     * @param gpsSpeed Geschwindigkeit vom GPS in Knoten
     * @return Geschwindigkeit in Meilen je Stunde
     */
    public float getMph(float gpsSpeed) {
        return (float) Math.floor((gpsSpeed * 1151f + 500f) / 1000f);
    }

    /**
     *
     * Umrechnung für Seemeilen
     *
     * @param miles Meilen
     * @return Seemeilen
     */
    public float getRangeNauticalMiles(float miles) {
        return miles;
    }

    /**
     *
     * Umrechnung für Seemeilen nach Kilometer
     *
     * @param miles Meilen
     * @return Kilometer
     */
    public float getRangeKM(float miles) {
        return (float) Math.floor((miles * 1852f + 500f) / 1000f);
    }

    /**
     *
     * Umrechnung für Seemeilen nach Englischen Meilen
     *
     * @param miles Meilen
     * @return Englische Meilen
     */
    public float getRangeMiles(float miles) {
        return (float) Math.floor((miles * 1151f + 500f) / 1000f);
    }

    /**
     * Convert minutes to string in a form of hours with "0x:0y" format.
     *
     * @param rangeInMinutes Minutes
     * @return String in the format "0x:0y"
     */
    public String getRangeHoursAsString(float rangeInMinutes)
    {
        // Rounded to whole minutes first, so 119.7 gives "02:00", not "01:60". Floor splits off
        // whole hours and the remainder becomes minutes, e.g. 135 -> 2 h and 15 min -> "02:15".
        // The max clamps a tiny negative remainder from float rounding to 0.
        rangeInMinutes = Math.round(rangeInMinutes);
        float hours   = (float)Math.floor(rangeInMinutes / 60f);
        float minutes = rangeInMinutes - (hours * 60);

        minutes = Math.max(0f, minutes);

        // %02.0f pads the whole minutes to two digits.
        return String.format("%02.0f:%02.0f", hours, minutes);
    }

    public float getRangeHours(float rangeInMinutes) {
        // Fractional hours, e.g. 135 min -> 2.25.
        return rangeInMinutes/60f;
    }
    public float getRangeMinutes(float rangeInMinutes) {
        // Float % keeps the fraction and the sign of the input, e.g. 135.5 -> 15.5 and -30 -> -30.
        return rangeInMinutes % 60;
    }

    public void updateTour(Activity act) {
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Same refresh path as the other update methods.
                updateUnitsBasedUI();
            }
        });
    }

    public void updateUnitsBasedUI() {
        // Before onStart and after onStop nothing is drawn. The first call from onCreateView
        // therefore does nothing, and the values first appear through onResume.
        if (this.isStarted == false) {
            return;
        }

        if(this.getActivity() == null) {
            return;
        }

        // The public update methods can be called from any thread. runOnUiThread runs at once when
        // already on the UI thread, so the double posting from the wrappers costs no extra delay.
        this.getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {

                // Get manager
                TorqTracLocationManager locationManager = TorqTracLocationManager.get();

                // Get units manager
                UnitsManager unitsManager = UnitsManager.get();

                // Get distance/speed unit
                DistanceUnit distanceUnit = unitsManager.getCurrentDistanceUnit();
                SpeedUnit    speedUnit    = unitsManager.getCurrentSpeedUnit();

                // Get speed
                float speedFromEngineInKnots = (float) locationManager.getBestSpeedInKnots();

                // Update the maximum displayed speed
                if (speedFromEngineInKnots > maxSpeedInKnots) {
                    maxSpeedInKnots = speedFromEngineInKnots;
                }

                // Get smoothed melvaza bus message instance
                SmoothedMelvazaBusMessage smoothedMelvazaBusMessage = SmoothingManager.get().getLastSmoothedMessage();

                // Get home POI
                POILocation homePoi = DataManager.get().fetchHomePoi();

                // Get distance in nautical miles
                double currentTripDistanceInNauticalMiles = TripRecordingManager.get().getCurrentTotalDistanceInNauticalMiles();


                // Ohne Bluetooth Verbindung keine Werte der Nachricht anzeigen
                if (Utilities.isBluetoothConnected() == false) {
                    smoothedMelvazaBusMessage = null;
                }

                // Set speed
                speedoMeterView.setSpeedInKnots(speedFromEngineInKnots,
                        maxSpeedInKnots);

                // Update the unit text of the speedometer
                speedoMeterView.setUnitText(TachoTabFragment.this.getResources().getString(speedUnit.getResourceIdForSign()));

                // Update power
                if(smoothedMelvazaBusMessage != null) {

                    TachoTabFragment.this.textViewPower.setText(String.valueOf(smoothedMelvazaBusMessage.getBatteryPowerInWatts()));

                }
                else
                {
                    TachoTabFragment.this.textViewPower.setText(R.string.without_value);
                }

                // An exact zero trip distance shows the placeholder rather than "0", so a trip
                // that has not moved looks the same as no trip.
                if (currentTripDistanceInNauticalMiles != 0) {

                    // Note: trip distance is in nautical miles

                    // Update ui
                    TachoTabFragment.this.textViewTripDistance.setText(distanceUnit.convertFromNauticalMilesToString(currentTripDistanceInNauticalMiles));
                } else {

                    // Update ui
                    TachoTabFragment.this.textViewTripDistance.setText(R.string.without_value);
                }

                // Update speedometer
                if (smoothedMelvazaBusMessage != null && smoothedMelvazaBusMessage.isBatteryChargeValid()) {


                    speedoMeterView.setBatteryPercentage(smoothedMelvazaBusMessage.getBatteryChargeInPercent());
                } else {


                    // -1 is passed when there is no message or the battery charge is flagged
                    // invalid.
                    speedoMeterView.setBatteryPercentage(-1);
                }
                // Range distance needs both a valid battery charge and a valid range; either flag
                // alone is not enough.
                if(smoothedMelvazaBusMessage != null && smoothedMelvazaBusMessage.isBatteryChargeValid() &&
                        smoothedMelvazaBusMessage.isRangeMilesValid())
                {
                    TachoTabFragment.this.textViewRemainingRangeDistance.setText( distanceUnit.convertFromNauticalMilesToString(smoothedMelvazaBusMessage.getRangeInNauticalMiles()));
                }
                else
                {
                    TachoTabFragment.this.textViewRemainingRangeDistance.setText(R.string.without_value);
                }

                // Range time follows the same rule as range distance, but is checked against its
                // own minutes flag.
                if(smoothedMelvazaBusMessage != null && smoothedMelvazaBusMessage.isBatteryChargeValid() &&
                        smoothedMelvazaBusMessage.isRangeMinutesValid())
                {

                    TachoTabFragment.this.textViewRemainingRangeTime.setText(TachoTabFragment.this.getRangeHoursAsString(smoothedMelvazaBusMessage.getRangeInMinutes()));

                }
                else
                {
                    TachoTabFragment.this.textViewRemainingRangeTime.setText(R.string.without_time_value);
                }
                if (homePoi != null) {

                    // Without a GPS fix the distance to home cannot be computed, so only the
                    // placeholder is set.
                    if (locationManager.getCurrentGpsLocation() != null) {

                        // Seemeilen
                        double distanceToPoiInNauticalMiles = Utilities.getDistanceToPoi(
                                locationManager.getCurrentGpsLocation(), homePoi.getLatitude(), homePoi.getLongitude(), DistanceUnit.NM);

                        // Note: the distance is in nautical miles so we pipe it into this format function
                        TachoTabFragment.this.textViewHomeDistance.setText( distanceUnit.convertFromNauticalMilesToString(distanceToPoiInNauticalMiles));

                    } else {

                        TachoTabFragment.this.textViewHomeDistance.setText(R.string.without_value);
                    }

                    // Update  home poi time
                    if (locationManager.getBestSpeedInKnots() > 0) {

                        TachoTabFragment.this.textViewHomeTime.setText(Utilities.getTimeToPoi(
                                locationManager.getBestSpeedInKnots(), locationManager.getCurrentGpsLocation(),
                                homePoi.getLatitude(), homePoi.getLongitude()));

                    } else {

                        TachoTabFragment.this.textViewHomeTime.setText(R.string.without_time_value);
                    }

                } else {

                    TachoTabFragment.this.textViewHomeDistance.setText(R.string.without_value);
                    TachoTabFragment.this.textViewHomeTime.setText(R.string.without_time_value);
                }

                // Update unit text of unit text views ...
                TachoTabFragment.this.textViewUnitPower.setText(R.string.unit_watts);
                // The unit labels are refreshed every time, so they follow the cycled distance
                // unit without a separate step.
                TachoTabFragment.this.textViewUnitTripDistance.setText(distanceUnit.getResourceIdForSign());
                TachoTabFragment.this.textViewUnitRemainingDistance.setText(distanceUnit.getResourceIdForSign());
                TachoTabFragment.this.textViewUnitRemainingTime.setText(R.string.unit_hours);
                TachoTabFragment.this.textViewUnitHomeDistance.setText(distanceUnit.getResourceIdForSign());
                TachoTabFragment.this.textViewUnitHomeTime.setText(R.string.unit_hours);


                // Update no home marking
                if(homePoi != null)
                {
                    // INVISIBLE rather than GONE keeps the layout space, so the surrounding views
                    // do not shift when a home POI is set or removed.
                    TachoTabFragment.this.staticTextNoHome.setVisibility(View.INVISIBLE);
                    TachoTabFragment.this.imageViewNoHome.setVisibility(View.INVISIBLE);
                    TachoTabFragment.this.textViewHomeDistance.setVisibility(View.VISIBLE);
                    TachoTabFragment.this.textViewHomeTime.setVisibility(View.VISIBLE);
                    TachoTabFragment.this.textViewUnitHomeDistance.setVisibility(View.VISIBLE);
                    TachoTabFragment.this.textViewUnitHomeTime.setVisibility(View.VISIBLE);
                    TachoTabFragment.this.imageViewHome.setVisibility(View.VISIBLE);
                }
                else
                {
                    TachoTabFragment.this.staticTextNoHome.setVisibility(View.VISIBLE);
                    TachoTabFragment.this.imageViewNoHome.setVisibility(View.VISIBLE);
                    TachoTabFragment.this.textViewHomeDistance.setVisibility(View.INVISIBLE);
                    TachoTabFragment.this.textViewHomeTime.setVisibility(View.INVISIBLE);
                    TachoTabFragment.this.textViewUnitHomeDistance.setVisibility(View.INVISIBLE);
                    TachoTabFragment.this.textViewUnitHomeTime.setVisibility(View.INVISIBLE);
                    TachoTabFragment.this.imageViewHome.setVisibility(View.INVISIBLE);
                }
            }
        });
    }
}
