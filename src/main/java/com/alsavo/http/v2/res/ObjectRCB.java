package com.alsavo.http.v2.res;

/**
 * The answer to a request, on the main thread: first the cached answer (onCache, when there is
 * one), then the server's (onSuccess) or the failure (onError).
 */
public abstract class ObjectRCB<T> {

    public abstract void onSuccess(T t);

    public abstract void onError(NetCode code);

    /**
     * Does nothing unless overridden; then cached data shows before the server's.
     */
    public void onCache(T t) {
    }
}
