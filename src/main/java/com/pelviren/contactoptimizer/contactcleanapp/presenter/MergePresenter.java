/*
 * Presenter for the merge screen that always acts on DataHolder's current group. The view, the
 * repository and then the navigator must be attached, because attachNavigator shows the first
 * group at once. Merge and skip both end by moving DataHolder to its next match and showing it.
 * Reset, type, photo and detail actions change the current group in place. The navigator,
 * repository and current group are used without null checks, so each must exist before any button
 * is handled.
 */
package com.pelviren.contactoptimizer.contactcleanapp.presenter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.pelviren.contactoptimizer.R;
import com.pelviren.contactoptimizer.contactcleanapp.data.DataHolder;
import com.pelviren.contactoptimizer.contactcleanapp.view.MergeView;
import com.pelviren.contactoptimizer.merge.ContactEditor;
import com.pelviren.contactoptimizer.merge.MergeRepository;

import java.util.HashMap;

/**
 * Shows DataHolder's current group and handles the screen's buttons: Merge (onMergeClicked), Skip
 * (onSkipClicked), Reset (onResetClicked), the photo (onPhotoClicked) and a type (onItemClicked).
 */
public class MergePresenter implements MergeContract, MergeView.MergeViewListener {

    private Context context;
    private MergeView view;
    private MergeRepository repository;
    private MergeNavigator navigator;

    public MergePresenter(Context context) {
        // Only the application context is kept, so a held presenter does not keep an activity
        // alive.
        this.context = context.getApplicationContext();
    }

    /**
     * Read fresh on each call, so every action follows DataHolder's cursor and never a stored
     * copy.
     */
    private ContactEditor currentGroup() {
        return DataHolder.get().getCurrentMatch();
    }

    /**
     * Shows the current group as "n/total", or tells the navigator that none is left.
     */
    private void showCurrentGroup() {
        ContactEditor group = currentGroup();
        // A null group means the cursor is past the last match. The navigator is told even when no
        // view is attached.
        if (group == null) {
            navigator.onNoMatches();
        } else if (view != null) {
            // The repository fills this map with icons keyed by account type, for the rows of the
            // group.
            HashMap<String, Drawable> icons = new HashMap<>();
            repository.loadGroupIcons(group, context, icons);
            DataHolder holder = DataHolder.get();
            // Shown as one-based. With index 0 and 5 candidates the view shows 1 of 5.
            view.setData(group, holder.getIndexForCurrentMatch() + 1, holder.getNbrMergeCandidates(), icons);
        }
    }

    private void showNextGroup() {
        // Advances DataHolder's cursor first, so showCurrentGroup then sees the next group or
        // null.
        DataHolder.get().getNextMatch();
        showCurrentGroup();
    }

    @Override
    public void attachView(MergeView view) {
        this.view = view;
        if (view != null) {
            view.setListener(this);
        }
    }

    @Override
    public void setRepository(MergeRepository repository) {
        this.repository = repository;
    }

    /**
     * Called last when the screen is set up, so the current group is shown here.
     */
    @Override
    public void attachNavigator(MergeNavigator navigator) {
        this.navigator = navigator;
        // Must come after setRepository and attachView, since showCurrentGroup uses the repository
        // and shows nothing without a view.
        showCurrentGroup();
    }

    @Override
    public void onMergeClicked() {
        navigator.onMergeStarted();
        repository.mergeGroup(currentGroup(), new MergeRepository.MergeCallback<Boolean>() {
            @Override
            public void onResult(Boolean result) {
                // Counts one merged group toward the total that FinishActivity later displays.
                DataHolder.get().addManuallyMerged(1);
                navigator.onMergeDone();
                // Runs inside the callback, so the next group appears only after a successful
                // merge.
                showNextGroup();
            }

            @Override
            public void onFailure() {
                // On failure the cursor does not move, so the same group stays on screen.
                navigator.onMergeRejected();
            }
        });
    }

    @Override
    public void onSkipClicked() {
        // With skips not remembered, the navigator is asked first. It may later call keepSeparate
        // itself.
        if (repository.isSkipRemembered()) {
            keepSeparate();
        } else {
            navigator.onSkipBlocked();
        }
    }

    @Override
    public void keepSeparate() {
        // The setting is checked again because the navigator can call this directly. Without it
        // the group is passed over but not stored.
        if (repository.isSkipRemembered()) {
            repository.rememberSkippedGroup(currentGroup(), new MergeRepository.MergeCallback<Boolean>() {
                @Override
                public void onResult(Boolean result) {
                    // remembered
                }
            });
        }
        // The next group is shown without waiting for the remember callback, whose result is
        // ignored.
        showNextGroup();
    }

    @Override
    public void onResetClicked() {
        // Undoes the edits made to the group, then redraws it from the reset data.
        currentGroup().reset();
        showCurrentGroup();
    }

    @Override
    public void onPhotoClicked() {
        // A choice needs more than one photo.
        if (currentGroup().getPhotoCount() > 1) {
            navigator.onChooseContactPhoto();
        } else {
            navigator.onPickImage();
        }
    }

    @Override
    public void onItemClicked(ContactEditor.ContactRow contactRow) {
        navigator.onDetailChosen(contactRow);
    }

    @Override
    public void chooseDetail(ContactEditor.ContactRow detail) {
        // Phone rows change their type by index. Every other row goes to updateEmailValue with the
        // row's value.
        if (detail.getType() == ContactEditor.RowType.PHONE) {
            currentGroup().updatePhoneType(detail.getIndex(), detail.getValue());
        } else {
            currentGroup().updateEmailValue(detail.getIndex(), detail.getValue());
        }
    }

    @Override
    public void setSelectedPhoto(long id) {
        currentGroup().setPhotoId(id);
    }

    @Override
    public void addPhoto(String uri) {
        currentGroup().addPhoto(uri);
    }

    @Override
    public void loadPhoto(long id, ImageView holder, int width, int height) {
        // Full-size photo of the given contact id, drawn with a white border color.
        repository.loadPhoto(currentGroup().getPhotoUri(id), holder, width, height, R.color.white);
    }
}
