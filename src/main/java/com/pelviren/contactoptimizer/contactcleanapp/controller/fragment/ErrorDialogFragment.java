/*
 * Shows a fixed error alert built from the cleanup error title and message strings, with one OK
 * button; it takes no arguments and reports nothing back to the host activity.
 */
package com.pelviren.contactoptimizer.contactcleanapp.controller.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;

import com.pelviren.contactoptimizer.R;

public class ErrorDialogFragment extends DialogFragment {
    /**
     * Public no-argument constructor, which the fragment manager needs to re-create the fragment
     * after a configuration change.
     */
    public ErrorDialogFragment() {
    }

    @Override
    public
    @NonNull
    Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.main_cleanup_error_title)
                .setMessage(R.string.main_cleanup_error_message)
                .setNeutralButton(android.R.string.ok, new ErrorOkListener())
                .create();
    }

    class ErrorOkListener implements DialogInterface.OnClickListener {
        ErrorOkListener() {
        }

        @Override
        public void onClick(DialogInterface dialogInterface, int which) {
        }
    }
}
