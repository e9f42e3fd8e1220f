/*
 * Asks the user to confirm replacing the home place with a named place, and reports the answer to
 * another fragment. The place name and the tag of the listener fragment are kept in the arguments
 * bundle, so both survive when the dialog is recreated. When a button is clicked, the listener is
 * found by tag in the activity's fragment manager, told whether the user confirmed or canceled,
 * and then the dialog closes.
 */
package com.melvaza.torqtrac.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;

import com.melvaza.torqtrac.R;
import com.melvaza.torqtrac.util.PlaceUtils;

public class HomeDialog extends DialogFragment {

    /**
     * Bundle keys that newInstance writes and the getters read back; the write and the read must
     * use the same key.
     */
    private static final String PlaceName = "placeName";
    private static final String HomeDialogListenerFragmentTag = "listener";

    public interface HomeDialogListener {

        void onReplaceHomeConfirmed();

        void onReplaceHomeCanceled();
    }

    public static HomeDialog newInstance(String placeName, String homeDialogListenerFragmentTag) {
        Bundle args = new Bundle();
        args.putString(PlaceName, placeName);
        args.putString(HomeDialogListenerFragmentTag, homeDialogListenerFragmentTag);

        HomeDialog homeDialog = new HomeDialog();
        homeDialog.setArguments(args);
        return homeDialog;
    }

    public String getPlaceName() {
        return getArguments().getString(PlaceName);
    }

    public HomeDialogListener getHomeDialogListener() {
        // The listener is looked up on every call rather than kept in a field, so a listener
        // fragment recreated under the same tag is still found. Returns null when no fragment has
        // the tag or the fragment does not implement the interface, because instanceof is false
        // for null.
        String homeDialogListenerFragmentTag = getArguments().getString(HomeDialogListenerFragmentTag);
        Fragment frag = getActivity().getSupportFragmentManager().findFragmentByTag(homeDialogListenerFragmentTag);

        HomeDialogListener homeDialogListener = null;
        if (frag instanceof  HomeDialogListener) {
            homeDialogListener = (HomeDialogListener) frag;
        }
        return homeDialogListener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        String originalPlaceTitle = getPlaceName();
        String presentablePlaceTitle = PlaceUtils.getUserPresentablePlaceTitle(originalPlaceTitle);
        // Every "%@" in the localized message is replaced by the presentable title of the place.
        builder.setMessage(getResources().getString(R.string.alert_replace_home_message).replace("%@",presentablePlaceTitle))
                .setPositiveButton(R.string.generic_replace, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Each button notifies the listener only when one is found, and dismisses
                        // the dialog in both cases.
                        HomeDialogListener listener = getHomeDialogListener();
                        if (listener != null) {
                            listener.onReplaceHomeConfirmed();
                        }
                        dialog.dismiss();
                    }

                })
                .setNegativeButton(R.string.generic_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        HomeDialogListener listener = getHomeDialogListener();
                        if (listener != null) {
                            listener.onReplaceHomeCanceled();
                        }
                        dialog.dismiss();
                    }
                });
        return builder.create();
    }

}
