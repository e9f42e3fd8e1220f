/*
 * Edits one stored place in a bottom sheet. The place is loaded by id in onCreate, and setupDialog
 * builds the name box, home switch and six colour swatches. Each swatch tap, home switch change or
 * save writes the changed place through DataManager and then asks the host activity, cast to
 * UpdatePlacesListener, to refresh its places, so the host must implement that interface. Turning
 * the switch on when another home already exists opens a HomeDialog, which calls back
 * onReplaceHomeConfirmed or onReplaceHomeCanceled to finish or undo the change. Delete hands off
 * to the nested DeleteDialog and closes the sheet.
 */
package com.melvaza.torqtrac.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.TextViewCompat;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvaza.torqtrac.POILocation;
import com.melvaza.torqtrac.R;
import com.melvaza.torqtrac.map.UpdatePlacesListener;
import com.melvaza.torqtrac.util.DataManager;
import com.melvaza.torqtrac.util.PlaceUtils;

/**
 * Implements HomeDialog.HomeDialogListener so that the replace-home dialog can report the user's
 * choice back to this sheet.
 */
public class AddPlaceBottomSheetDialog extends BottomSheetDialogFragment implements HomeDialog.HomeDialogListener {

    /**
     * Puts only the place id in the arguments, not the place object; onCreate reloads the place
     * from DataManager, so a sheet rebuilt from its saved arguments finds the same record.
     */
    public static AddPlaceBottomSheetDialog newInstance(POILocation place) {

        Bundle arguments = new Bundle();
        arguments.putLong(SelectedPlaceIdArgumentsKey, place.getId());

        AddPlaceBottomSheetDialog dialogFragment = new AddPlaceBottomSheetDialog();
        dialogFragment.setArguments(arguments);

        return dialogFragment;
    }

    public EditText textViewRenamePlace;
    private SwitchCompat switchHome;
    /**
     * Six swatch views. A tap on one shows its selected drawable and resets the other five; when
     * the place becomes home (colour "orange"), all six show unselected.
     */
    private ImageView imageColorMetalicBlue;
    private ImageView imageColorKhakiGreen;
    private ImageView imageColorDarkBlue;
    private ImageView imageColorJade;
    private ImageView imageColorPurple;
    private ImageView imageColorEarth;
    /**
     * Id read from the arguments in onCreate and used only to load place there.
     */
    private long placeId;
    /**
     * The place loaded by this sheet's onCreate. The listeners read it when tapped, not when they
     * are set up.
     */
    private POILocation place;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loads the place before setupDialog runs, which reads it right away for the title, home
        // flag and colour.
        placeId = getArguments().getLong(SelectedPlaceIdArgumentsKey);
        place = DataManager.get().getPoiLocationForId(placeId);
    }

    /**
     * Builds the whole sheet and wires every listener; the listeners capture the views held in
     * fields, so these fields must be assigned before any tap can arrive.
     */
    @Override
    public void setupDialog(Dialog dialog, int style) {

    //This method creates a view. This is a piece of GUI that the user is going to see on his/her screen

        View contentView = View.inflate(getContext(), R.layout.add_edit_place_bottom_sheet_dialog, null);
        // Must come before the getParent calls below, because contentView gets its bottom-sheet
        // parent only once it is attached to the dialog.
        dialog.setContentView(contentView);

        textViewRenamePlace = (EditText) contentView.findViewById(R.id.textView_editTitle);
        TextView textViewHome = (TextView) contentView.findViewById(R.id.textView_selectHome);

        FloatingActionButton addPlaceButton = (FloatingActionButton) contentView.findViewById(R.id.addFloatingActionButton);

        FloatingActionButton deletePlaceButton = (FloatingActionButton) contentView.findViewById(R.id.deleteFloatingActionButton);

        imageColorMetalicBlue = (ImageView) contentView.findViewById(R.id.imageView_color1_unselected);
        imageColorKhakiGreen = (ImageView) contentView.findViewById(R.id.imageView_color2_unselected);
        imageColorDarkBlue = (ImageView) contentView.findViewById(R.id.imageView_color3_unselected);
        imageColorJade = (ImageView) contentView.findViewById(R.id.imageView_color4_unselected);
        imageColorPurple = (ImageView) contentView.findViewById(R.id.imageView_color5_unselected);
        imageColorEarth = (ImageView) contentView.findViewById(R.id.imageView_color6_unselected);

        switchHome = (SwitchCompat) contentView.findViewById(R.id.switch_selectHome);

        //Expands the bottom sheet and dismisses the dialog once the sheet is hidden

        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) ((View) contentView.getParent()).getLayoutParams();
        CoordinatorLayout.Behavior behavior = params.getBehavior();

        if (behavior != null && behavior instanceof BottomSheetBehavior) {
            ((BottomSheetBehavior) behavior).setBottomSheetCallback(mBottomSheetBehaviorCallback);
            ((BottomSheetBehavior) behavior).setState(BottomSheetBehavior.STATE_EXPANDED);
        }

        //This makes the background of the bottom sheet container transparent

        ((View) contentView.getParent()).setBackgroundColor(ContextCompat.getColor(getContext(), android.R.color.transparent));

        //This clears the dialog's flag that dims the background, so the background stays visible

        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        String originalPlaceTitle = place.getName();

        // The raw stored name may be a default one; the presentable form is what is shown and what
        // isDefaultPlaceTitle is checked against.
        String presentablePlaceTitle = PlaceUtils.getUserPresentablePlaceTitle(originalPlaceTitle);

        //If the name is not a default one, the app puts it inside the text box

        if (!PlaceUtils.isDefaultPlaceTitle(presentablePlaceTitle)) {
            // The text is upper-cased, so saving without edits writes the upper-case form back; a
            // stored name "Gym" shows as "GYM", and Save stores "GYM".
            textViewRenamePlace.setText(presentablePlaceTitle.toUpperCase());
        }

        //If the name doesn't have a name and it's a default one, the place holder shows it still, but is a gray color

        textViewRenamePlace.setHint(presentablePlaceTitle.toUpperCase());
        // Applied after the text and hint are set so that the style covers both; the hint colour
        // is set after the style so the style does not override it.
        TextViewCompat.setTextAppearance(textViewRenamePlace, R.style.RobotoRegular);
        textViewRenamePlace.setHintTextColor(ContextCompat.getColor(getContext(), R.color.white_50));

        textViewHome.setText(R.string.location_detail_define_as_home);

        TextViewCompat.setTextAppearance(textViewHome, R.style.RobotoRegular);

        //The switch reflects whether the place is the home place
        switchHome.setChecked(place.getIsHome());

        // Marks the stored colour's swatch as selected. Several stored names share one swatch,
        // e.g. "blue" and "metalic_blue" both select the first. Any other value, such as "orange"
        // for a home place, leaves all six unselected.
        String color = place.getColor();

        if(color.equals("metalic_blue")) {
            imageColorMetalicBlue.setImageResource(R.drawable.ic_square1_grey_selected);
        } else if(color.equals("blue")) {
            imageColorMetalicBlue.setImageResource(R.drawable.ic_square1_grey_selected);
        } else if(color.equals("khaki_green")) {
            imageColorKhakiGreen.setImageResource(R.drawable.ic_square2_green_selected);
        } else if(color.equals("light_green")) {
            imageColorKhakiGreen.setImageResource(R.drawable.ic_square2_green_selected);
        } else if(color.equals("dark_grey_blue")) {
            imageColorDarkBlue.setImageResource(R.drawable.ic_square3_blue_selected);
        } else if(color.equals("jade")) {
            imageColorJade.setImageResource(R.drawable.ic_square4_green_selected);
        } else if(color.equals("green")) {
            imageColorJade.setImageResource(R.drawable.ic_square4_green_selected);
        } else if(color.equals("light_eggplan")) {
            imageColorPurple.setImageResource(R.drawable.ic_square5_purple_selected);
        } else if(color.equals("earth")) {
            imageColorEarth.setImageResource(R.drawable.ic_square6_brown_selected);
        } else if(color.equals("turquoise")) {
            imageColorEarth.setImageResource(R.drawable.ic_square6_brown_selected);
        }

        // The six swatch listeners follow one pattern: redraw the selection, uncheck home, store
        // the new colour, persist and refresh.
        imageColorMetalicBlue.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                imageColorMetalicBlue.setImageResource(R.drawable.ic_square1_grey_selected);
                imageColorKhakiGreen.setImageResource(R.drawable.ic_square2_green);
                imageColorDarkBlue.setImageResource(R.drawable.ic_square3_blue);
                imageColorJade.setImageResource(R.drawable.ic_square4_green);
                imageColorPurple.setImageResource(R.drawable.ic_square5_purple);
                imageColorEarth.setImageResource(R.drawable.ic_square6_brown);

                // Unchecking must come before setColor. If the place is home, this fires the
                // switch listener, which clears the home flag and persists "metalic_blue"; the
                // colour set just after is then written over it. If the switch is already off, no
                // listener fires.
                switchHome.setChecked(false);

                // The string written here is one that the colour mapping above recognises, so
                // reopening the sheet selects this swatch.
                place.setColor("metalic_blue");
                DataManager.get().updatePOILocation(place);

                ((UpdatePlacesListener) getActivity()).refreshPlaces();
            }
        });

        imageColorKhakiGreen.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                imageColorMetalicBlue.setImageResource(R.drawable.ic_square1_grey);
                imageColorKhakiGreen.setImageResource(R.drawable.ic_square2_green_selected);
                imageColorDarkBlue.setImageResource(R.drawable.ic_square3_blue);
                imageColorJade.setImageResource(R.drawable.ic_square4_green);
                imageColorPurple.setImageResource(R.drawable.ic_square5_purple);
                imageColorEarth.setImageResource(R.drawable.ic_square6_brown);

                switchHome.setChecked(false);

                place.setColor("khaki_green");
                DataManager.get().updatePOILocation(place);

                ((UpdatePlacesListener) getActivity()).refreshPlaces();
            }
        });

        imageColorDarkBlue.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                imageColorMetalicBlue.setImageResource(R.drawable.ic_square1_grey);
                imageColorKhakiGreen.setImageResource(R.drawable.ic_square2_green);
                imageColorDarkBlue.setImageResource(R.drawable.ic_square3_blue_selected);
                imageColorJade.setImageResource(R.drawable.ic_square4_green);
                imageColorPurple.setImageResource(R.drawable.ic_square5_purple);
                imageColorEarth.setImageResource(R.drawable.ic_square6_brown);

                switchHome.setChecked(false);

                place.setColor("dark_grey_blue");
                DataManager.get().updatePOILocation(place);

                ((UpdatePlacesListener) getActivity()).refreshPlaces();
            }
        });

        imageColorJade.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                imageColorMetalicBlue.setImageResource(R.drawable.ic_square1_grey);
                imageColorKhakiGreen.setImageResource(R.drawable.ic_square2_green);
                imageColorDarkBlue.setImageResource(R.drawable.ic_square3_blue);
                imageColorJade.setImageResource(R.drawable.ic_square4_green_selected);
                imageColorPurple.setImageResource(R.drawable.ic_square5_purple);
                imageColorEarth.setImageResource(R.drawable.ic_square6_brown);

                switchHome.setChecked(false);

                place.setColor("jade");
                DataManager.get().updatePOILocation(place);

                ((UpdatePlacesListener) getActivity()).refreshPlaces();

            }
        });

        imageColorPurple.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                imageColorMetalicBlue.setImageResource(R.drawable.ic_square1_grey);
                imageColorKhakiGreen.setImageResource(R.drawable.ic_square2_green);
                imageColorDarkBlue.setImageResource(R.drawable.ic_square3_blue);
                imageColorJade.setImageResource(R.drawable.ic_square4_green);
                imageColorPurple.setImageResource(R.drawable.ic_square5_purple_selected);
                imageColorEarth.setImageResource(R.drawable.ic_square6_brown);

                switchHome.setChecked(false);

                place.setColor("light_eggplan");
                DataManager.get().updatePOILocation(place);

                ((UpdatePlacesListener) getActivity()).refreshPlaces();

            }
        });

        imageColorEarth.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                imageColorMetalicBlue.setImageResource(R.drawable.ic_square1_grey);
                imageColorKhakiGreen.setImageResource(R.drawable.ic_square2_green);
                imageColorDarkBlue.setImageResource(R.drawable.ic_square3_blue);
                imageColorJade.setImageResource(R.drawable.ic_square4_green);
                imageColorPurple.setImageResource(R.drawable.ic_square5_purple);
                imageColorEarth.setImageResource(R.drawable.ic_square6_brown_selected);

                switchHome.setChecked(false);

                place.setColor("earth");
                DataManager.get().updatePOILocation(place);

                ((UpdatePlacesListener) getActivity()).refreshPlaces();
            }
        });

        // Attached only after setChecked(place.getIsHome()) above, so showing the initial state
        // triggers no writes; every later change, including programmatic ones, runs this listener.
        switchHome.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            public void onCheckedChanged(CompoundButton sender, boolean isChecked) {

                if(isChecked) {

                    // Decides between making this place home at once and asking whether to replace
                    // the existing home.
                    POILocation homePOI = DataManager.get().fetchHomePoi();

                    if (homePOI == null) {
                        imageColorMetalicBlue.setImageResource(R.drawable.ic_square1_grey);
                        imageColorKhakiGreen.setImageResource(R.drawable.ic_square2_green);
                        imageColorDarkBlue.setImageResource(R.drawable.ic_square3_blue);
                        imageColorJade.setImageResource(R.drawable.ic_square4_green);
                        imageColorPurple.setImageResource(R.drawable.ic_square5_purple);
                        imageColorEarth.setImageResource(R.drawable.ic_square6_brown);

                        // With no home yet, the place becomes home directly and takes "orange",
                        // which no swatch shows, so all swatches were redrawn as unselected.
                        place.setIsHome(true);
                        place.setColor("orange");
                        DataManager.get().updatePOILocation(place);

                    } else {
                    // Looked up by tag so that a second toggle while the replace dialog is open
                    // does not stack another dialog; nothing is persisted in this branch until the
                    // dialog answers.
                    Fragment dialogFragment = getActivity().getSupportFragmentManager().findFragmentByTag(HomeDialogTag);

                    if (dialogFragment == null) {

                        // Stays null when the box holds a default title, so HomeDialog receives a
                        // name only when the user has given one.
                        String defaultPlaceName = null;
                        String placeTitle = textViewRenamePlace.getText().toString();

                        if (!PlaceUtils.isDefaultPlaceTitle(placeTitle)) {
                            defaultPlaceName = textViewRenamePlace.getText().toString();
                        }

                        // Passes this sheet's own fragment tag along with the name.
                        HomeDialog homeDialog = HomeDialog.newInstance(
                                defaultPlaceName, getTag());
                        homeDialog.show(getActivity().getSupportFragmentManager(), HomeDialogTag);
                    }
                }
                } else if (place.getIsHome()) {
                    // Only a home place is turned back into a plain one; a switch reset after the
                    // replace dialog was canceled keeps the place as it is.
                    imageColorMetalicBlue.setImageResource(R.drawable.ic_square1_grey_selected);
                    imageColorKhakiGreen.setImageResource(R.drawable.ic_square2_green);
                    imageColorDarkBlue.setImageResource(R.drawable.ic_square3_blue);
                    imageColorJade.setImageResource(R.drawable.ic_square4_green);
                    imageColorPurple.setImageResource(R.drawable.ic_square5_purple);
                    imageColorEarth.setImageResource(R.drawable.ic_square6_brown);

                    place.setIsHome(false);
                    place.setColor("metalic_blue");
                    DataManager.get().updatePOILocation(place);
                }

                ((UpdatePlacesListener) getActivity()).refreshPlaces();
            }
        });

        // Save persists only the name; colour and home changes were already written when they were
        // made.
        addPlaceButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // An empty box or a default title stores null as the name rather than the shown
                // default text.
                if (textViewRenamePlace.getText().length() > 0 && !PlaceUtils.isDefaultPlaceTitle(textViewRenamePlace.getText().toString())) {
                    place.setName(textViewRenamePlace.getText().toString());
                } else {
                    place.setName(null);
                }

                DataManager.get().updatePOILocation(place);

                ((UpdatePlacesListener) getActivity()).refreshPlaces();
                // Dismissing here does not go through onCancel, so the refresh just above is the
                // only one on this path.
                AddPlaceBottomSheetDialog.this.dismiss();
            }
        });

        deletePlaceButton.setOnClickListener(new View.OnClickListener() {

            @Override

            public void onClick(View view) {

                // Only the id is passed; DeleteDialog loads its own copy of the place, and this
                // sheet closes straight away so that just the confirmation stays on screen.
                DeleteDialog deleteDialog = DeleteDialog.newInstance(place.getId());
                deleteDialog.show(getActivity().getSupportFragmentManager(), DeleteDialogTag);
                AddPlaceBottomSheetDialog.this.dismiss();
            }
        });
    }

    //Builds the delete dialog on the main page

    public static class DeleteDialog extends DialogFragment {

        /**
         * Both are set in onCreate, before onCreateDialog reads place and the delete button uses
         * updateListener.
         */
        private POILocation place;
        private UpdatePlacesListener updateListener;

        /**
         * Static nested class with arguments in a Bundle, so the fragment manager can rebuild it
         * and onCreate can reload the place by id.
         */
        public static DeleteDialog newInstance(long placeId) {

            Bundle args = new Bundle();
            args.putLong(PlaceIdKey, placeId);

            DeleteDialog deleteDialog = new DeleteDialog();
            deleteDialog.setArguments(args);

            return deleteDialog;
        }

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            long id = getArguments().getLong(PlaceIdKey);
            this.place = DataManager.get().getPoiLocationForId(id);

            // The host activity must implement UpdatePlacesListener, or this cast throws when the
            // dialog is created.
            updateListener = (UpdatePlacesListener) getActivity();
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

            String originalPlaceTitle = place.getName();

            String presentablePlaceTitle = PlaceUtils.getUserPresentablePlaceTitle(originalPlaceTitle);

            // The string resource holds a "%@" marker, which is replaced with the place's
            // presentable title.
            builder.setMessage(getResources().getString(R.string.alert_delete_location_message).replace("%@", presentablePlaceTitle))
                    .setPositiveButton(R.string.generic_delete, new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int id) {

                            // Deletes by id, then refreshes the host so the removed place
                            // disappears; cancel only closes the dialog and changes nothing.
                            DataManager.get().deletePOILocation(place.getId());

                            updateListener.refreshPlaces();

                            DeleteDialog.this.dismiss();
                        }
                    })
                    .setNegativeButton(R.string.generic_cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
            return builder.create();
        }

        private static final String PlaceIdKey = "placeId";
    }

    /**
     * Dismisses the fragment when the user drags the sheet fully down to the hidden state, so it
     * does not stay attached with nothing visible.
     */
    private BottomSheetBehavior.BottomSheetCallback mBottomSheetBehaviorCallback = new BottomSheetBehavior.BottomSheetCallback() {

        @Override
        public void onStateChanged(@NonNull View bottomSheet, int newState) {
            if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                AddPlaceBottomSheetDialog.this.dismiss();
            }
        }

        @Override
        public void onSlide(@NonNull View bottomSheet, float slideOffset) {}
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The support DialogFragment creates the dialog, and with it calls setupDialog, while
        // getting the layout inflater, before onCreateView; so textViewRenamePlace is already
        // bound here.
        View v = super.onCreateView(inflater, container, savedInstanceState);

        // Restores the text the user typed before recreation, replacing the upper-cased stored
        // name that setupDialog just filled in.
        if (savedInstanceState != null && savedInstanceState.getString(SavedStatePlaceNameKey) != null) {
            String savedPlaceName = savedInstanceState.getString(SavedStatePlaceNameKey);
            textViewRenamePlace.setText(savedPlaceName);
        }

        return v;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Only a non-default name is saved; a default title in the box is left for setupDialog to
        // show as the hint again.
        String placeName = textViewRenamePlace.getText().toString();
        if (!PlaceUtils.isDefaultPlaceTitle(placeName)) {
            outState.putString(SavedStatePlaceNameKey, placeName);
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // A back press or a tap outside cancels the sheet without Save, so the host is refreshed
        // here to pick up any colour or home changes already persisted.
        super.onCancel(dialog);

        ((UpdatePlacesListener) getActivity()).refreshPlaces();
    }

    @Override
    public void onReplaceHomeConfirmed() {

        // Expected non-null because the replace dialog is shown only after fetchHomePoi returned a
        // place; the old home is demoted to "metalic_blue" before this place is promoted, leaving
        // a single home.
        POILocation actualHome = DataManager.get().fetchHomePoi();
        actualHome.setIsHome(false);
        actualHome.setColor("metalic_blue");
        DataManager.get().updatePOILocation(actualHome);

        place.setIsHome(true);
        place.setColor("orange");
        DataManager.get().updatePOILocation(place);

        // The place is already marked home before the switch is set, so the flag and the switch
        // agree whatever the listener does with the call.
        switchHome.setChecked(true);
        imageColorMetalicBlue.setImageResource(R.drawable.ic_square1_grey);
        imageColorKhakiGreen.setImageResource(R.drawable.ic_square2_green);
        imageColorDarkBlue.setImageResource(R.drawable.ic_square3_blue);
        imageColorJade.setImageResource(R.drawable.ic_square4_green);
        imageColorPurple.setImageResource(R.drawable.ic_square5_purple);
        imageColorEarth.setImageResource(R.drawable.ic_square6_brown);

        ((UpdatePlacesListener) getActivity()).refreshPlaces();
    }

    /**
     * Called when the user declines replacing the home. Unchecking fires the switch listener, but
     * the place was never marked home, so nothing is persisted there.
     */
    @Override
    public void onReplaceHomeCanceled() {
        // User canceled - reset switch state
        switchHome.setChecked(false);

        ((UpdatePlacesListener) getActivity()).refreshPlaces();
    }

    /**
     * Bundle keys and fragment tags. SelectedPlaceIdArgumentsKey and DeleteDialog's PlaceIdKey
     * share the same text but are used in separate argument bundles.
     */
    private static final String SavedStatePlaceNameKey = "PlaceName";
    private static final String HomeDialogTag = "HomeDialog";
    private static final String DeleteDialogTag = "DeleteDialog";
    private static final String SelectedPlaceIdArgumentsKey = "placeId";
}
