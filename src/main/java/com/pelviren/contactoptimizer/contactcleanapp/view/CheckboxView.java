/*
 * Builds, for each contact of a group, a row holding a checkbox with the contact's first name,
 * followed by the icons of those of its account types found in the given map. Every box starts
 * ticked, and later toggles are reported to the listener with the contact and its new state.
 * setContacts rebuilds every row on each call.
 */
package com.pelviren.contactoptimizer.contactcleanapp.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pelviren.contactoptimizer.R;
import com.pelviren.contactoptimizer.merge.AggregatedContact;

import java.util.HashMap;
import java.util.List;

/**
 * The contacts of a group, one ticked row each with the icons of its accounts. Ticking or
 * unticking a row is reported to the listener.
 */
public class CheckboxView extends LinearLayout {

	/**
	 * Must be set before the user toggles a box, since the change handler calls it unchecked.
	 */
	private CheckboxViewListener mListener;

	public CheckboxView(Context context) {
		super(context);
	}

	public CheckboxView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setContacts(List<AggregatedContact> contacts, HashMap<String, Drawable> accountIcons) {
		// Clears the old rows first, so calling this again replaces the rows rather than adding to
		// them.
		removeAllViews();
		// Icons are square, twice the medium padding. For example, a padding of 8 px gives 16 by
		// 16 px icons.
		int iconSize = getResources().getDimensionPixelSize(R.dimen.medium_padding) * 2;
		for (final AggregatedContact contact : contacts) {
			LinearLayout row = new LinearLayout(getContext());
			CheckBox checkBox = new CheckBox(getContext());
			// A contact with no names gets a blank label, not an exception.
			checkBox.setText(contact.getNames().isEmpty() ? "" : contact.getNames().get(0));
			// Ticked before the change listener is attached, so this initial tick is not reported.
			checkBox.setChecked(true);
			checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					mListener.onContactToggled(contact, isChecked);
				}
			});
			row.addView(checkBox);
			for (String accountType : contact.getAccountTypes()) {
				// Account types missing from the map get no icon. Two accounts with one icon
				// between them show one image.
				Drawable icon = accountIcons.get(accountType);
				if (icon != null) {
					ImageView iconView = new ImageView(getContext());
					iconView.setImageDrawable(icon);
					row.addView(iconView, new LayoutParams(iconSize, iconSize));
				}
			}
			addView(row);
		}
	}

	public void setCheckboxViewListener(CheckboxViewListener listener) {
		mListener = listener;
	}

	public interface CheckboxViewListener {
		void onContactToggled(AggregatedContact contact, boolean isChecked);
	}
}
