package com.branelin.sdk.commond.task;

import com.branelin.sdk.dispatch.TaskArgs;
import com.branelin.sdk.dispatch.TaskDispatcher;

import org.json.JSONObject;

/**
 * The signed-in user's invite code; the server gives the same code on every call.
 */
public class CreateInviteCodeTask implements TaskDispatcher.Task<TaskArgs, String> {

    @Override
    public String run(TaskArgs args) throws Exception {
        return ServerRequest.post("invite_create", new JSONObject()).getString("code");
    }
}
