package com.branelin.sdk.config;

import android.content.Context;

import com.base.util.io.PreferencesUtil;

/**
 * The game's own user id, kept in preferences and sent with every server request.
 */
public class UserInfoManager {
    private static final String KEY_GAME_USER_ID = "game_user_id";
    private static final UserInfoManager INSTANCE = new UserInfoManager();

    public static UserInfoManager getInstance() {
        return INSTANCE;
    }

    public void setGameUserId(Context context, String uid) {
        PreferencesUtil.putString(context, KEY_GAME_USER_ID, uid);
    }

    public String getGameUserId(Context context) {
        return context == null ? null : PreferencesUtil.getString(context, KEY_GAME_USER_ID);
    }
}
