/*
 * Reports an activity result to the server through CustomEventTask.send; the intent data in the
 * request is not sent.
 */
package com.branelin.sdk.commond.task;

import com.branelin.sdk.command.model.ActivityRequest;
import com.branelin.sdk.dispatch.TaskDispatcher;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends the ActivityResultTask event with the request and result codes.
 */
public class ActivityResultTask implements TaskDispatcher.Task<ActivityRequest, Void> {

    @Override
    public Void run(ActivityRequest request) throws Exception {
        // The codes go in as Integers, so the params are JSON numbers, e.g.
        // {"requestCode":1001,"resultCode":-1}.
        Map<String, Integer> params = new HashMap<>();
        params.put("requestCode", request.getRequestCode());
        params.put("resultCode", request.getResultCode());
        // The event name comes from getName(), which this class does not override. A failed post
        // throws out of run.
        CustomEventTask.send(getName(), params);
        return null;
    }
}
