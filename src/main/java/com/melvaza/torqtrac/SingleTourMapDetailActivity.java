/*
 * Shows one stored trip on a map together with its maximum speed, average speed and total
 * distance, in units the user can change by tapping. onCreate loads the trip from the id in the
 * intent, adds a TripMapFragment for it and wires the six value and unit views to changeUnits.
 * Both onResume and changeUnits redraw through updateUnitsBasedUI, which reads the current units
 * from the shared UnitsManager and converts the trip's knots and nautical miles. The trip must be
 * loaded before any redraw, which is why onCreate finishes and returns when it cannot find one.
 */
package com.melvaza.torqtrac;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.TextViewCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvaza.torqtrac.fragments.TripMapFragment;
import com.melvaza.torqtrac.units.DistanceUnit;
import com.melvaza.torqtrac.units.SpeedUnit;
import com.melvaza.torqtrac.units.UnitsManager;
import com.melvaza.torqtrac.util.DataManager;
import com.melvaza.torqtrac.util.TripUtils;

public class SingleTourMapDetailActivity extends TorqTracActivity {

	private Trip trip;
	
	private TextView valueSpeed;
	private TextView unitSpeed;
	private TextView valueTotalDistanceWithEngine;
	private TextView unitTotalDistanceWithEngine;
	private TextView valueSpeedMax;
	private TextView unitSpeedMax;

	private TripMapFragment tripMapFragment;
	public static ImageView errorOverlay;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The extras are expected to carry the trip's database id under "ID". Without an id, or
		// with one that matches no stored trip, the screen closes at once.
		Bundle bdl = getIntent().getExtras();
		// The default of -1 doubles as the "no id" marker, so an extra holding -1 is handled the
		// same as a missing one.
		if(bdl != null && bdl.getLong("ID", -1) != -1){			
			long tripId = bdl.getLong("ID");
			trip = DataManager.get().getTripForId(tripId);
		}
		if(trip == null){
			finish();
			return;
		}
		
		setContentView(R.layout.activity_all_tour_detail);

		// This runs after setContentView so that map_container exists in the layout when the
		// fragment transaction is applied. A recreated screen keeps the restored map fragment.
		tripMapFragment = (TripMapFragment) getSupportFragmentManager().findFragmentById(R.id.map_container);
		if(tripMapFragment == null){
			// The fragment gets only the trip id and does its own lookup, not the Trip object
			// loaded here.
			tripMapFragment = TripMapFragment.newInstance(trip.getId());
			getSupportFragmentManager().beginTransaction().add(R.id.map_container, tripMapFragment).commit();
		}
		
		Toolbar toolbar = (Toolbar) findViewById( R.id.toolbar);
		setSupportActionBar(toolbar);
		// The up arrow is hidden; the close container below is the only in-screen way back, and it
		// just finishes this screen.
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		
		RelativeLayout closeImageButton = (RelativeLayout)this.findViewById(R.id.closeImageButtonContainer);
		closeImageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		

		unitSpeedMax = (TextView) findViewById(R.id.textView_knMaxSpeedUnit);
		unitSpeed = (TextView) findViewById(R.id.textView_knSpeedAverage);
		unitTotalDistanceWithEngine = (TextView) findViewById(R.id.textView_totalDistanceUnit);
		// The overlay is held in a static field rather than an instance field, until onDestroy.
		errorOverlay=(ImageView) findViewById(R.id.error_overlay_details_tour);
		
		valueSpeedMax = (TextView) findViewById(R.id.textView_speedMaxValue);
		valueSpeed = (TextView) findViewById(R.id.textView_speedAverageValue);
		valueTotalDistanceWithEngine = (TextView) findViewById(R.id.textView_totalDistanceValue);
		
		// Only the three unit labels get this style; the value views keep the look set in the
		// layout.
		TextViewCompat.setTextAppearance(unitSpeedMax, R.style.RobotoBoldItalic);
		TextViewCompat.setTextAppearance(unitSpeed, R.style.RobotoBoldItalic);
		TextViewCompat.setTextAppearance(unitTotalDistanceWithEngine, R.style.RobotoBoldItalic);

		// tapping any value or unit cycles through the available units
		valueSpeedMax.setOnClickListener(new View.OnClickListener() {
		      @Override
		      public void onClick(View arg0) {
		        changeUnits();
		      }
		});

		valueSpeed.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				changeUnits();
			}
		});

		valueTotalDistanceWithEngine.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				changeUnits();
			}
		});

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

		unitTotalDistanceWithEngine.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				changeUnits();
			}
		});
	
		
		// findViewById returns null when the layout has no view with this id, so the tap handler
		// is only attached when the overlay exists.
		if(errorOverlay !=null)
		{
			errorOverlay.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent in = new Intent(SingleTourMapDetailActivity.this,ErrorHandlingActivity.class);
					startActivity(in);
				}
			});
		}
		
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dropped while it is still this screen's, so the screen can be freed.
		if(errorOverlay == findViewById(R.id.error_overlay_details_tour)){
			errorOverlay = null;
		}
	}

	/**
	 * Redrawing on every resume shows a unit change made on another screen while this one was
	 * hidden.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		updateUnitsBasedUI();
	}


	/**
	 * One call moves distance and speed to their next units together, so all three values and
	 * their labels change in the same redraw.
	 */
	private void changeUnits(){
		UnitsManager.get().cycleToNextDistanceSpeedUnit();
		updateUnitsBasedUI();
	}
	

	private void updateUnitsBasedUI()
	{

		UnitsManager unitsManager = UnitsManager.get();
		DistanceUnit  distanceUnit = unitsManager.getCurrentDistanceUnit();
		SpeedUnit speedUnit = unitsManager.getCurrentSpeedUnit();

		// Trip speeds are kept in knots and the speed unit both converts and formats them. The
		// total distance is computed from the trip by TripUtils rather than read from a stored
		// field.
		valueSpeedMax.setText(speedUnit.convertFromKnotsToString(trip.getMaxSpeed()));
		valueSpeed.setText(speedUnit.convertFromKnotsToString(trip.getAvgSpeed()));
		valueTotalDistanceWithEngine.setText(distanceUnit.convertFromNauticalMilesToString(TripUtils.getTotalDistance(trip)));
		
		// The units hand back string resource ids, so setText(int) loads the localized sign.
		unitSpeedMax.setText(speedUnit.getResourceIdForSign());
		unitSpeed.setText(speedUnit.getResourceIdForSign());
		unitTotalDistanceWithEngine.setText(distanceUnit.getResourceIdForSign());
		
	}
	
	
	
}
