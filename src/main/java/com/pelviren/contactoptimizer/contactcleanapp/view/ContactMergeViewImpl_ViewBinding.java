/*
 * Binds ContactMergeViewImpl's annotated fields to child views found by id and wires the reset,
 * merge and skip buttons to the view's handler methods. The constructor uses ButterKnife utilities
 * that throw when a required view is missing or has the wrong type, then installs debouncing click
 * listeners. unbind reverses this by nulling the target's fields and detaching the listeners.
 */
package com.pelviren.contactoptimizer.contactcleanapp.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelviren.contactoptimizer.R;

public class ContactMergeViewImpl_ViewBinding implements Unbinder {
	private ContactMergeViewImpl target;

	/**
	 * The button views are kept so unbind can still detach their listeners after the target's
	 * fields are cleared.
	 */
	private View resetButtonView;
	private View mergeButtonView;
	private View skipButtonView;

	@UiThread
	public ContactMergeViewImpl_ViewBinding(ContactMergeViewImpl target) {
		// With one argument the target is also the search root, which suits a view that binds its
		// own children.
		this(target, target);
	}

	@UiThread
	public ContactMergeViewImpl_ViewBinding(final ContactMergeViewImpl target, View source) {
		this.target = target;

		View view;
		target.mContactNames = Utils.findRequiredViewAsType(source, R.id.contacts_list, "field 'mContactNames'", CheckboxView.class);
		target.mCurrentMatchTextView = Utils.findRequiredViewAsType(source, R.id.current_match_text, "field 'mCurrentMatchTextView'", TextView.class);
		target.mFieldsView = Utils.findRequiredViewAsType(source, R.id.contactfields_list, "field 'mFieldsView'", FieldsView.class);
		target.mPhotoNameItem = Utils.findRequiredViewAsType(source, R.id.photo_name_item, "field 'mPhotoNameItem'", PhotoNameItem.class);
		// The reset layout is both a bound field and a click target, so it is looked up once, cast
		// to LinearLayout and also kept as resetButtonView.
		view = Utils.findRequiredView(source, R.id.reset_layout, "field 'mResetButton' and method 'onResetButtonClicked'");
		target.mResetButton = Utils.castView(view, R.id.reset_layout, "field 'mResetButton'", LinearLayout.class);
		resetButtonView = view;
		// ButterKnife's debouncing listener suppresses rapid repeat clicks, so a quick double tap
		// calls the handler once.
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.onResetButtonClicked();
			}
		});
		view = Utils.findRequiredView(source, R.id.merge_button_top, "method 'onMergeButtonClicked'");
		mergeButtonView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.onMergeButtonClicked();
			}
		});
		view = Utils.findRequiredView(source, R.id.skip_merge_button_top, "method 'onSkipButtonClicked'");
		skipButtonView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.onSkipButtonClicked();
			}
		});
	}

	@Override
	@CallSuper
	public void unbind() {
		ContactMergeViewImpl target = this.target;
		// A second unbind throws, because the first call set target to null.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.mContactNames = null;
		target.mCurrentMatchTextView = null;
		target.mFieldsView = null;
		target.mPhotoNameItem = null;
		target.mResetButton = null;

		resetButtonView.setOnClickListener(null);
		resetButtonView = null;
		mergeButtonView.setOnClickListener(null);
		mergeButtonView = null;
		skipButtonView.setOnClickListener(null);
		skipButtonView = null;
	}
}
