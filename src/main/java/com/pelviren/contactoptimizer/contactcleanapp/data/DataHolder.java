/*
 * Process-wide singleton for merge progress: a list of merge candidates with a cursor into it,
 * counts of automatic and manual merges, and running flags keyed by class. Callers step through
 * candidates with getCurrentMatch and getNextMatch, which return null once the cursor leaves the
 * list. reset clears candidates, counters and cursor but keeps the running flags.
 */
package com.pelviren.contactoptimizer.contactcleanapp.data;

import com.pelviren.contactoptimizer.merge.ContactEditor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataHolder {
    private static DataHolder sInstance;

    private int mCurrentIndex = 0;
    private int mNbrAutoMerged = 0;
    private int mNbrManuallyMerged = 0;
    private List<ContactEditor> mMergeCandidates = new ArrayList<>();
    private Map<Class, Boolean> mRunningActivities = new HashMap<>();

    private DataHolder() {
    }

    /**
     * Created on first call; being static, its state lasts only as long as the process.
     */
    public static DataHolder get() {
        if (sInstance == null) {
            sInstance = new DataHolder();
        }
        return sInstance;
    }

    private ContactEditor getMatchForIndex(int index) {
        if (index >= 0 && index < mMergeCandidates.size()) {
            return mMergeCandidates.get(index);
        }

        return null;
    }

    public void addManuallyMerged(int _nbr) {
        this.mNbrManuallyMerged += _nbr;
    }

    /**
     * Unlike reset, leaves the cursor and counters as they were.
     */
    public void clearMatches() {
        this.mMergeCandidates.clear();
    }

    public ContactEditor getCurrentMatch() {
        return getMatchForIndex(this.mCurrentIndex);
    }

    public int getIndexForCurrentMatch() {
        return this.mCurrentIndex;
    }

    public int getNbrAutoMerged() {
        return this.mNbrAutoMerged;
    }

    public int getNbrManuallyMerged() {
        return this.mNbrManuallyMerged;
    }

    public int getNbrMergeCandidates() {
        return this.mMergeCandidates.size();
    }

    public int getNbrTotallyMerged() {
        return this.mNbrAutoMerged + this.mNbrManuallyMerged;
    }

    /**
     * Advances before reading: with 3 candidates and the cursor at 2, it moves to 3 and returns
     * null, and each further call keeps increasing the cursor.
     */
    public ContactEditor getNextMatch() {
        this.mCurrentIndex++;
        return getMatchForIndex(this.mCurrentIndex);
    }

    public boolean isAnyActivityRunning() {
        for (Map.Entry<Class, Boolean> classBooleanEntry : this.mRunningActivities.entrySet()) {
            if (classBooleanEntry.getValue()) {
                return true;
            }
        }
        return false;
    }

    public void reset() {
        this.mMergeCandidates.clear();
        this.mNbrAutoMerged = 0;
        this.mNbrManuallyMerged = 0;
        this.mCurrentIndex = 0;
    }

    public void setMergeCandidates(List<ContactEditor> _mergeCandidates) {
        if (_mergeCandidates == null) {
            throw new IllegalArgumentException("Can't hold null");
        }
        // Keeps the caller's list object itself and leaves the cursor where it was.
        mMergeCandidates = _mergeCandidates;
    }

    public void setNbrAutoMerged(int _nbr) {
        this.mNbrAutoMerged = _nbr;
    }

    public void setRunning(Class _activity, boolean _running) {
        this.mRunningActivities.put(_activity, _running);
    }
}
