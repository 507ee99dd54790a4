package com.branelin.sdk.dispatch;

import android.content.Context;

import com.branelin.sdk.commond.task.ServerRequest;

/**
 * Base of the task requests. The first context given to any request is kept, as the application
 * context, for the server requests of tasks that are given none.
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
