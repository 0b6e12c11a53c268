package com.pelviren.contactoptimizer.contactcleanapp.presenter;

import com.pelviren.contactoptimizer.contactcleanapp.view.MergeView;
import com.pelviren.contactoptimizer.merge.ContactEditor;
import com.pelviren.contactoptimizer.merge.MergeRepository;

/**
 * The merge screen's presenter: walks through the duplicate groups in DataHolder.
 */
public interface MergeContract {

    /**
     * What the presenter asks of the screen.
     */
    interface MergeNavigator {
        /** No group is left. */
        void onNoMatches();

        /** A phone or email type was tapped; ask for a new type. */
        void onDetailChosen(ContactEditor.ContactRow detail);

        /** A merge has started. */
        void onMergeStarted();

        /** The merge finished. */
        void onMergeDone();

        /** The merge failed. */
        void onMergeRejected();

        /** The group has photos to choose from. */
        void onChooseContactPhoto();

        /** The group has no photos to choose from; pick an image. */
        void onPickImage();

        /** Ask whether skipped groups are to be remembered. */
        void onSkipBlocked();
    }

    void attachView(MergeView view);

    void setRepository(MergeRepository repository);

    void attachNavigator(MergeNavigator navigator);

    /** Applies the type set on the row. */
    void chooseDetail(ContactEditor.ContactRow detail);

    /** Leaves the group unmerged, remembering it if skips are remembered, and shows the next. */
    void keepSeparate();

    /** Uses the photo of this contact id. */
    void setSelectedPhoto(long id);

    /** Adds the image at this uri as the group's photo. */
    void addPhoto(String uri);
}
