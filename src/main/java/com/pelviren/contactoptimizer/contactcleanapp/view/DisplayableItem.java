package com.pelviren.contactoptimizer.contactcleanapp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.pelviren.contactoptimizer.R;
import com.pelviren.contactoptimizer.merge.ContactEditor;

/**
 * One phone or email row: its type, its editable number or address and a delete button.
 */
public class DisplayableItem extends LinearLayout {

	@BindView(R.id.field_type)
	TextView mFieldType;

	@BindView(R.id.field_value)
	EditText mFieldValue;

	private ContactEditor.ContactRow mRow;

	private DisplayableItemListener mListener;

	public DisplayableItem(Context context) {
		super(context);
	}

	public DisplayableItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		ButterKnife.bind(this);
	}

	public void setListener(DisplayableItemListener listener) {
		mListener = listener;
	}

	public void setDataRow(ContactEditor.ContactRow row) {
		mRow = row;
		mFieldType.setText(row.getValue());
		mFieldValue.setText(row.getKey());
	}

	@OnClick(R.id.field_type)
	void typePressed() {
		mListener.onTypePressed(mRow);
	}

	/**
	 * The row keeps its old key here: the listener's editor renames every row with that key, this
	 * one included, to the edited text.
	 */
	@OnTextChanged(R.id.field_value)
	void onEdit(CharSequence text) {
		if (!mRow.getKey().equals(text.toString())) {
			mListener.onValueChanged(mRow, text.toString());
		}
	}

	@OnClick(R.id.field_delete_button)
	void delete() {
		mListener.onDelete(mRow);
	}

	public interface DisplayableItemListener {
		void onDelete(ContactEditor.ContactRow contactRow);

		void onValueChanged(ContactEditor.ContactRow contactRow, String value);

		void onTypePressed(ContactEditor.ContactRow contactRow);
	}
}
