/*
 * Posts the loaded character's details to role and stores the character id from the answer in the
 * current session.
 */
package com.branelin.sdk.commond.task;

import com.branelin.authcore.info.BranelinSDKRoleInfo;
import com.branelin.sdk.command.model.RoleLoadResponse;
import com.branelin.sdk.dispatch.TaskDispatcher;
import com.branelin.sdk.login.session.UserSession;
import com.branelin.sdk.login.LoginManager;

import org.json.JSONObject;

/**
 * Stores the loaded role on the server; the session's character becomes the role's.
 */
public class RoleLoadTask implements TaskDispatcher.Task<BranelinSDKRoleInfo, RoleLoadResponse> {

    @Override
    public RoleLoadResponse run(BranelinSDKRoleInfo info) throws Exception {
        // JSONObject.put drops a key whose value is null, so a null name or id leaves that field
        // out of the body.
        JSONObject body = new JSONObject()
                .put("characterName", info.getCharacterName())
                .put("characterID", info.getCharacterID())
                .put("characterLevel", info.getCharacterLevel())
                .put("serverName", info.getServerName())
                .put("serverID", info.getServerID());
        JSONObject data = ServerRequest.post("role", body);
        UserSession session = LoginManager.getInstance().getSession();
        // With no session, the server's character id is discarded but the message is still
        // returned. A missing characterId sets an empty string.
        if (session != null) {
            session.setCharacterId(data.optString("characterId"));
        }
        return new RoleLoadResponse(data.optString("message"));
    }
}
