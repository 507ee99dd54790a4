/*
 * Posts events to the server's event command. run sends the event in one request, and send is
 * shared with the other event tasks in this package.
 */
package com.branelin.sdk.commond.task;

import com.branelin.sdk.command.model.CustomEventRequest;
import com.branelin.sdk.dispatch.TaskDispatcher;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends one event, its name and params, to the server.
 */
public class CustomEventTask implements TaskDispatcher.Task<CustomEventRequest, Void> {

    @Override
    public Void run(CustomEventRequest request) throws Exception {
        send(request.getEventName(), request.getParams());
        return null;
    }

    /**
     * Package-private helper. A null params map becomes an empty object, so the body always has
     * params, e.g. {"name":"x","params":{}}. Failures propagate as ServerException.
     */
    static void send(String name, Map<String, ?> params) throws Exception {
        JSONObject body = new JSONObject().put("name", name)
                .put("params", new JSONObject(params == null ? new HashMap<String, Object>() : params));
        ServerRequest.post("event", body);
    }
}
