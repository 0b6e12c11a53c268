package com.pelviren.contactoptimizer.source;

/**
 * Receives the outcome of a command. Commands report through onResult, which hands the value on
 * to onSuccess.
 */
public interface ResultCallback<T> {
    void onProgress(int progress);

    void onSuccess(T result);

    void onFailure();

    default void onResult(T result) {
        onSuccess(result);
    }
}
