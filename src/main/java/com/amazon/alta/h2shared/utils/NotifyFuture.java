package com.amazon.alta.h2shared.utils;

/**
 * Wrapper for the wait/notify tasks to be done so that the boiler plate is not rewritten every
 * time a function must retrieve a result asynchronously.
 * @param <V> the type of value that is retrieved asynchronously by a would-be caller.
 */

public class NotifyFuture<V> {
    private static final String TAG = Utils.getTag(NotifyFuture.class);

    private V mResult;

    /**
     * Thread from the caller will wait on the Future to complete and retrieve the result.
     */
    public final synchronized V get() {
        // Blocks until a non-null result arrives. Interrupts are swallowed and the wait resumes,
        // so only notify with a non-null value releases callers.
        while (mResult == null) {
            try {
                wait();
            } catch (InterruptedException e) {
                // Keep waiting until a result is available
            }
        }
        return mResult;
    }

    /**
     * When an asynchronous operation is complete, the operation itself, or one of its observers,
     * calls the notify() function to set the result and notify all callers to move on.
     *
     * @param result the result of the asynchronous operation awaited on.
     */
    public final synchronized void notify(final V result) {
        // A null result wakes the waiters, but they go back to waiting. A later call replaces the
        // stored result.
        mResult = result;
        notifyAll();
    }
}
