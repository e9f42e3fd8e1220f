/*
 * Wraps a Dialog built elsewhere: setDialog stores it and onCreateDialog hands back that same
 * instance, so setDialog must be called before the fragment is shown.
 */
package com.melvaza.torqtrac.util.dialogs;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

public class ErrorDialogFragment extends DialogFragment {

    private Dialog mDialog = null;

    public void setDialog(Dialog dialog) {
        mDialog = dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return mDialog;
    }
}
