/*
 * Turns a String array from the fragment arguments into a list dialog and passes the picked string
 * to the host activity through TypeSelectedListener. newInstance packs the array, onAttach keeps
 * the activity as listener, and onCreateDialog reads the array back and wires the row clicks. A
 * cancel runs a listener with no code, so the activity hears nothing then.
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

/**
 * Presents the given items as a list and reports the one the user picks.
 */
public class SelectTypeDialogFragment extends DialogFragment {
    private TypeSelectedListener listener;

    public static SelectTypeDialogFragment newInstance(String[] items) {
        SelectTypeDialogFragment fragment = new SelectTypeDialogFragment();

        Bundle bundle = new Bundle();
        // Stored in arguments because the framework restores them when it re-creates the fragment;
        // the "items" key must match the read in onCreateDialog.
        bundle.putStringArray("items", items);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            this.listener = (TypeSelectedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must " +
                    "implement " + TypeSelectedListener.class.getName());
        }
    }

    @Override
    public
    @NonNull
    Dialog onCreateDialog(Bundle savedInstanceState) {
        final String[] items = getArguments().getStringArray("items");

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.main_merge_popuplist_title)
                .setItems(items,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int item) {
                                // item is the tapped row's position in the same array, e.g.
                                // tapping the second row of {"Phone", "Email"} reports "Email".
                                listener.onTypeSelected(items[item]);
                            }
                        });

        builder.setOnCancelListener(new TypeCancelListener());

        return builder.create();
    }

    class TypeCancelListener implements DialogInterface.OnCancelListener {
        @Override
        public void onCancel(DialogInterface dialogInterface) {
        }
    }

    public static interface TypeSelectedListener {
        public void onTypeSelected(String type);
    }
}
