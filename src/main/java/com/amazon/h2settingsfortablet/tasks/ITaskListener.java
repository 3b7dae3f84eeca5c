package com.amazon.h2settingsfortablet.tasks;

import android.os.Bundle;

/**
 * Interface that is used up to listen to responses from the task.
 */
public interface ITaskListener {
    /**
     * Method is called on task completion.
     *
     * @param bundle contains the result of the task.
     * @param task   that is completed.
     */
    void onCompleted(Bundle bundle, ITask task);

    /**
     * Method is called on task failure.
     *
     * @param bundle contains the result of the task.
     * @param task   that has failed.
     */
    void onFailure(Bundle bundle, ITask task);

    /**
     * Method is called on task timeout.
     *
     * @param task that has timed out.
     */
    void onTimedOut(ITask task);
}
