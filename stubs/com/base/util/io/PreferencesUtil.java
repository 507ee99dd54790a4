// Replacement for the maker's base library (not served): one SharedPreferences file for the SDK.
package com.base.util.io;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferencesUtil {
    public static final String NAME = "branelin_sdk";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key) {
        return prefs(context).getString(key, null);
    }

    public static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static void removeKey(Context context, String key) {
        prefs(context).edit().remove(key).apply();
    }
}
