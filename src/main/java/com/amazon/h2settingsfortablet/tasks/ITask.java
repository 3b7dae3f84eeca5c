/*
 * Contract for a task that is started with a listener, which receives its outcome.
 */
package com.amazon.h2settingsfortablet.tasks;

/**
 * Interface that represents a task.
 */
public interface ITask {
    void executeTask(ITaskListener listener);
}
