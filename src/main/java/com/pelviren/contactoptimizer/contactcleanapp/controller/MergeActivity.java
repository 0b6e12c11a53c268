/*
 * Hosts the contact merge screen, where a MergePresenter drives a MergeView and calls back through
 * the navigator methods here. The presenter outlives rotation: onSaveInstanceState puts it in
 * ObjectRegistry under this class, onCreate takes it back or makes a new one and reattaches view,
 * repository and navigator, and onDestroy removes it only when the activity is finishing. The
 * navigator callbacks open a label chooser for a phone or email row, a blocking progress dialog
 * during a merge, a skip prompt, and two photo routes: taking a photo from another contact through
 * PhotoPickingActivity, or picking a gallery image that UCrop then crops. onNoMatches returns
 * RESULT_OK to the caller.
 */
package com.pelviren.contactoptimizer.contactcleanapp.controller;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import com.pelviren.contactoptimizer.R;
import com.pelviren.contactoptimizer.avatar.AccountResources;
import com.pelviren.contactoptimizer.contactcleanapp.controller.fragment.SelectTypeDialogFragment;
import com.pelviren.contactoptimizer.contactcleanapp.controller.fragment.SkipDialogFragment;
import com.pelviren.contactoptimizer.contactcleanapp.presenter.MergeContract;
import com.pelviren.contactoptimizer.contactcleanapp.presenter.MergePresenter;
import com.pelviren.contactoptimizer.contactcleanapp.presenter.ObjectRegistry;
import com.pelviren.contactoptimizer.contactcleanapp.view.MergeView;
import com.pelviren.contactoptimizer.merge.ContactEditor;
import com.pelviren.contactoptimizer.merge.MergeFactory;
import com.pelviren.contactoptimizer.merge.MergeRepository;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.util.Collection;

/**
 * Activity for merging contacts.
 */
public class MergeActivity extends BaseActivity implements MergeContract.MergeNavigator, SelectTypeDialogFragment.TypeSelectedListener, SkipDialogFragment.SkipDialogListener {
    /**
     * Request codes for the two photo routes must differ from each other and from
     * UCrop.REQUEST_CROP, since one onActivityResult handles all three.
     */
    private static final int REQUEST_PHOTO_PICKING = 1;
    private static final String LOG_TAG = MergeActivity.class.getSimpleName();
    /** Currently active presenter, registered in ObjectRegistry. */
    private MergeContract mergePresenter;
    /** Current contact ContactRow. */
    private ContactEditor.ContactRow mCurrentItem;
    /** Progress indicator during processing. */
    private ProgressDialog mProgressDialog;
    private static final int REQUEST_IMAGE_PICK = 2;

    /**
     * Dismisses progress dialog, if present.
     */
    private void dismissProgressDialog() {
        // Safe to call more than once; nulling the field makes later calls do nothing.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    /**
     * Builds a gallery chooser; the extra crop keys are not part of the ACTION_GET_CONTENT
     * contract, so a picker may ignore them, and the real crop is done by UCrop in
     * onActivityResult.
     */
    private Intent createImagePickerIntent() {
        final Intent intent = new Intent();
        intent.setAction(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.putExtra("scale", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", AccountResources.AVATAR_SIZE);
        intent.putExtra("outputY", AccountResources.AVATAR_SIZE);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
        intent.putExtra("return-data", true);
        return Intent.createChooser(intent, "Select image");
    }

    @Override
    public void onNoMatches() {
        // RESULT_OK sends MainActivity down its finished path, where the merged count decides
        // which screen follows.
        setResult(Activity.RESULT_OK);
        finish();
    }

    @Override
    public void onDetailChosen(final ContactEditor.ContactRow detail) {
        // The row is kept so onTypeSelected can update it when the label dialog returns; it is not
        // saved across recreation, so a dialog answer after a rotation finds it null and is
        // dropped.
        mCurrentItem = detail;
        final MergeRepository repo = MergeFactory.createService(this);

        final Collection<String> types;

        // Only email and phone rows have label lists; any other row type is a programming error
        // and throws.
        if (detail.getType() == ContactEditor.RowType.EMAIL) {
            types = repo.getEmailTypes();
        } else if (detail.getType() == ContactEditor.RowType.PHONE) {
            types = repo.getPhoneTypes();
        } else {
            throw new IllegalArgumentException("No such item mimetype: " + detail.getType());
        }

        final String[] typeArray = types.toArray(new String[types.size()]);
        SelectTypeDialogFragment.newInstance(typeArray).show(getSupportFragmentManager(), "dialog");
    }

    @Override
    public void onTypeSelected(final String type) {
        // Null when no row was chosen in this activity instance, for example after recreation; the
        // choice is then ignored.
        if (mCurrentItem != null) {
            // The chosen label is written into the row, which is then passed back to the presenter
            // to apply.
            mCurrentItem.setValue(type);
            mergePresenter.chooseDetail(mCurrentItem);
        }
    }

    @Override
    public void onMergeStarted() {
        // show progress indicator
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage(getString(R.string.main_merge_progress));
        // Not cancelable, so the dialog stays until onMergeDone, onMergeRejected or onDestroy
        // dismisses it.
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
    }

    @Override
    public void onMergeDone() {
        dismissProgressDialog();
    }

    @Override
    public void onMergeRejected() {
        // Same dismissal as dismissProgressDialog, followed by a warning log.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
        Log.w(LOG_TAG, "error merging contacts");
    }

    @Override
    public void onChooseContactPhoto() {
        final Intent intent = new Intent(this, PhotoPickingActivity.class);
        // PhotoPickingActivity answers with the id of the contact whose photo was picked, read
        // under REQUEST_PHOTO_PICKING below.
        startActivityForResult(intent, REQUEST_PHOTO_PICKING);
    }

    @Override
    public void onPickImage() {
        try {
            final Intent intent = createImagePickerIntent();
            startActivityForResult(intent, REQUEST_IMAGE_PICK);
        } catch (final ActivityNotFoundException e) {
            // Reached when no activity can be started for the chooser intent; the merge stays as
            // it was.
            Toast.makeText(MergeActivity.this, "No photo picker found on phone", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onSkipBlocked() {
        new SkipDialogFragment().show(getSupportFragmentManager(), "skip_dialog");
    }

    @Override
    public void onSkipConfirmed() {
        // Both answers keep the contacts separate; they differ only in whether the repository is
        // told to remember the skip.
        MergeFactory.createService(this).setSkipRemembered(true);
        mergePresenter.keepSeparate();
    }

    @Override
    public void onSkipCancelled() {
        MergeFactory.createService(this).setSkipRemembered(false);
        mergePresenter.keepSeparate();
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        Log.e("request: " + requestCode, " result: " + resultCode);
        switch (requestCode) {
            case REQUEST_PHOTO_PICKING: {
                if (resultCode == android.app.Activity.RESULT_OK) {
                    // A missing extra reads as -1, so -1 means no photo was chosen and the
                    // presenter is not told.
                    if (data != null && data.getLongExtra(PhotoPickingActivity.EXTRA_CONTACT_PHOTO_SELECTED, -1) != -1) {
                        final long id = data.getLongExtra(PhotoPickingActivity.EXTRA_CONTACT_PHOTO_SELECTED, -1);
                        Log.d(LOG_TAG, "photo returned from PhotoPicking was belonging to id = " + id);
                        mergePresenter.setSelectedPhoto(id);
                    }
                }
                break;
            }
            case REQUEST_IMAGE_PICK: {
                if (resultCode == android.app.Activity.RESULT_OK) {
                    if (data != null) {
                        // A gallery pick is only the first step: the image is handed to UCrop,
                        // whose result arrives later as a separate UCrop.REQUEST_CROP result.
                        final Uri in_uri = data.getData();

                        // The crop output always goes to the same cache file, so each new crop
                        // overwrites the previous one.
                        final Uri out_uri = Uri.fromFile(new File(getCacheDir(), "temp.png"));

                        if (in_uri != null) {
                            UCrop.of(in_uri,out_uri)
                                    .withAspectRatio(16, 9)
                                    .withMaxResultSize(AccountResources.AVATAR_SIZE, AccountResources.AVATAR_SIZE)
                                    .start(this);
                        }
                    }
                }
                break;
            }
        }

        // Checked outside the switch because the UCrop request code is not one of this activity's
        // cases.
        if(resultCode == android.app.Activity.RESULT_OK && requestCode == UCrop.REQUEST_CROP) {

            final Uri resultUri = UCrop.getOutput(data);
            // The presenter receives the cropped file's URI as a string.
            mergePresenter.addPhoto(resultUri.toString());
        } else if (resultCode == UCrop.RESULT_ERROR) {
            final Throwable cropError = UCrop.getError(data);
            Log.e("ERRRR", cropError.toString());
        }
    }

    @Override
    protected void onCreate(final Bundle inState) {
        super.onCreate(inState);
        // Keeps the keyboard hidden when the screen opens, even if a text field would take focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_merge);

        /* restore view */
        final MergeView merge = (MergeView) findViewById(R.id.view_contact_merge);

        /* restore presenter or create */
        final ObjectRegistry registry = ObjectRegistry.getInstance();
        // Registry entries are keyed by this class, so only the presenter saved by an earlier
        // instance of this activity can be found here.
        mergePresenter = (MergeContract) registry.get(MergeActivity.class);
        if (mergePresenter == null) {
            mergePresenter = new MergePresenter(this);
        }

        /* settings */
        mergePresenter.attachView(merge);
        // The presenter is given a new repository and this activity as navigator on every create,
        // so a reused presenter never calls into the destroyed instance.
        mergePresenter.setRepository(MergeFactory.createService(this));
        mergePresenter.attachNavigator(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the view first, so a presenter kept in the registry does not hold the destroyed
        // view.
        mergePresenter.attachView(null);
        dismissProgressDialog();
        // On a configuration change the presenter stays registered for the next instance; it is
        // only dropped when the activity really finishes.
        if (isFinishing()) {
            ObjectRegistry.getInstance().remove(MergeActivity.class);
        }
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the presenter each time state is saved, so the next onCreate can take it back.
        ObjectRegistry.getInstance().put(MergeActivity.class, mergePresenter);
    }
}
