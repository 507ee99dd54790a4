package com.branelin.sdk.commond.task;

import com.branelin.sdk.command.model.UploadInviteCodeRequest;
import com.branelin.sdk.dispatch.TaskDispatcher;

import org.json.JSONObject;

/**
 * Binds the signed-in user to the owner of the invite code; the result is the owner's user id.
 */
public class UploadInviteCodeTask implements TaskDispatcher.Task<UploadInviteCodeRequest, String> {

    @Override
    public String run(UploadInviteCodeRequest request) throws Exception {
        JSONObject body = new JSONObject().put("code", request.getInviteCode());
        return ServerRequest.post("invite_upload", body).getString("inviter");
    }
}
