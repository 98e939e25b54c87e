package com.branoro.common.sdk;

/**
 * Implemented by a context (the application) that can report an exception it did not handle
 * itself. MapObserver hands errors to its context when the context implements this.
 */
public interface IReport {
    void reportException(Throwable throwable);
}
