/*
 * Shows the app terms and reports the user's answer to the host activity: OK calls onTermsAccepted
 * and Cancel calls onTermsDeclined. The host must implement TermsDialogListener, which onAttach
 * casts and stores before the dialog is created and clicked.
 */
package com.pelviren.contactoptimizer.contactcleanapp.controller.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;

import com.pelviren.contactoptimizer.R;

public class TermsDialogFragment extends DialogFragment {
    /**
     * Host activity as callback target, assigned in onAttach; both click listeners read it.
     */
    private TermsDialogListener listener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Casting here makes a host without the interface crash at attach, not at the first
            // button click.
            this.listener = (TermsDialogListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement PermissionsRequiredDialogListener");
        }
    }

    @Override
    public
    @NonNull
    Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // setCancelable(false) makes the user answer explicitly instead of dismissing the terms.
        // The fragment's own flag is set too, since it overrides the builder's.
        setCancelable(false);
        builder.setTitle(R.string.app_terms_title)
                .setMessage(R.string.app_terms_message)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new AcceptClickListener())
                .setNegativeButton(android.R.string.cancel, new DeclineClickListener());

        return builder.create();
    }

    class AcceptClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // The button click also closes the dialog through AlertDialog's default handling, so
            // no dismiss call is needed.
            listener.onTermsAccepted();
        }
    }

    class DeclineClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Runs on the Cancel button only; the activity decides what declining means.
            listener.onTermsDeclined();
        }
    }

    public static interface TermsDialogListener {
        /**
         * If user accepted the app terms.
         */
        public void onTermsAccepted();

        /**
         * If user declined the app terms.
         */
        public void onTermsDeclined();
    }
}
