/*
 * Presenter for the photo grid of DataHolder's current group. attachView registers this as the
 * view's tap listener and hands over the group. The view then calls loadPhoto for each cell
 * through the repository, and a tap is forwarded as a contact id to the selection listener.
 */
package com.pelviren.contactoptimizer.contactcleanapp.presenter;

import android.widget.ImageView;

import com.pelviren.contactoptimizer.contactcleanapp.controller.PhotoPickingActivity;
import com.pelviren.contactoptimizer.contactcleanapp.data.DataHolder;
import com.pelviren.contactoptimizer.contactcleanapp.view.PhotoPickerView;
import com.pelviren.contactoptimizer.merge.ContactEditor;
import com.pelviren.contactoptimizer.merge.MergeRepository;

/**
 * Fills the grid with the current group's photos; a tap returns that photo's contact id.
 */
public class PhotoPickerPresenter implements PhotoPickerContract, PhotoPickerView.PhotoPickerListener {

    private MergeRepository repository;
    private PhotoSelectListener listener;

    private ContactEditor currentGroup() {
        return DataHolder.get().getCurrentMatch();
    }

    @Override
    public void attachView(PhotoPickerView view, PhotoPickingActivity activity) {
        // A null view is ignored, so nothing is bound and no data is set.
        if (view != null) {
            // The listener is registered before setData, so taps on cells built by setData already
            // reach this presenter.
            view.setPhotoListener(this);
            view.setData(currentGroup(), activity);
        }
    }

    @Override
    public void setRepository(MergeRepository repository) {
        this.repository = repository;
    }

    @Override
    public void setSelectionListener(PhotoSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public void loadPhoto(long id, ImageView holder, int width, int height) {
        // setRepository must have been called first. The uri comes from the current group for the
        // given contact id.
        repository.loadThumbnail(currentGroup().getPhotoUri(id), holder, width, height);
    }

    @Override
    public void onPhotoPicked(long id) {
        // The selection listener must be set before a tap, as it is called without a check.
        listener.onPhotoSelected(id);
    }
}
