/*
 * Displays one group of duplicate contacts for review and passes user actions to a
 * MergeViewListener presenter. setData binds a ContactEditor, registers this view as its change
 * listener, and fills the match counter, the contact checkboxes, the name and photo header, and
 * the field list. Checkbox toggles and name edits go back into the editor. The editor's change
 * callbacks redraw parts of the view and reveal the reset button. Photo clicks, field type
 * presses, skip, merge and reset go to the presenter. The handlers use presenter and contactEditor
 * without null checks, so setListener and setData must come first.
 */
package com.pelviren.contactoptimizer.contactcleanapp.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.pelviren.contactoptimizer.R;
import com.pelviren.contactoptimizer.merge.AggregatedContact;
import com.pelviren.contactoptimizer.merge.ContactEditor;

import java.io.File;
import java.util.HashMap;

public class ContactMergeViewImpl extends RelativeLayout implements ContactEditor.ChangeListener, CheckboxView.CheckboxViewListener, FieldsView.FieldsListener,
	PhotoNameItem.PhotoNameItemListener, MergeView {

	private static final String TAG = ContactMergeViewImpl.class.getSimpleName();

	@BindView(R.id.contacts_list)
	CheckboxView mContactNames;

	@BindView(R.id.current_match_text)
	TextView mCurrentMatchTextView;

	@BindView(R.id.contactfields_list)
	FieldsView mFieldsView;

	@BindView(R.id.photo_name_item)
	PhotoNameItem mPhotoNameItem;

	@BindView(R.id.reset_layout)
    LinearLayout mResetButton;

	/**
	 * Editor for the group currently shown; each setData call replaces it.
	 */
	private ContactEditor contactEditor;

	private MergeViewListener presenter;

	public ContactMergeViewImpl(Context context) {
		super(context);
	}

	public ContactMergeViewImpl(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ContactMergeViewImpl(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	private void updateMatchText(int currentMatch, int totalMatches) {
		// Shows the position as plain text, so match 2 of 7 becomes "2/7".
		mCurrentMatchTextView.setText(currentMatch + "/" + totalMatches);
	}

	private void updateFields(ContactEditor contactEditor) {
		mFieldsView.populate(contactEditor);
	}

	private void updateContactNames(ContactEditor contactEditor, HashMap<String, Drawable> contactIconsMap) {
		mContactNames.setContacts(contactEditor.getOriginalContacts(), contactIconsMap);
	}

	@Override
	public void onPhotoClicked() {
		presenter.onPhotoClicked();
	}

	/**
	 * Reached from PhotoNameItem.setNameAndPhotoCount and reads contactEditor, so setData must
	 * assign the session before that call.
	 */
	@Override
	public void onPhotoRequested(ImageView view, int width, int height) {
		long photoId = contactEditor.getPhotoId();
		Log.d(TAG, "request photo for selected id = " + photoId);
		presenter.loadPhoto(photoId, view, width, height);

	}

	@Override
	public void onContactToggled(final AggregatedContact contact, boolean isChecked) {

		// Only the editor is updated here; this method redraws nothing itself.
		if (isChecked) {
			contactEditor.selectContact(contact);
		} else {
			contactEditor.deselectContact(contact);
		}
	}

	@Override
	public void onFieldChanged(ContactEditor.ContactRow contactRow) {
		presenter.onItemClicked(contactRow);
	}

	@Override
	public void setListener(MergeView.MergeViewListener listener) {
		presenter = listener;
	}

	@Override
	public void onNameChanged(String name) {
		contactEditor.setNameInput(name);
	}

	/**
	 * Field edits redraw only the field list. Selection changes also refresh the name and photo
	 * header.
	 */
	@Override
	public void onDataChanged() {
		Log.d(TAG, "dataChanged");
		updateFields(contactEditor);
		mResetButton.setVisibility(VISIBLE);

	}

	@Override
	public void onSelectionChanged() {
		Log.d(TAG, "selectionChanged");
		updateFields(contactEditor);
		mPhotoNameItem.setNameAndPhotoCount(contactEditor.getDisplayName(), contactEditor.getPhotoCount());
		mResetButton.setVisibility(VISIBLE);
	}

	@Override
	public void onPhotoChanged() {
		Log.d(TAG, "photoChanged");
		mPhotoNameItem.setNameAndPhotoCount(contactEditor.getDisplayName(), contactEditor.getPhotoCount());
		mResetButton.setVisibility(VISIBLE);
	}

	@Override
	public void onDetailsChanged() {
		Log.d(TAG, "onFieldEdited");
		mResetButton.setVisibility(VISIBLE);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		ButterKnife.bind(this);
		// The reset button starts hidden and becomes visible after any editor change callback.
		// Pressing it hides it again.
		mResetButton.setVisibility(INVISIBLE);
		// Child listeners can be attached only after ButterKnife.bind has assigned these fields.
		mFieldsView.setListener(this);
		mContactNames.setCheckboxViewListener(this);
		mPhotoNameItem.setListener(this);
	}

	@OnClick(R.id.skip_merge_button_top)
	void onSkipButtonClicked() {
		presenter.onSkipClicked();
	}

	@OnClick(R.id.merge_button_top)
	void onMergeButtonClicked() {

        // Merging needs at least two selected contacts. With 0 or 1 selected, a toast is shown and
        // the presenter is not called.
        if (contactEditor.getSelectedContacts().size() < 2) {
            Toast.makeText(getContext(), "Too few contacts selected", Toast.LENGTH_SHORT).show();
        } else {
            presenter.onMergeClicked();
        }
	}

	@OnClick(R.id.reset_layout)
	void onResetButtonClicked() {
        File tempFile = new File(getContext().getCacheDir(), "temp.png");
        tempFile.delete();
		presenter.onResetClicked();
        mResetButton.setVisibility(INVISIBLE);
	}

	@Override
	public void setData(ContactEditor contactGroupEditor, int currentMatch, int totalMatches, HashMap<String, Drawable> contactIconsMap) {

		// All listeners on the previous editor are cleared, so this view stops receiving callbacks
		// for the group it no longer shows.
		if (contactEditor != null) {
			contactEditor.clearListeners();
		}
		contactEditor = contactGroupEditor;
		contactEditor.addListener(this);

		updateMatchText(currentMatch, totalMatches);
		updateContactNames(contactEditor, contactIconsMap);
		// This call requests the photo through onPhotoRequested, which reads contactEditor, so the
		// assignment above must come first.
		mPhotoNameItem.setNameAndPhotoCount(contactEditor.getDisplayName(), contactEditor.getPhotoCount());
		updateFields(contactEditor);
	}
}
