/*
 * Connects a DisplayableItem's type label, value editor and delete button to its handlers.
 * Clicking the type calls typePressed, each text change in the value field calls onEdit, and
 * clicking delete calls delete. unbind clears the two bound fields, removes the click listeners
 * and the text watcher, and throws if called twice.
 */
package com.pelviren.contactoptimizer.contactcleanapp.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelviren.contactoptimizer.R;

public class DisplayableItem_ViewBinding implements Unbinder {
	private DisplayableItem target;

	private View fieldTypeView;
	private View fieldValueView;
	private View deleteButtonView;
	/**
	 * The watcher instance is kept so unbind can remove exactly this one from the value field.
	 */
	private TextWatcher fieldValueTextWatcher;

	@UiThread
	public DisplayableItem_ViewBinding(DisplayableItem target) {
		this(target, target);
	}

	@UiThread
	public DisplayableItem_ViewBinding(final DisplayableItem target, View source) {
		this.target = target;

		View view;
		view = Utils.findRequiredView(source, R.id.field_type, "field 'mFieldType' and method 'typePressed'");
		target.mFieldType = Utils.castView(view, R.id.field_type, "field 'mFieldType'", TextView.class);
		fieldTypeView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.typePressed();
			}
		});
		// The field is cast to EditText, but the watcher is added through TextView, where
		// addTextChangedListener is declared.
		view = Utils.findRequiredView(source, R.id.field_value, "field 'mFieldValue' and method 'onEdit'");
		target.mFieldValue = Utils.castView(view, R.id.field_value, "field 'mFieldValue'", EditText.class);
		fieldValueView = view;
		// Only onTextChanged is forwarded. onEdit therefore gets the whole current text on every
		// change, including text set in code.
		fieldValueTextWatcher = new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
				target.onEdit(p0);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		};
		((TextView) view).addTextChangedListener(fieldValueTextWatcher);
		view = Utils.findRequiredView(source, R.id.field_delete_button, "method 'delete'");
		deleteButtonView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.delete();
			}
		});
	}

	@Override
	@CallSuper
	public void unbind() {
		DisplayableItem target = this.target;
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.mFieldType = null;
		target.mFieldValue = null;

		fieldTypeView.setOnClickListener(null);
		fieldTypeView = null;
		((TextView) fieldValueView).removeTextChangedListener(fieldValueTextWatcher);
		fieldValueTextWatcher = null;
		fieldValueView = null;
		deleteButtonView.setOnClickListener(null);
		deleteButtonView = null;
	}
}
