package com.branelin.sdk.dispatch;

import android.content.Context;

import com.branelin.sdk.commond.task.ServerRequest;

/**
 * Base of the task requests. The application context of the last request given one is kept for
 * the server requests of tasks that are given none.
 */
public class TaskArgs {
    private final Context context;

    public TaskArgs(Context context) {
        this.context = context;
        ServerRequest.keepContext(context);
    }

    public Context getContext() {
        return context;
    }
}
