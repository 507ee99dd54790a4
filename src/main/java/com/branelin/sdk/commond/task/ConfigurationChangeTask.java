/*
 * Reports the device orientation to the server after a configuration change, as an event sent
 * through CustomEventTask.send.
 */
package com.branelin.sdk.commond.task;

import android.content.res.Configuration;

import com.branelin.sdk.command.model.ConfigurationChangeRequest;
import com.branelin.sdk.dispatch.TaskDispatcher;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends the ConfigurationChangeTask event with the new orientation.
 */
public class ConfigurationChangeTask implements TaskDispatcher.Task<ConfigurationChangeRequest, Void> {

    @Override
    public Void run(ConfigurationChangeRequest request) throws Exception {
        Map<String, String> params = new HashMap<>();
        // Any orientation other than landscape, undefined included, is reported as portrait.
        params.put("orientation", request.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                ? "landscape" : "portrait");
        CustomEventTask.send(getName(), params);
        return null;
    }
}
