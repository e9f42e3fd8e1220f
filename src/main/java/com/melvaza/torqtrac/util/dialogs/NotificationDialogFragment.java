/*
 * Builds a two-button alert whose message and button labels are read from static fields on
 * Utilities when the dialog is created, so those fields must be set before the fragment is shown.
 * The positive button dismisses the dialog and starts MainActivity from the context held in
 * Utilities.dialogContext. The negative button finishes the activity held in
 * StartActivity.startAct.
 */
package com.melvaza.torqtrac.util.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.melvaza.torqtrac.MainActivity;
import com.melvaza.torqtrac.StartActivity;
import com.melvaza.torqtrac.util.Utilities;

public class NotificationDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());




        builder.setMessage(Utilities.dialogMessage)
                .setPositiveButton(Utilities.dialogPositiveButton, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        NotificationDialogFragment.this.dismiss();
                        // The intent is built from the shared Utilities.dialogContext, not from
                        // this fragment's activity.
                        Intent in = new Intent(Utilities.dialogContext, MainActivity.class);
                        startActivity(in);
                    }
                })
                .setNegativeButton(Utilities.dialogNegativeButton, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        StartActivity.startAct.finish();

                    }
                });
        return builder.create();
    }
}
