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
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            LogUtil.w("cannot open " + url + ": " + e);
            return false;
        }
    }
}
