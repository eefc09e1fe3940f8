package com.melvadex.libsmileid.core.concurrent;

/**
 * Completion callback of a network call; the implementation may throw, and its caller handles it.
 */
public interface CallBack<T> {
    void onComplete(T response) throws Exception;
}
