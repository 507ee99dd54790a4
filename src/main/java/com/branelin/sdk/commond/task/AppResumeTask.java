/*
 * Reports an app resume to the server as an event with empty params, named by getName().
 */
package com.branelin.sdk.commond.task;

import com.branelin.sdk.dispatch.TaskArgs;
import com.branelin.sdk.dispatch.TaskDispatcher;

/**
 * Sends the AppResumeTask event.
 */
public class AppResumeTask implements TaskDispatcher.Task<TaskArgs, Void> {

    @Override
    public Void run(TaskArgs args) throws Exception {
        CustomEventTask.send(getName(), null);
        return null;
    }
}
