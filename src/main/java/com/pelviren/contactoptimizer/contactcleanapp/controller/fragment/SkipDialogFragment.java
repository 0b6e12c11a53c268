/*
 * Asks the user to confirm a skip and forwards the answer to the host activity: OK calls
 * onSkipConfirmed, Cancel calls onSkipCancelled. onAttach casts the activity to SkipDialogListener
 * and keeps it, so the host must implement that interface and attach must come before any click.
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

public class SkipDialogFragment extends DialogFragment {
    /**
     * Set in onAttach and read by both button listeners when clicked.
     */
    private SkipDialogListener listener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A failed cast is rethrown with the activity's description so the crash names the
            // host that lacks the interface.
            this.listener = (SkipDialogListener) activity;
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
        // setCancelable(false) blocks back and outside touches, leaving OK or Cancel as the only
        // ways out. The fragment's own flag is set too, since it overrides the builder's.
        setCancelable(false);
        builder.setTitle(R.string.skip_dialog_title)
                .setMessage(R.string.skip_dialog_message)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new PositiveClickListener())
                .setNegativeButton(android.R.string.cancel, new NegativeClickListener());

        return builder.create();
    }

    class PositiveClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // AlertDialog also dismisses itself after this button click, so the activity does not
            // have to close it.
            listener.onSkipConfirmed();
        }
    }

    class NegativeClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Cancel is a button here, not a dialog cancel, so no OnCancelListener is involved.
            listener.onSkipCancelled();
        }
    }

    public static interface SkipDialogListener {
        /**
         * If user confirmed skipping.
         */
        public void onSkipConfirmed();

        /**
         * If user cancelled skipping.
         */
        public void onSkipCancelled();
    }
}
