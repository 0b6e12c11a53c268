/*
 * Declares the contract for the contact-merge screen. A presenter pushes one ContactEditor through
 * setData, with its place as currentNumber of total and account icons keyed by string, and hears
 * the user's actions through the registered MergeViewListener.
 */
package com.pelviren.contactoptimizer.contactcleanapp.view;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.pelviren.contactoptimizer.merge.ContactEditor;

import java.util.HashMap;

public interface MergeView {
    
    public void setData(ContactEditor contactEditor, int currentNumber, int total, HashMap<String, Drawable> accountIcons);
    public void setListener(MergeViewListener mergeViewListener);
    interface MergeViewListener {
        public void onResetClicked();
        public void onSkipClicked();
        public void onPhotoClicked();
        public void onMergeClicked();
        public void onItemClicked(ContactEditor.ContactRow contactRow);
        /**
         * Asks the listener to fill holder with the photo for id, at the given pixel size.
         */
        public void loadPhoto(long id, ImageView holder, int width, int height);
    }

}
