package com.pelviren.contactoptimizer.merge;

/**
 * One scan of the address book: loads the contacts, finds duplicate groups, merges the groups that
 * match loosely and returns the rest.
 */
public interface MergeSession {

    /**
     * Progress and outcome of a session. Unless a listener tells it apart, an unsupported device is
     * handled as a failure.
     */
    interface MergeListener {
        void onProgress(int percent);

        default void onUnsupported() {
            onFailure();
        }

        default void onFailure() {
        }

        default void onCancelled() {
        }

        default void onStart() {
        }

        default void onResult(MergeResult result) {
        }
    }

    /**
     * Lets the session stop between groups.
     */
    interface CancelChecker {
        boolean isCancelled();
    }

    MergeSession setListener(MergeListener listener);

    MergeSession withListener(MergeListener listener);

    MergeSession setCancelChecker(CancelChecker cancelChecker);

    void start();
}
