/*
 * Header row that shows the editable display name, a photo placeholder and a photo count. It
 * reports photo clicks, name edits and photo requests to a PhotoNameItemListener.
 */
package com.pelviren.contactoptimizer.contactcleanapp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.pelviren.contactoptimizer.R;

public class PhotoNameItem extends LinearLayout {

	@BindView(R.id.display_name_item)
	TypeFacedEditText mDisplayName;

	@BindView(R.id.photo_item)
	ImageView mImageView;

	@BindView(R.id.photo_count_text)
	TextView mNbrPhotos;

	private PhotoNameItemListener listener;

	public PhotoNameItem(Context context) {
		super(context);
	}

	public PhotoNameItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setNameAndPhotoCount(String name, int photoCount) {
		mDisplayName.setText(name);
		// The count appears only when positive, so 3 shows "3". At 0 the label is INVISIBLE, not
		// GONE, so it keeps its space.
		if (photoCount > 0) {

			mNbrPhotos.setVisibility(VISIBLE);
			mNbrPhotos.setText(photoCount + "");
		} else {
			mNbrPhotos.setVisibility(INVISIBLE);
		}

		// The placeholder is set before the request, so the image does not keep the previous
		// group's photo while the new one loads.
		mImageView.setImageResource(R.drawable.avatar_white);

		int photoSize = getResources().getDimensionPixelSize(R.dimen.photo_size);
		// Unlike the click and text handlers, this call has no null check, so setListener must run
		// before the first setNameAndPhotoCount.
		listener.onPhotoRequested(mImageView, photoSize, photoSize);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		ButterKnife.bind(this);
		mNbrPhotos.setVisibility(INVISIBLE);
	}

	@OnClick(R.id.photo_item)
	void onImageClicked() {
		if (listener != null) {
			listener.onPhotoClicked();
		}
	}

	@OnTextChanged(R.id.display_name_item)
	void onTextChanged(CharSequence s) {
		// Text set in setNameAndPhotoCount also fires this handler, so names set in code reach
		// onNameChanged as well as typed ones.
		if (listener != null) {
			listener.onNameChanged(s.toString());
		}
	}

	public void setListener(PhotoNameItemListener listener) {
		this.listener = listener;
	}

	public interface PhotoNameItemListener {
		void onPhotoClicked();
		void onPhotoRequested(ImageView view, int width, int height);
		void onNameChanged(String name);
	}
}
