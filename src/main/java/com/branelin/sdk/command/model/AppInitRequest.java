/*
 * Arguments for AppInitTask: a context, and the command string that AppInitTask sends in the
 * appinit body.
 */
package com.branelin.sdk.command.model;

import android.content.Context;

import com.branelin.sdk.dispatch.TaskArgs;

public class AppInitRequest extends TaskArgs {
    private final String command;

    public AppInitRequest(Context context, String command) {
        super(context);
        this.command = command;
    }

    public String getCommand() {
        return command;
    }
}
