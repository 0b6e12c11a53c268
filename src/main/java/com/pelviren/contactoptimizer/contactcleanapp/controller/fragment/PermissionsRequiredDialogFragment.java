/*
 * Shows the permissions-required message and reports each dismissal to the host activity through
 * PermissionsRequiredListener. onAttach stores the activity as the listener, so it has to run
 * before onDismiss. The confirm button's listener runs no code, so the callback comes from
 * onDismiss instead.
 */
package com.pelviren.contactoptimizer.contactcleanapp.controller.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.pelviren.contactoptimizer.R;

public class PermissionsRequiredDialogFragment extends DialogFragment {
    private PermissionsRequiredListener listener;

    public static PermissionsRequiredDialogFragment newInstance() {
        return new PermissionsRequiredDialogFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Fails at attach time with a message naming the activity, rather than with a null
        // listener later in onDismiss.
        try {
            this.listener = (PermissionsRequiredListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement PermissionsRequiredDialogListener");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.permissions_required_title)
                .setMessage(R.string.permissions_required_text)
                .setNeutralButton(R.string.permissions_required_confirm, new PermissionsConfirmListener());

        return builder.create();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The confirm button, back or an outside touch all end here, since the fragment keeps its
        // default cancelable setting.
        super.onDismiss(dialog);
        this.listener.onDismissed();
    }

    class PermissionsConfirmListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int whichButton) {
        }
    }

    public static interface PermissionsRequiredListener {
        public void onDismissed();
    }
}
