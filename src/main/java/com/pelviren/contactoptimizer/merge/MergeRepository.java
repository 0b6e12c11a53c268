package com.pelviren.contactoptimizer.merge;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.util.Collection;
import java.util.HashMap;

/**
 * What the screens ask of the contacts: groups to merge, merging or skipping them, photos, type
 * labels and the skip settings.
 */
public interface MergeRepository {

    /**
     * The outcome of a repository call.
     */
    interface MergeCallback<T> {
        default void onStart() {
        }

        void onResult(T result);

        default void onFailure() {
        }
    }

    boolean isAutoMergeEnabled();

    void setAutoMerge(boolean autoMerge);

    /**
     * Tells whether any skipped group is remembered.
     */
    void hasSkippedGroups(MergeCallback<Boolean> callback);

    void countContacts(MergeCallback<Integer> callback);

    void loadPhoto(String photoUri, ImageView target, int width, int height, int borderColor);

    void loadThumbnail(String photoUri, ImageView target, int width, int height);

    /**
     * Phone type labels.
     */
    Collection<String> getPhoneTypes();

    /**
     * Email type labels.
     */
    Collection<String> getEmailTypes();

    void loadGroupIcons(ContactEditor contactEditor, Context context, HashMap<String, Drawable> icons);

    void findDuplicates(ContactEditor contactEditor, MergeCallback<MergeResult> callback);

    /**
     * Merges the contacts selected in the editor into one, with the editor's data.
     */
    void mergeGroup(ContactEditor contactEditor, MergeCallback<Boolean> callback);

    /**
     * Remembers the group as skipped.
     */
    void rememberSkippedGroup(ContactEditor contactEditor, MergeCallback<Boolean> callback);

    void clearSkips(MergeCallback<Boolean> callback);

    boolean isSkipRemembered();

    void setSkipRemembered(boolean remembered);
}
