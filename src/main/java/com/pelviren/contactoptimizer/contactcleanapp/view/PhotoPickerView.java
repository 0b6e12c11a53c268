/*
 * Contract for a screen that shows a ContactEditor's photos. setData supplies them, and the
 * registered PhotoPickerListener loads each thumbnail into an ImageView and hears which contact id
 * the user picked.
 */
package com.pelviren.contactoptimizer.contactcleanapp.view;

import android.widget.ImageView;

import com.pelviren.contactoptimizer.merge.ContactEditor;
import com.pelviren.contactoptimizer.contactcleanapp.controller.PhotoPickingActivity;

public interface PhotoPickerView {

    public void setPhotoListener(PhotoPickerListener photoPickerListener);
    public void setData(ContactEditor contactEditor, PhotoPickingActivity activity);

    interface PhotoPickerListener{
        public void loadPhoto(long id, ImageView holder, int width, int height);
        public void onPhotoPicked(long id);
    }

}
