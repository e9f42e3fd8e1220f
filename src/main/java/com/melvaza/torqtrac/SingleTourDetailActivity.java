/*
 * Shows one stored trip. onCreate looks up the trip in DataManager by the id in the "IDAndName"
 * extra and closes the screen if none is found. It then attaches a TripMapFragment for that trip
 * and styles and wires the statistic views. Tapping any value or unit cycles the distance and
 * speed units held by UnitsManager and redraws the texts. onResume redraws them as well. A map tap
 * opens the map detail screen for the same trip. The share action waits for a map snapshot,
 * combines it with the layout, a logo and a title band into a PNG, saves it, and offers it through
 * a share chooser using a FileProvider URI.
 */
package com.melvaza.torqtrac;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.widget.TextViewCompat;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.melvaza.torqtrac.fragments.TripMapFragment;
import com.melvaza.torqtrac.units.DistanceUnit;
import com.melvaza.torqtrac.units.SpeedUnit;
import com.melvaza.torqtrac.units.UnitsManager;
import com.melvaza.torqtrac.util.DataManager;
import com.melvaza.torqtrac.util.TripUtils;
import com.melvaza.torqtrac.util.views.BitmapUtils;

import java.io.File;

public class SingleTourDetailActivity extends TorqTracActivity implements TripMapFragment.TripMapFragmentListener
{
	/**
	 * The shared file name is this prefix, then the presentable trip title, then the extension; a
	 * title "Lake" gives "tourLake.png".
	 */
	private static final String PATH_PREFIX = "tour";  
	private static final String FILE_EXTENSION = ".png";
    private static final String SHARE_FILE_CHOOSER_TYPE = "image/*";
    /**
     * This must match a FileProvider authority the app declares. getUriForFile throws
     * IllegalArgumentException for an unknown authority or for a file outside that provider's
     * configured paths.
     */
    private static final String FILE_PROVIDER_NAME = "com.torqtracFileProvider";

    /**
     * This is static and reassigned in every onCreate, so it refers to the overlay of the most
     * recently created instance, until that instance is destroyed.
     */
    public static ImageView errorOverlay;
    /**
     * Restored from the fragment manager when the screen is recreated, otherwise newly added; the
     * share action asks it for the snapshot.
     */
    private TripMapFragment tripMapFragment;

	/**
	 * Non-null once onCreate returns without finishing; the listeners, menu handlers and unit
	 * refresh all dereference it.
	 */
	private Trip trip;
	private String tourName;
	private boolean isStarted;
	/**
	 * Number views and unit-sign views are refreshed together by updateUnitsBasedUI, so numbers
	 * and signs always use the same units.
	 */
	private TextView valueSpeedMax, valueSpeed, valueDistanceWithEngine, valueDistanceWithoutEngine, valueTotal;
	private TextView unitSpeedMax, unitSpeed, unitDistanceWithEngine, unitDistanceWithoutEngine, unitTotal;
    /**
     * The drawing cache of this layout is the background layer of the shared image.
     */
    private RelativeLayout rootView;

    @Override
    public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

        // Get trip ID and tour Name
        String stringIDTour[] = getIntent().getStringArrayExtra("IDAndName");
        // Only the first element is read, as the trip id. The screen title comes from the stored
        // trip, not from the extra. A non-numeric first element makes parseLong throw.
        if(stringIDTour != null && stringIDTour.length > 0)
        {
            long tripID = Long.parseLong(stringIDTour[0]);
            this.trip = DataManager.get().getTripForId(tripID);
        }
        // Without an id, or with one that matches no stored trip, the screen closes at once.
        if (trip == null) {
            finish();
            return;
        }
        this.tourName = TripUtils.getUserPresentableTripTitle(trip.getTitle());

        // Setup content layout
        setContentView(R.layout.activity_details_tour_new_new);

        // The trip must be loaded by this point, because it is dereferenced here and throughout
        // the screen. A recreated screen keeps the restored map fragment.
        tripMapFragment = (TripMapFragment) getSupportFragmentManager().findFragmentById(R.id.map_container);
        if (tripMapFragment == null) {
            // The fragment gets only the id and loads the same trip from it.
            tripMapFragment = TripMapFragment.newInstance(trip.getId());
            getSupportFragmentManager().beginTransaction().
                    add(R.id.map_container, tripMapFragment).commit();
        }

        rootView = (RelativeLayout)findViewById(R.id.rootView);

        // Setup the actionbar
        Toolbar mToolBar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolBar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // For example, "MY lake TRIP" is shown as "My Lake Trip".
        getSupportActionBar().setTitle(upperCaseAllFirst(tourName));

        TextView staticTextWithEngine = (TextView) findViewById(R.id.textView_withEngineText);
        TextView staticTextWithoutEngine = (TextView) findViewById(R.id.textView_withoutEngineText);
        TextView staticTextTotal = (TextView) findViewById(R.id.textView_nmTotalText);
        valueSpeedMax = (TextView) findViewById(R.id.textView_maxSpeed);
        valueSpeed = (TextView) findViewById(R.id.textView_averageSpeed);
        valueDistanceWithEngine = (TextView) findViewById(R.id.textView_distanceWithEngine);
        valueDistanceWithoutEngine = (TextView) findViewById(R.id.textView_distanceWithoutEngine);
        valueTotal = (TextView) findViewById(R.id.textView_distanceTotal);
        unitSpeedMax = (TextView) findViewById(R.id.textView_knMaxSpeed);
        unitSpeed = (TextView) findViewById(R.id.textView_knAverageSpeed);
        unitDistanceWithEngine = (TextView) findViewById(R.id.textView_nmWith);
        unitDistanceWithoutEngine = (TextView) findViewById(R.id.textView_nmWithout);
        unitTotal = (TextView) findViewById(R.id.textView_nmTotal);

        TextViewCompat.setTextAppearance(staticTextWithEngine, R.style.RobotoItalic);
        TextViewCompat.setTextAppearance(staticTextWithoutEngine, R.style.RobotoItalic);
        TextViewCompat.setTextAppearance(staticTextTotal, R.style.RobotoItalic);
        TextViewCompat.setTextAppearance(valueSpeedMax, R.style.RobotoRegular);
        TextViewCompat.setTextAppearance(valueSpeed, R.style.RobotoRegular);
        TextViewCompat.setTextAppearance(valueDistanceWithEngine, R.style.RobotoRegular);
        TextViewCompat.setTextAppearance(valueDistanceWithoutEngine, R.style.RobotoRegular);
        TextViewCompat.setTextAppearance(valueTotal, R.style.RobotoRegular);
        TextViewCompat.setTextAppearance(unitSpeedMax, R.style.RobotoBoldItalic);
        TextViewCompat.setTextAppearance(unitSpeed, R.style.RobotoBoldItalic);
        TextViewCompat.setTextAppearance(unitDistanceWithEngine, R.style.RobotoBoldItalic);
        TextViewCompat.setTextAppearance(unitDistanceWithoutEngine, R.style.RobotoBoldItalic);
        TextViewCompat.setTextAppearance(unitTotal, R.style.RobotoBoldItalic);

        errorOverlay = (ImageView) findViewById(R.id.error_overlay_details_tour);
        errorOverlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in = new Intent(SingleTourDetailActivity.this, ErrorHandlingActivity.class);
                startActivity(in);
            }
        });

        // Add on click listeners
        valueSpeedMax.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeUnits();
            }
        });

        valueSpeed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeUnits();
            }
        });

        valueDistanceWithEngine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeUnits();
            }
        });

        valueDistanceWithoutEngine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeUnits();
            }
        });

        valueTotal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeUnits();
            }
        });

        unitSpeedMax.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeUnits();
            }
        });

        unitSpeed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeUnits();
            }
        });

        unitDistanceWithEngine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeUnits();
            }
        });

        unitDistanceWithoutEngine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeUnits();
            }
        });

        unitTotal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeUnits();
            }
        });
	}

	@Override
	public boolean onCreateOptionsMenu( final Menu menu )
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		this.getMenuInflater().inflate(R.menu.menu_touren_detail, menu);
		return(super.onCreateOptionsMenu(menu));
	}

	@Override
	public boolean onOptionsItemSelected( final MenuItem item )
	{
		boolean result = true;

		switch (item.getItemId())
		{
			case R.id.action_share:
                // The shared file name uses the same presentable title as the screen header.
                takeScreenShotOfMapAndShare(TripUtils.getUserPresentableTripTitle(trip.getTitle()));
				break;
			case android.R.id.home:
			{
				finish();
				break;
			}
			default:
                // Items not handled here go to the superclass, and its result is returned
                // unchanged.
                result = super.onOptionsItemSelected(item);
		}
		return (result);
	}

    @Override
    protected void onResume() {
        // The statistic texts are first filled here, not in onCreate. They are filled again on
        // every return, so a unit chosen on another screen appears.
        super.onResume();

        // Update unit settings
        updateUnitsBasedUI();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dropped while it is still this screen's, so the screen can be freed.
        if (errorOverlay == findViewById(R.id.error_overlay_details_tour)) {
            errorOverlay = null;
        }
    }

    @Override
    public void onMapClicked(LatLng latLng) {

        // The long trip id is passed under "ID" so the map detail screen opens the same trip.
        Intent in = new Intent(this, SingleTourMapDetailActivity.class);
        in.putExtra("ID", trip.getId());
        startActivity(in);
    }

    // Update units on click on text
    private void changeUnits() {
        // The unit choice lives in UnitsManager, not in this screen; the redraw that follows reads
        // it back for both numbers and signs.
        UnitsManager.get().cycleToNextDistanceSpeedUnit();
        updateUnitsBasedUI();
    }

    // Set units getting from unitsManager
    private void updateUnitsBasedUI() {

        UnitsManager unitsManager = UnitsManager.get();
        DistanceUnit distanceUnit = unitsManager.getCurrentDistanceUnit();
        SpeedUnit speedUnit = unitsManager.getCurrentSpeedUnit();

        // The trip stores speeds in knots and distances in nautical miles, and each value is
        // converted to the current unit. If any step throws NullPointerException, all five numbers
        // show the without_value text, even those already set.
        try {
            valueSpeedMax.setText(speedUnit.convertFromKnotsToString(trip.getMaxSpeed()));
            valueSpeed.setText(speedUnit.convertFromKnotsToString(trip.getAvgSpeed()));
            valueDistanceWithEngine.setText(distanceUnit.convertFromNauticalMilesToString(trip
                    .getDistanceWithEngine()));
            valueDistanceWithoutEngine.setText(distanceUnit.convertFromNauticalMilesToString
                    (trip.getDistanceWithoutEngine()));
            valueTotal.setText(distanceUnit.convertFromNauticalMilesToString(TripUtils.getTotalDistance
                    (trip)));
        } catch (NullPointerException ex) {
            ex.printStackTrace();
            valueSpeedMax.setText(R.string.without_value);
            valueSpeed.setText(R.string.without_value);
            valueDistanceWithEngine.setText(R.string.without_value);
            valueDistanceWithoutEngine.setText(R.string.without_value);
            valueTotal.setText(R.string.without_value);
        }

        // The signs are set after the try block, so they follow the current units even when the
        // numbers fell back to without_value.
        unitSpeedMax.setText(speedUnit.getResourceIdForSign());
        unitSpeed.setText(speedUnit.getResourceIdForSign());
        unitDistanceWithEngine.setText(distanceUnit.getResourceIdForSign());
        unitDistanceWithoutEngine.setText(distanceUnit.getResourceIdForSign());
        unitTotal.setText(distanceUnit.getResourceIdForSign());
    }

    // Convert string from lower case to uppercase
    private String upperCaseAllFirst(String val) {

        // The text is lowercased first, so all-caps words are also recapitalised. An empty string
        // comes back empty, and a letter after any whitespace is capitalised; "  a" gives "  A".
        String value = val.toLowerCase();

        char[] array = value.toCharArray();
        // uppercase first letter
        if(array.length > 0) {
            array[0] = Character.toUpperCase(array[0]);

            // uppercase all letters that occur after a whitespace
            for (int i = 1; i < array.length; i++) {
                if (Character.isWhitespace(array[i - 1])) {
                    array[i] = Character.toUpperCase(array[i]);
                }
            }
        }


        return new String(array);
    }

    /**
     * The drawing runs in the callback only after the fragment delivers the map bitmap. Layers are
     * drawn in this order, each covering the last: the captured layout, the map, the logo, the
     * black header band and the title.
     */
    public void takeScreenShotOfMapAndShare(final String tripName)
    {
        // Fired when a snapshot is ready for map and screen
        final GoogleMap.SnapshotReadyCallback callback = new GoogleMap.SnapshotReadyCallback()
        {
            @Override
            public void onSnapshotReady(Bitmap snapshot)
            {
                // If the action bar size attribute does not resolve, the height stays 0. The map
                // is then drawn at the top and the header band has no height.
                int actionBarHeight = 0;
                TypedValue tv = new TypedValue();
                if(getTheme().resolveAttribute(R.attr.actionBarSize, tv, true)) {
                    actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources()
                            .getDisplayMetrics());
                }

                // Capture the layout from the drawing cache
                rootView.setDrawingCacheEnabled(true);
                Bitmap backBitmap = rootView.getDrawingCache();

                Matrix matrix = new Matrix();
                // Shifts the map down by the action bar height so it starts just under the header
                // band drawn later.
                matrix.postTranslate(0, actionBarHeight);

                // The composite has the size and pixel configuration of the captured layout, so
                // the map snapshot is clipped to it if larger.
                Bitmap bmOverlay = Bitmap.createBitmap(backBitmap.getWidth(), backBitmap.getHeight(), backBitmap.getConfig());
                Canvas canvas = new Canvas(bmOverlay);

                // Draw back
                canvas.drawBitmap(backBitmap, 0,0, null);
                // Draw map
                canvas.drawBitmap(snapshot,matrix, null);

                // Draw image melvaza
                Bitmap logoImage = BitmapFactory.decodeResource(getResources(),
                        R.drawable.logo_melvaza_orange_small);
                // The logo sits 50 px in from the snapshot's right edge and 80 px below the
                // header. A 1080 px snapshot with a 200 px logo puts its left edge at x = 830.
                canvas.drawBitmap(logoImage, snapshot.getWidth() - logoImage.getWidth() - 50, actionBarHeight + 80, null);

                // Getting screen width
                DisplayMetrics displaymetrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
                int width = displaymetrics.widthPixels;

                // Draw header
                Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                mPaint.setTextSize(50);
                // The band spans the full screen width and the action bar height, covering the
                // captured toolbar in black.
                Rect areaRect = new Rect(0, 0, width, actionBarHeight);
                mPaint.setColor(ContextCompat.getColor(SingleTourDetailActivity.this, R.color.black));
                canvas.drawRect(areaRect, mPaint);

                // Render the text
                String pageTitle = TripUtils.getUserPresentableTripTitle(trip.getTitle()).toUpperCase();
                // Measured in the bold face it is drawn in.
                mPaint.setTypeface(Typeface.DEFAULT_BOLD);
                RectF bounds = new RectF(areaRect);
                // bounds.right first holds the text width and bounds.bottom the text height; the
                // next lines turn them into a centred origin. With width 1080 and text 400, left
                // becomes 340. With band 168 and text 60, top becomes 54.
                bounds.right = mPaint.measureText(pageTitle, 0, pageTitle.length());
                // measure text height
                bounds.bottom = mPaint.descent() - mPaint.ascent();
                bounds.left += (areaRect.width() - bounds.right) / 2.0f;
                bounds.top += (areaRect.height() - bounds.bottom) / 2.0f;
                mPaint.setColor(Color.WHITE);
                // drawText takes the baseline as y. ascent is negative, so subtracting it moves
                // from the top of the text box down to the baseline.
                canvas.drawText(pageTitle, bounds.left, bounds.top - mPaint.ascent(), mPaint);
                File file = BitmapUtils.saveToFileInScreenshotsDirectory(SingleTourDetailActivity.this, bmOverlay, PATH_PREFIX + tripName + FILE_EXTENSION);
                openShareFileChooserDialog(file);
            }
        };

        tripMapFragment.takeSnapshot(callback);
    }

    private void openShareFileChooserDialog(File file) {
        // The content URI is built before the existence check. A missing file shows a toast
        // instead of the chooser.
        final Uri contentUri = FileProvider.getUriForFile(this, FILE_PROVIDER_NAME, file);

        if (file.exists()) {
            final Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType(SHARE_FILE_CHOOSER_TYPE);
            // The image goes out as a content URI stream with a wildcard image type, so any app
            // that accepts images can receive it.
            intent.putExtra(Intent.EXTRA_STREAM, contentUri);
            intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.tour_share_email_subject));
            startActivity(Intent.createChooser(intent, getString(R.string.share_image_chooser_title)));
        } else {
            Toast.makeText(this, getString(R.string.file_does_not_exist_message), Toast.LENGTH_SHORT).show();
        }
    }
}
