package com.branelin.sdk.community;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.base.util.LogUtil;
import com.base.util.StringUtil;
import com.branelin.sdk.config.ConfigManager;

/**
 * Opens the player community links set in the manifest.
 */
public class CommunityHelper {
    private static final CommunityHelper INSTANCE = new CommunityHelper();

    public static CommunityHelper getInstance() {
        return INSTANCE;
    }

    public boolean openJoinChatGroup(Context context) {
        return openLink(context, ConfigManager.ConfigKey.KEY_CHAT_GROUP_URL);
    }

    public boolean openJoinWhatsappChatting(Context context) {
        return openLink(context, ConfigManager.ConfigKey.KEY_WHATSAPP_URL);
    }

    /**
     * False when no link is set or nothing can open it.
     */
    private boolean openLink(Context context, ConfigManager.ConfigKey key) {
        String url = ConfigManager.getString(key, context);
        if (StringUtil.isBlank(url)) {
            LogUtil.w("no link set for " + key);
            return false;
        }
        return start(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * Starts the intent, in a new task when the context is no activity; false when nothing can
     * take it.
     */
    public static boolean start(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            LogUtil.w("cannot start " + intent + ": " + e);
            return false;
        }
    }
}
