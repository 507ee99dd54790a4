// Replacement for the maker's base library (not served): a generated device id kept in preferences.
package com.base.id;

import android.content.Context;

import com.base.util.io.PreferencesUtil;

import java.util.UUID;

public class Puid {
    public static final String KEY = "puid";

    public static synchronized String getPuid(Context context) {
        String puid = PreferencesUtil.getString(context, KEY);
        if (puid == null) {
            puid = UUID.randomUUID().toString().replace("-", "");
            PreferencesUtil.putString(context, KEY, puid);
        }
        return puid;
    }
}
