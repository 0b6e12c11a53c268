package com.pelviren.contactoptimizer.source;

/**
 * Receives the outcome of a command.
 */
public interface ResultCallback<T> {
    void onProgress(int progress);

    void onSuccess(T result);

    void onFailure();
}
