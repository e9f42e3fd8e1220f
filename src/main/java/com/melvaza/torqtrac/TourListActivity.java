/*
 * Lists every recorded trip in a RecyclerView fed by a database cursor from DataManager. Above the
 * list, a header shows the odometer, saved gasoline and saved greenhouse-gas totals, and tapping
 * them cycles the units. onCreate finds the views and wires the listeners. onStart marks the
 * screen as started and fills in the header. onResume fetches a fresh cursor, replaces the adapter
 * and reapplies edit mode. In edit mode the adapter shows a title editor and a delete icon on each
 * row: title edits are written to the trip as the user types, and a delete goes through
 * DeleteDialog, which calls back into the activity to remove the trip and reload the cursor.
 */
package com.melvaza.torqtrac;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.TextViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvaza.torqtrac.statistics.StatisticsManager;
import com.melvaza.torqtrac.units.DistanceUnit;
import com.melvaza.torqtrac.units.SpeedUnit;
import com.melvaza.torqtrac.units.UnitsManager;
import com.melvaza.torqtrac.units.VolumeUnit;
import com.melvaza.torqtrac.units.WeightUnit;
import com.melvaza.torqtrac.util.DataManager;
import com.melvaza.torqtrac.util.TripUtils;
import com.melvaza.torqtrac.util.Utilities;
import com.melvaza.torqtrac.util.views.CursorRecyclerViewAdapter;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class TourListActivity extends TorqTracActivity {

    private static final String TAG = TourListActivity.class.getSimpleName();

    /**
     * Bundle key for the edit-mode flag. It is written in onSaveInstanceState and read in
     * onCreate, so a recreated screen (for example after rotation) comes back in edit mode.
     */
    private static final String EditingStatusKey = "EditingStatus";

    private Toolbar mToolBar;
    private RelativeLayout noTourContainer;
    /**
     * True while rows show their editors and delete icons. The edit and check buttons set it, it
     * survives recreation through the instance state, and onResume applies it to each new adapter.
     */
    private boolean isEditingStarted;
    private RelativeLayout mainLayout;
    /**
     * Null until an onResume finds at least one trip. After that it is replaced on every resume
     * that finds trips, and it is set back to null in onDestroy.
     */
    private TourListAdapterNew adapter;
    private RecyclerView recyclerView;
    private DeleteDialog deleteDialog;
    /**
     * True only between onStart and onStop. updateUnitsBasedUI skips the views while it is false,
     * so a unit cycled while stopped shows up at the next onStart.
     */
    private boolean isStarted;
    private ImageView checkImageView;
    private ImageView editImageButton;
    private TextView toolBarTitle;

    private TextView valueOdometer;
    private TextView valueSavedGasoline;
    private TextView valueSavedGreenhouseGases;

    /**
     * Directory prefix, ending in a separator, where row screenshots are looked up. onCreate
     * builds it from the external storage root and the package name.
     */
    private String fullPath;
    /**
     * Static, so it can be reached without a reference to this activity. onDestroy clears it only
     * while it still points to this screen's view.
     */
    public static ImageView errorOverlay;

    private TextView textViewGreenHouseUnit;
    private TextView textViewGasolineUnit;
    private TextView textViewOdoMeterUnit;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_tour_list_layout);

        // The bundle is null on a first launch, so edit mode then starts as false.
        if (savedInstanceState != null) {
            // Restore value of members from saved state
            isEditingStarted = savedInstanceState.getBoolean(EditingStatusKey);
        }
        mToolBar = (Toolbar) findViewById(R.id.toolbar);
        noTourContainer = (RelativeLayout) findViewById(R.id.noTourContainer);

        setSupportActionBar(mToolBar);
        // No up arrow is shown; the screen is closed through the close button container instead.
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        // The trailing separator added below lets the adapter append "tour" + id + ".png" directly
        // to fullPath.
        String saveDirectoryForScreenshots = Environment
                .getExternalStorageDirectory()
                + File.separator
                + getApplication().getPackageName();
        fullPath = saveDirectoryForScreenshots + File.separator;

        // Assigning the static field replaces any overlay stored by an earlier instance of this
        // screen; tapping it opens ErrorHandlingActivity.
        errorOverlay = (ImageView) findViewById(R.id.error_overlay_touren_list);
        errorOverlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent in = new Intent(TourListActivity.this, ErrorHandlingActivity.class);
                startActivity(in);
            }
        });

        recyclerView = (RecyclerView) findViewById(R.id.listView_touren);
        toolBarTitle = (TextView) findViewById(R.id.toolbarTitle);

        mainLayout = (RelativeLayout) findViewById(R.id.mainLayout);

        checkImageView = (ImageView) findViewById(R.id.checkImageButton);
        editImageButton = (ImageView) findViewById(R.id.editImageButton);

        textViewGreenHouseUnit =  (TextView) findViewById(R.id.textviewGreenHouseUnit);
        textViewGasolineUnit =  (TextView) findViewById(R.id.textviewGasolineUnit);
        textViewOdoMeterUnit =  (TextView) findViewById(R.id.textView_odometer_unit);

        RelativeLayout closeImageButton = (RelativeLayout) findViewById(R.id.closeImageButtonContainer);

        TextView staticTextSavedGasoline1 = (TextView) findViewById(R.id.textView_saved_1);
        TextView staticTextSavedGreenhouseGases1 = (TextView) findViewById(R.id.textView_savedGreen_1);
        TextView staticTextOdometer = (TextView) findViewById(R.id.textView_odometer);

        RelativeLayout greenHouseValueContainer = (RelativeLayout) findViewById(R.id.greenHouseContainer);
        RelativeLayout gasolineValueContainer = (RelativeLayout) findViewById(R.id.gasolineContainer);

        valueSavedGasoline = (TextView) findViewById(R.id.textView_gasoline);
        valueSavedGreenhouseGases = (TextView) findViewById(R.id.textView_greenhouseGases);
        valueOdometer = (TextView) findViewById(R.id.textView_odometer_value);

        // Labels get the italic style, values the bold style and unit signs the regular italic
        // style; all are set in code rather than in the layout.
        TextViewCompat.setTextAppearance(staticTextSavedGasoline1, R.style.RobotoItalic);
        TextViewCompat.setTextAppearance(staticTextSavedGreenhouseGases1, R.style.RobotoItalic);
        TextViewCompat.setTextAppearance(staticTextOdometer, R.style.RobotoItalic);

        TextViewCompat.setTextAppearance(valueSavedGasoline, R.style.RobotoRegularBold);
        TextViewCompat.setTextAppearance(valueSavedGreenhouseGases, R.style.RobotoRegularBold);
        TextViewCompat.setTextAppearance(valueOdometer, R.style.RobotoRegularBold);

        TextViewCompat.setTextAppearance(textViewGreenHouseUnit, R.style.RobotoRegularItalic);
        TextViewCompat.setTextAppearance(textViewGasolineUnit, R.style.RobotoRegularItalic);
        TextViewCompat.setTextAppearance(textViewOdoMeterUnit, R.style.RobotoRegularItalic);

        // Both saved-value containers share one handler. It advances the volume/weight unit in
        // UnitsManager and redraws the header; the rows show neither value, so the list is left
        // alone.
        gasolineValueContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeUnitsSaved();
            }
        });

        greenHouseValueContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeUnitsSaved();
            }
        });

        // Only the odometer value text is tappable. Its handler also rebinds the list, because
        // every row shows distance and speed in the current units.
        valueOdometer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeUnits();
            }
        });


        // Switching the adapter into edit mode rebinds every row with its editor and delete icon,
        // and the check button takes the edit button's place.
        editImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                adapter.setViewVisibility(true);
                editImageButton.setVisibility(View.INVISIBLE);
                checkImageView.setVisibility(View.VISIBLE);
                toolBarTitle.setText(getResources().getString(R.string.all_trips_title_editing));
                isEditingStarted = true;
            }
        });

        // Leaving edit mode fetches a fresh cursor, so rows show the titles saved while editing.
        // It then hides the keyboard, which may still be open from a row editor.
        checkImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isEditingStarted = false;
                Cursor newAllTrips = DataManager.get().fetchAllTrips();
                adapter.changeCursor(newAllTrips);
                adapter.setViewVisibility(false);
                editImageButton.setVisibility(View.VISIBLE);
                checkImageView.setVisibility(View.INVISIBLE);
                toolBarTitle.setText(getResources().getString(R.string.all_trips_title));
                hideKeyboard();
            }
        });

        closeImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utilities.selectedFragment = 2;
                finish();
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the edit-mode flag is kept; the cursor and the adapter are rebuilt in onResume.
        outState.putBoolean(EditingStatusKey, isEditingStarted);
    }

    /**
     * The window token of mainLayout tells the input method manager which window's keyboard to
     * hide.
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mainLayout.getWindowToken(), 0);
    }

    /**
     * Formats epoch milliseconds with the given pattern in the default locale and time zone. The
     * adapter passes "dd.MM.yyyy", which gives two-digit day, two-digit month and four-digit year
     * joined by dots. A pattern SimpleDateFormat cannot parse throws IllegalArgumentException.
     */
    public String getDate(long milliSeconds, String dateFormat) {
        // Create a DateFormatter object for displaying date in specified
        // format.
        SimpleDateFormat formatter = new SimpleDateFormat(dateFormat);
        // Create a calendar object that will convert the date and time value in
        // milliseconds to date.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(milliSeconds);
        return formatter.format(calendar.getTime());
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Set before the refresh below; otherwise updateUnitsBasedUI would skip the views.
        isStarted = true;

        updateUnitsBasedUI();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A new cursor is fetched on every resume, so the list reflects trips added, renamed or
        // deleted while the screen was away.
        Cursor allTrips = DataManager.get().fetchAllTrips();
        if (allTrips.getCount() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            // The replaced adapter's cursor is closed.
            if (adapter != null) {
                adapter.getCursor().close();
            }
            // A new adapter and a new layout manager are attached on each resume. The adapter
            // starts out of edit mode until the branch below sets it.
            adapter = new TourListAdapterNew(this, allTrips);
            recyclerView.setAdapter(adapter);
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            noTourContainer.setVisibility(View.GONE);

            // Restores edit mode. Focusing mainLayout and setting SOFT_INPUT_STATE_ALWAYS_HIDDEN
            // keep the keyboard from opening on its own for the first row editor.
            if (isEditingStarted) {
                adapter.setViewVisibility(isEditingStarted);
                editImageButton.setVisibility(View.INVISIBLE);
                checkImageView.setVisibility(View.VISIBLE);
                mainLayout.requestFocus();
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                toolBarTitle.setText(getResources().getString(R.string.all_trips_title_editing));
            } else {
                adapter.setViewVisibility(false);
                editImageButton.setVisibility(View.VISIBLE);
                checkImageView.setVisibility(View.INVISIBLE);
                toolBarTitle.setText(getResources().getString(R.string.all_trips_title));
            }
        } else {
            // No adapter takes this empty cursor, so it is closed here. Hiding both toolbar
            // buttons means edit mode cannot be entered while there are no trips.
            allTrips.close();
            recyclerView.setVisibility(View.INVISIBLE);
            noTourContainer.setVisibility(View.VISIBLE);
            editImageButton.setVisibility(View.INVISIBLE);
            checkImageView.setVisibility(View.INVISIBLE);
            toolBarTitle.setText(getResources().getString(R.string.all_trips_title));
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Cleared so that unit changes after the stop leave the header views alone until the next
        // onStart.
        isStarted = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        adapter = null;
        // The static overlay is dropped while it is still this screen's, so the screen can be freed.
        if (errorOverlay == findViewById(R.id.error_overlay_touren_list)) {
            errorOverlay = null;
        }
    }

    /**
     * Advances the distance/speed unit and redraws the header. It then rebinds the rows, which
     * format distance and average speed with the current units; the adapter is null when no trips
     * were ever found.
     */
    private void changeUnits() {
        UnitsManager.get().cycleToNextDistanceSpeedUnit();
        updateUnitsBasedUI();
        if(adapter != null){
        adapter.notifyDataSetChanged();}
    }

    /**
     * Only the header shows volume and weight, so unlike changeUnits this does not rebind the
     * list.
     */
    private void changeUnitsSaved() {
        UnitsManager.get().cycleToNextVolumeWeightUnit();
        updateUnitsBasedUI();
    }

    /**
     * Reads the totals from StatisticsManager in nautical miles, liters and kilograms. It converts
     * each with the current unit and writes the value and the unit sign into separate views. The
     * callers here (onStart and click handlers) already run on the main thread, where
     * runOnUiThread runs the block at once.
     */
    private void updateUnitsBasedUI() {
        if (isStarted) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    UnitsManager unitsManager = UnitsManager.get();
                    DistanceUnit currentDistanceUnit = unitsManager.getCurrentDistanceUnit();
                    VolumeUnit currentVolumeUnit = unitsManager.getCurrentVolumeUnit();
                    WeightUnit currentWeightUnit = unitsManager.getCurrentWeightUnit();

                    StatisticsManager manager = StatisticsManager.get();

                    float odometerInNauticalMiles = manager.getOdometerInNauticalMiles();
                    float savedGasolineInLiters = manager.getSavedGasolineInLiters();
                    float savedGreenhouseGasesInKilograms = manager.getSavedGreenhouseGasesInKilograms();

                    valueOdometer.setText(currentDistanceUnit.convertFromNauticalMilesToString(odometerInNauticalMiles));
                    textViewOdoMeterUnit.setText(getResources().getString(currentDistanceUnit.getResourceIdForSign()));
                    valueSavedGasoline.setText(currentVolumeUnit.convertFromLitersToString(savedGasolineInLiters));
                    textViewGasolineUnit.setText(getResources().getString(currentVolumeUnit.getResourceIdForSign()));
                    valueSavedGreenhouseGases.setText(currentWeightUnit.convertFromKilogramsToString(savedGreenhouseGasesInKilograms));
                    textViewGreenHouseUnit.setText(getResources().getString(currentWeightUnit.getResourceIdForSign()));

                }
            });
        }
    }

    /**
     * Deletes the trip, then refetches. If the list is now empty, the fresh cursor is closed and
     * the empty state shown, while the adapter keeps its earlier cursor. Otherwise changeCursor
     * hands the new rows to the adapter.
     */
    private void onDeleteTripConfirmed(long tripId) {
        DataManager.get().deleteTrip(tripId);

        Cursor allTrips = DataManager.get().fetchAllTrips();
        if (allTrips.getCount() == 0) {
            allTrips.close();
            recyclerView.setVisibility(View.INVISIBLE);
            noTourContainer.setVisibility(View.VISIBLE);
            editImageButton.setVisibility(View.INVISIBLE);
            checkImageView.setVisibility(View.INVISIBLE);
            toolBarTitle.setText(getResources().getString(R.string.all_trips_title));
        } else {
            adapter.changeCursor(allTrips);
        }
    }

    /**
     * The trip name and id are kept in the arguments bundle rather than in fields, so they are
     * still there when the framework recreates the fragment, for example after rotation.
     */
    public static class DeleteDialog extends DialogFragment {

        private static final String TripNameKey = "name";
        private static final String TripIdKey = "tripId";

        public static DeleteDialog newInstance(String name, long tripId) {
            // Setup arguments.
            Bundle arguments = new Bundle();
            arguments.putString(TripNameKey, name);
            arguments.putLong(TripIdKey, tripId);

            // Create new fragment.
            DeleteDialog deleteFragment = new DeleteDialog();
            deleteFragment.setArguments(arguments);

            return deleteFragment;
        }

        public String getTripName() {
            return getArguments().getString(TripNameKey);
        }

        public long getTripId() {
            return getArguments().getLong(TripIdKey);
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the Builder class for convenient dialog construction
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            String aktuellerTitel = getTripName();
            String dialogMessage = getResources().getString(R.string.alert_trip_delete_message);
            // Each "%@" in the message resource is replaced by the trip name. The "" + prefix
            // turns a null name into the text "null" instead of passing null to replace, which
            // would throw.
            dialogMessage = dialogMessage.replace("%@", "" + aktuellerTitel);
            builder.setMessage(dialogMessage)
                    .setPositiveButton(R.string.generic_delete, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Assumes the dialog was shown from a TourListActivity. The nested
                            // class can call the activity's private delete method directly.
                            TourListActivity activity = (TourListActivity) getActivity();
                            activity.onDeleteTripConfirmed(getTripId());
                        }
                    })
                    .setNegativeButton(R.string.generic_cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
            // Create the AlertDialog object and return it
            return builder.create();
        }
    }


    /**
     * An inner class, so it reads the activity's fullPath, getDate, adapter and deleteDialog. The
     * cursor it wraps is shared by binding, the click handlers and the text watchers, each of
     * which moves it to a row before reading.
     */
    public class TourListAdapterNew extends CursorRecyclerViewAdapter<TourListAdapterNew.ViewHolder> {

        private Context ctx;
        /**
         * Starts false for each new adapter; only setViewVisibility changes it.
         */
        private boolean isEditingStart;

        public TourListAdapterNew(Context context, Cursor cursor) {
            super(context, cursor);
            ctx = context;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            Context ctx = parent.getContext();
            LayoutInflater inflater = LayoutInflater.from(ctx);

            // Inflate the custom layout
            View tourView = inflater.inflate(R.layout.listitem_touren, parent, false);

            // Return a new holder instance
            return new ViewHolder(tourView);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, final Cursor cursor, final int position) {

            // Tints the editor's background white with SRC_IN on every bind.
            holder.itemEdittext.getBackground().setColorFilter(ContextCompat.getColor(ctx, R.color.white), PorterDuff.Mode.SRC_IN);

            float duration = cursor.getFloat(TripDao.Properties.DurationInMin.ordinal);
            float distanceWithEngine = cursor.getFloat(TripDao.Properties.DistanceWithEngine.ordinal);
            float distanceWithoutEngine = cursor.getFloat(TripDao.Properties.DistanceWithoutEngine.ordinal);
            // The row distance is the sum of both distance columns, e.g. 3.5 with the engine and
            // 1.25 without gives 4.75, which is then converted from nautical miles.
            float distance = distanceWithEngine + distanceWithoutEngine;
            float avgSpeed = cursor.getFloat(TripDao.Properties.AvgSpeed.ordinal);
            // Rounds to two decimals. For 12.3456, times 100 is 1234.56 and Math.round gives 1235;
            // cast to float and divided by 100 that is 12.35. The cast makes this a float division
            // rather than an integer one.
            avgSpeed = (float) Math.round(avgSpeed * 100) / 100;

            long dateMilliSec = cursor.getLong(TripDao.Properties.TimestampStart.ordinal);
            String tourDate = getDate(dateMilliSec, "dd.MM.yyyy");

            DistanceUnit distanceUnit = UnitsManager.get().getCurrentDistanceUnit();
            SpeedUnit speedUnit = UnitsManager.get().getCurrentSpeedUnit();

            // The duration in minutes is truncated to an int before getRangeHours formats it, so
            // 90.9 minutes is passed as 90.
            String timeTitle = Utilities.getRangeHours((int) duration) + " " + getResources().getString(R.string.unit_hours);
            String distanceTitle = distanceUnit.convertFromNauticalMilesToString(distance) + " " + getResources().getString(distanceUnit.getResourceIdForSign());
            String speedTitle = speedUnit.convertFromKnotsToString(avgSpeed) + " " + getResources().getString(speedUnit.getResourceIdForSign());

            holder.timeSpeedDistance.setText(tourDate + " / " + timeTitle + " / " + distanceTitle + " / \u00D8 " + speedTitle);

            Long id = cursor.getLong(TripDao.Properties.Id.ordinal);
            String originalTripTitle = cursor.getString(TripDao.Properties.Title.ordinal);
            String presentableTripTitle = TripUtils.getUserPresentableTripTitle(originalTripTitle);
            holder.title.setText(presentableTripTitle);

            TextViewCompat.setTextAppearance(holder.timeSpeedDistance, R.style.RobotoRegularItalic);
            // Screenshots are looked up as "tour" + id + ".png" under fullPath, e.g. id 42 gives
            // tour42.png. When no file exists, the map image is cleared, so a reused row shows no
            // other trip's screenshot.
            File imgFile = new File(fullPath + "tour" + id + ".png");
            if (imgFile.exists()) {
                Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                holder.map.setImageBitmap(myBitmap);
            } else {
                holder.map.setImageDrawable(null);
            }

            // In edit mode the title text is hidden and the editor shows the presentable title,
            // with an AllCaps filter on input. A new watcher tied to this bind position replaces
            // any earlier one.
            if (isEditingStart) {
                holder.deleteImageView.setVisibility(View.VISIBLE);
                holder.title.setVisibility(View.INVISIBLE);
                holder.itemEdittext.setVisibility(View.VISIBLE);
                holder.itemEdittext.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
                holder.itemEdittext.setText(presentableTripTitle);
                holder.setTitleTextChangedListener(new MyCustomEditTextListener(position));
            } else {
                holder.deleteImageView.setVisibility(View.INVISIBLE);
                holder.title.setVisibility(View.VISIBLE);
                holder.itemEdittext.setVisibility(View.INVISIBLE);
            }

            // The handler keeps the bind position. On a click it moves the shared cursor to that
            // row, reads the title and id, and shows the confirmation dialog under TAG.
            holder.deleteImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    adapter.getCursor().moveToPosition(position);
                    String originalName = getCursor().getString(TripDao.Properties.Title.ordinal);
                    String currentTitle = TripUtils.getUserPresentableTripTitle(originalName);
                    long currentID = getCursor().getLong(TripDao.Properties.Id.ordinal);
                    deleteDialog = DeleteDialog.newInstance(currentTitle, currentID);
                    deleteDialog.show(getFragmentManager(), TAG);
                }
            });

        }

        /**
         * Detaches the title watcher so text set on a reused row is not saved to the trip at that
         * row's old position.
         */
        @Override
        public void onViewRecycled(ViewHolder holder) {
            holder.setTitleTextChangedListener(null);
        }


        /**
         * Counts the rows of the current cursor; every adapter here is built with a non-null
         * cursor.
         */
        @Override
        public int getItemCount() {
            return getCursor().getCount();
        }

        /**
         * Stores the flag and rebinds every row, so editors and delete icons appear or vanish at
         * once.
         */
        public void setViewVisibility(boolean isStart) {
            isEditingStart = isStart;
            notifyDataSetChanged();
        }

        class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            public TextView timeSpeedDistance;
            public TextView title;
            public ImageView map;
            public ImageView deleteImageView;
            public EditText itemEdittext;
            public TextWatcher myCustomEditTextListener;

            public ViewHolder(View itemView) {
                super(itemView);
                // Store references to the text fields
                timeSpeedDistance = (TextView) itemView.findViewById(R.id.textView_time_speed_distance);
                title = (TextView) itemView.findViewById(R.id.textView_title);
                map = (ImageView) itemView.findViewById(R.id.imageView_tour);
                deleteImageView = (ImageView) itemView.findViewById(R.id.deleteImage);
                itemEdittext = (EditText) itemView.findViewById(R.id.listItemEditText);

                itemView.setOnClickListener(this);
            }

            /**
             * Keeps at most one watcher on the editor: the old one is removed before the new one
             * is stored, and passing null only detaches. Without the removal, a row bound several
             * times would collect watchers for several positions, and each keystroke would save to
             * every one of those trips.
             */
            public void setTitleTextChangedListener(TextWatcher titleTextChangedListener) {
                if (myCustomEditTextListener != null) {
                    itemEdittext.removeTextChangedListener(myCustomEditTextListener);
                }
                myCustomEditTextListener = titleTextChangedListener;
                if (myCustomEditTextListener != null) {
                    itemEdittext.addTextChangedListener(myCustomEditTextListener);
                }
            }

            @Override
            public void onClick(View view) {
                // Reads the row from getAdapterPosition at click time, not from the bind position.
                // The trip id goes to the detail screen as a one-element string array under
                // "IDAndName".
                adapter.getCursor().moveToPosition(this.getAdapterPosition());

                Long idTrip = adapter.getCursor().getLong(TripDao.Properties.Id.ordinal);

                Intent in = new Intent(TourListActivity.this, SingleTourDetailActivity.class);
                in.putExtra("IDAndName", new String[]{idTrip.toString()});
                startActivity(in);

            }
        }

        /**
         * Bound to one adapter position. It writes the editor's full text as that trip's title on
         * every text change.
         */
        private class MyCustomEditTextListener implements TextWatcher {
            private int position;

            public MyCustomEditTextListener(int position) {
                this.position = position;
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                // no op
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                //save the new Text in Database
                if (position < adapter.getCursor().getCount()) {
                    adapter.getCursor().moveToPosition(position);
                    Long id = getCursor().getLong(TripDao.Properties.Id.ordinal);
                    // The trip is looked up again on each change and updated with the whole
                    // current text, so typing three letters writes three times. When the text is a
                    // default title it is not written, and the last non-default title stays
                    // stored.
                    Trip trip = DataManager.get().getTripForId(id);
                    String textBoxString = charSequence.toString();
                    boolean isDefaultTitle = TripUtils.isDefaultTripTitle(textBoxString);

                    if (isDefaultTitle) {
                        // Do not save default title in database.
                    } else {
                        trip.setTitle(charSequence.toString());
                        DataManager.get().updateTrip(trip);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // no op
            }
        }
    }
}
