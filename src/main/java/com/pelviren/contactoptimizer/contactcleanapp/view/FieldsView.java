/*
 * Builds the editable field list for a ContactEditor. Each populate call drops the old rows and
 * inflates one DisplayableItem per phone, then one per email, followed by a blank spacer. Delete
 * and value edits go straight back to the editor by row index. A press on a row's type label goes
 * to the FieldsListener instead.
 */
package com.pelviren.contactoptimizer.contactcleanapp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.pelviren.contactoptimizer.R;
import com.pelviren.contactoptimizer.merge.ContactEditor;

public class FieldsView extends LinearLayout {

	private static final String TAG = FieldsView.class.getSimpleName();

	private FieldsListener listener;

	public FieldsView(Context context) {
		super(context);
	}

	public FieldsView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The whole list is rebuilt, not patched, on every call. Each row's listener captures the
	 * editor passed in here.
	 */
	public void populate(final ContactEditor contactGroupEditor) {

		removeAllViews();
		DisplayableItem item;
		LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		for (final ContactEditor.ContactRow row : contactGroupEditor.getPhones()) {

			item = (DisplayableItem) li.inflate(R.layout.contactfield_item, this, false);
			item.setListener(new DisplayableItem.DisplayableItemListener() {
				@Override
				public void onDelete(ContactEditor.ContactRow contactRow) {
					// Phones and emails have separate index spaces, so a phone row's index is
					// passed only to the phone methods.
					contactGroupEditor.deletePhone(contactRow.getIndex());
				}

				@Override
				public void onValueChanged(ContactEditor.ContactRow contactRow, String value) {
					contactGroupEditor.updatePhoneNumber(contactRow.getIndex(), value);
				}

				@Override
				public void onTypePressed(ContactEditor.ContactRow contactRow) {
					// The FieldsListener must be set before any type label is pressed;
					// ContactMergeViewImpl sets it in onFinishInflate.
					listener.onFieldChanged(contactRow);
				}
			});
			item.setDataRow(row);
			addView(item);
		}

		for (final ContactEditor.ContactRow emailRow : contactGroupEditor.getEmails()) {
			item = (DisplayableItem) li.inflate(R.layout.contactfield_item, this, false);
			item.setListener(new DisplayableItem.DisplayableItemListener() {
				@Override
				public void onDelete(ContactEditor.ContactRow contactRow) {
					contactGroupEditor.deleteEmail(contactRow.getIndex());

				}

				@Override
				public void onValueChanged(ContactEditor.ContactRow contactRow, String value) {
					contactGroupEditor.updateEmail(contactRow.getIndex(), value);
				}

				@Override
				public void onTypePressed(ContactEditor.ContactRow contactRow) {
					listener.onFieldChanged(contactRow);
				}
			});
			item.setDataRow(emailRow);
			addView(item);
		}

		// final padding item
		LinearLayout ll = new LinearLayout(getContext());
		// getDimension gives pixels as a float, and the cast truncates, so 24.75 px becomes a 24
		// px spacer.
		int paddingHeight = (int) getContext().getResources().getDimension(R.dimen.medium_padding);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, paddingHeight);
		ll.setLayoutParams(lp);
		addView(ll);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	}

	public void setListener(FieldsListener listener) {
		this.listener = listener;
	}

	public interface FieldsListener {
		void onFieldChanged(ContactEditor.ContactRow contactRow);
	}
}
