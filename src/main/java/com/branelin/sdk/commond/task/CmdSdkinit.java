/*
 * Posts the puid and the game configuration to sdkinit. The user id, token and character id that
 * come back are stored as the LoginManager session.
 */
package com.branelin.sdk.commond.task;

import com.base.id.Puid;
import com.branelin.sdk.command.model.SdkInitRequest;
import com.branelin.sdk.command.model.SdkInitResponse;
import com.branelin.sdk.dispatch.TaskDispatcher;
import com.branelin.sdk.login.LoginManager;
import com.branelin.sdk.login.session.UserSession;

import org.json.JSONObject;

/**
 * Signs the device in with the game's configuration; the server's session goes to LoginManager,
 * which tells its login listeners.
 */
public class CmdSdkinit implements TaskDispatcher.Task<SdkInitRequest, SdkInitResponse> {

    @Override
    public String getName() {
        return "CmdSdkInit";
    }

    @Override
    public SdkInitResponse run(SdkInitRequest request) throws Exception {
        // The puid is read from Puid here, not from AppInitTask.puid, so this body does not depend
        // on AppInitTask having run.
        JSONObject body = new JSONObject()
                .put("puid", Puid.getPuid(request.getContext()))
                .put("config", new JSONObject(request.getConfiguration()));
        JSONObject data = ServerRequest.post("sdkinit", body);
        // getString makes userId and token required: if either is missing, a JSONException leaves
        // run before any session is set. characterId may be absent and then becomes an empty
        // string.
        LoginManager.getInstance().setSession(new UserSession(data.getString("userId"),
                data.getString("token"), data.optString("characterId")));
        return new SdkInitResponse(data.optString("message"));
    }
}
