package com.pelviren.contactoptimizer.contactcleanapp.presenter;

import com.pelviren.contactoptimizer.contactcleanapp.controller.PhotoPickingActivity;
import com.pelviren.contactoptimizer.contactcleanapp.view.PhotoPickerView;
import com.pelviren.contactoptimizer.merge.MergeRepository;

/**
 * The photo grid's presenter: the photos of DataHolder's current group.
 */
public interface PhotoPickerContract {

    /**
     * Receives the contact id whose photo was tapped.
     */
    interface PhotoSelectListener {
        void onPhotoSelected(long photoId);
    }

    void attachView(PhotoPickerView view, PhotoPickingActivity activity);

    void setRepository(MergeRepository repository);

    void setSelectionListener(PhotoSelectListener listener);
}
