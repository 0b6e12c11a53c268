/*
 * Lets the user pick a contact photo and returns the chosen photo id to the caller as the activity
 * result, or RESULT_CANCELED when skip is tapped. Picking is delegated to a PhotoPickerContract
 * presenter, kept across recreation in ObjectRegistry under this class. The presenter is stored in
 * onSaveInstanceState, reused in onCreate, and removed only when the activity is finishing.
 */
package com.pelviren.contactoptimizer.contactcleanapp.controller;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.pelviren.contactoptimizer.R;
import com.pelviren.contactoptimizer.contactcleanapp.presenter.ObjectRegistry;
import com.pelviren.contactoptimizer.contactcleanapp.presenter.PhotoPickerContract;
import com.pelviren.contactoptimizer.contactcleanapp.presenter.PhotoPickerPresenter;
import com.pelviren.contactoptimizer.contactcleanapp.view.PhotoPickerView;
import com.pelviren.contactoptimizer.merge.MergeFactory;

public class PhotoPickingActivity extends BaseActivity implements PhotoPickerContract.PhotoSelectListener {
    private static final String TAG = PhotoPickingActivity.class.getSimpleName();

    public static final String EXTRA_CONTACT_PHOTO_SELECTED = "CONTACT_PHOTO_SELECTED";

    @BindView(R.id.gridview) PhotoPickerView mPhotoPickingView;

    private PhotoPickerContract presenter;

    @OnClick(R.id.skip_layout) void onCancelledClicked() {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photopicking);
        ButterKnife.bind(this);


        // A presenter left by a previous instance is reused; otherwise a new one is made. Either
        // way the view, repository and listener are attached again, because earlier ones belonged
        // to the destroyed instance.
        presenter = (PhotoPickerContract) ObjectRegistry.getInstance().get(PhotoPickingActivity.class);
        if (presenter == null) {
            presenter = new PhotoPickerPresenter();
        }
        presenter.attachView(mPhotoPickingView, this);
        presenter.setRepository(MergeFactory.createService(this));
        presenter.setSelectionListener(this);
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        // Detaching drops the presenter's references to this activity and its view before the
        // presenter may be handed to the next instance.
        presenter.attachView(null, null);

        if (isFinishing()) {
            ObjectRegistry.getInstance().remove(PhotoPickingActivity.class);
        }
    }

    @Override protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        ObjectRegistry.getInstance().put(PhotoPickingActivity.class, presenter);
    }

    @Override public void onPhotoSelected(long photoId) {
        Log.d(TAG, "returning result, photo with owner id = " + photoId);

        Intent returnIntent = new Intent();
        // The caller reads the id as a long extra under EXTRA_CONTACT_PHOTO_SELECTED.
        returnIntent.putExtra(EXTRA_CONTACT_PHOTO_SELECTED, photoId);

        setResult(RESULT_OK, returnIntent);
        finish();
    }
}
