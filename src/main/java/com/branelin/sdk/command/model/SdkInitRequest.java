/*
 * Arguments for CmdSdkinit: a context for reading the puid, and the game's configuration map,
 * which CmdSdkinit sends as the config object.
 */
package com.branelin.sdk.command.model;

import android.content.Context;

import com.branelin.sdk.dispatch.TaskArgs;

import java.util.Map;

public class SdkInitRequest extends TaskArgs {
    private final Map<String, String> configuration;

    public SdkInitRequest(Context context, Map<String, String> configuration) {
        super(context);
        this.configuration = configuration;
    }

    public Map<String, String> getConfiguration() {
        return configuration;
    }
}
