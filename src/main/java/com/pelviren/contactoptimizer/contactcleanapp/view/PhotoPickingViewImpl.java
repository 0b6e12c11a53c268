/*
 * Shows the photos of a ContactEditor as a grid of square thumbnails and reports the tapped one.
 * setData builds a PhotoAdapter over getPhotos and sets the column width to the thumbnail size.
 * The adapter shows a placeholder in each cell and asks the photo listener to load the real image,
 * and a tap passes that row's contact id to onPhotoPicked. setPhotoListener has to be called
 * before the grid draws or is tapped, because both paths call the listener without a null check.
 */
package com.pelviren.contactoptimizer.contactcleanapp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.pelviren.contactoptimizer.R;
import com.pelviren.contactoptimizer.merge.ContactEditor;
import com.pelviren.contactoptimizer.contactcleanapp.controller.PhotoPickingActivity;

import java.util.List;

public class PhotoPickingViewImpl extends GridView implements
		PhotoPickerView {

    private PhotoPickerListener photoListener;

    private static final String logTag = PhotoPickingViewImpl.class.getSimpleName();

    private PhotoPickingActivity activity;

	public PhotoPickingViewImpl(Context context) {
		super(context);
	}

	public PhotoPickingViewImpl(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PhotoPickingViewImpl(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Adapter over the photo rows, where each cell is one ImageView that is image_view_size on
	 * both sides.
	 */
	private class PhotoAdapter extends BaseAdapter {

		private Context context;
		private List<ContactEditor.ContactRow> photos;

		public PhotoAdapter(Context c, List<ContactEditor.ContactRow> photos) {
			context = c;
			this.photos = photos;
		}

		public int getCount() {
			return photos.size();
		}

		public Object getItem(int position) {
			return photos.get(position);
		}

		public long getItemId(int position) {
			return 0;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int size = getResources().getDimensionPixelSize(R.dimen.image_view_size);
			ImageView imageView = null;
			// A recycled cell is reused as it stands, so the layout params and CENTER_CROP are set
			// only on new cells.
			if (convertView == null) {
				imageView = new ImageView(context);
				imageView.setLayoutParams(new AbsListView.LayoutParams(size, size));
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			} else {
				imageView = (ImageView) convertView;
			}

			ContactEditor.ContactRow photoRow = photos.get(position);
			// Placeholder avatar until the listener has loaded the real photo
			imageView.setImageResource(R.drawable.avatar_white);
            // Passes the same size for width and height, matching the square cell.
            photoListener.loadPhoto(photoRow.getContactId(), imageView, size, size);
			return imageView;
		}
	}

	@Override
	public void setData(ContactEditor contactEditor, PhotoPickingActivity activity) {
        this.activity = activity;
		final PhotoAdapter adapter = new PhotoAdapter(getContext(), contactEditor.getPhotos());
		setAdapter(adapter);
		setColumnWidth(getResources().getDimensionPixelSize(R.dimen.image_view_size));
		setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Reads the row from the adapter by position; the id argument is not used here.
				ContactEditor.ContactRow photoRow = (ContactEditor.ContactRow) adapter.getItem(position);
                long contactId = photoRow.getContactId();
                Log.d(logTag, "photo for id = " + contactId + " was picked");
                photoListener.onPhotoPicked(contactId);
			}
		});
	}

    @Override
    public void setPhotoListener(PhotoPickerListener photoListener) {
        this.photoListener = photoListener;
    }
}
