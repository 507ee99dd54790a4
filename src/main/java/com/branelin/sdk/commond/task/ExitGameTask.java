/*
 * Posts an empty body to exit, then clears the LoginManager session and returns the answer's
 * message.
 */
package com.branelin.sdk.commond.task;

import com.branelin.sdk.command.model.ExitGameResponse;
import com.branelin.sdk.dispatch.TaskArgs;
import com.branelin.sdk.dispatch.TaskDispatcher;
import com.branelin.sdk.login.LoginManager;

import org.json.JSONObject;

/**
 * Tells the server the game exits; the session ends.
 */
public class ExitGameTask implements TaskDispatcher.Task<TaskArgs, ExitGameResponse> {

    @Override
    public ExitGameResponse run(TaskArgs args) throws Exception {
        JSONObject data = ServerRequest.post("exit", new JSONObject());
        // Cleared only after the post succeeds; if the post throws, the session and its token stay
        // in place.
        LoginManager.getInstance().setSession(null);
        return new ExitGameResponse(data.optString("message"));
    }
}
