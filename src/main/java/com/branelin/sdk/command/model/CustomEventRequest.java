/*
 * Arguments for CustomEventTask: an event name and its string params.
 */
package com.branelin.sdk.command.model;

import com.branelin.sdk.dispatch.TaskArgs;

import java.util.Map;

public class CustomEventRequest extends TaskArgs {
    private final String eventName;
    private final Map<String, String> params;

    public CustomEventRequest(String eventName, Map<String, String> params) {
        // Passes a null context; CustomEventTask reads only the name and params.
        super(null);
        this.eventName = eventName;
        this.params = params;
    }

    public String getEventName() {
        return eventName;
    }

    public Map<String, String> getParams() {
        return params;
    }
}
