package com.pelviren.contactoptimizer.merge;

/**
 * One scan of the address book: loads the contacts, finds duplicate groups, merges the groups that
 * match loosely and returns the rest.
 */
public interface MergeSession {

    /**
     * Progress and outcome of a session. The session reports onProgress, onUnsupported, onSuccess,
     * onFailure and onCancelled; the screen and the background service name some of these
     * differently, and the defaults hand each one on to those names.
     */
    interface MergeListener {
        void onProgress(int percent);

        default void onUnsupported() {
            onError();
        }

        default void onSuccess(MergeResult result) {
            onResult(result);
        }

        default void onFailure() {
            onFailed();
        }

        default void onCancelled() {
        }

        default void onStart() {
        }

        default void onStarted() {
        }

        default void onResult(MergeResult result) {
            onCompleted(result);
        }

        default void onCompleted(MergeResult result) {
        }

        default void onError() {
            onFailed();
        }

        default void onFailed() {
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
