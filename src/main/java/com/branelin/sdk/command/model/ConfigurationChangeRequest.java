/*
 * Arguments for ConfigurationChangeTask: the activity, passed to TaskArgs as its context, and the
 * new Configuration, whose orientation the task reports.
 */
package com.branelin.sdk.command.model;

import android.app.Activity;
import android.content.res.Configuration;

import com.branelin.sdk.dispatch.TaskArgs;

public class ConfigurationChangeRequest extends TaskArgs {
    private final Configuration configuration;

    public ConfigurationChangeRequest(Activity activity, Configuration configuration) {
        super(activity);
        this.configuration = configuration;
    }

    public Configuration getConfiguration() {
        return configuration;
    }
}
