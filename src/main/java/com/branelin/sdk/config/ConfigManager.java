/*
 * Reads the SDK's settings from the meta-data of the app's own manifest entry. Each typed getter
 * goes through get, which yields null for a null context, a missing meta-data bundle, an unfound
 * package or an absent key; the getter then returns its default instead.
 */
package com.branelin.sdk.config;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Settings of the SDK, read from the app manifest's meta-data. A null context or a missing key
 * gives the default.
 */
public class ConfigManager {

    public enum ConfigKey {
        KEY_DISTRIBUTOR("branelin.distributor"),
        KEY_LOG_SDK_EVENT("branelin.log_sdk_event"),
        KEY_DISABLE_PURCHASE("branelin.disable_purchase"),
        KEY_SERVER_URL("branelin.server_url"),
        KEY_AF_DEV_KEY("branelin.af_dev_key"),
        KEY_CHAT_GROUP_URL("branelin.chat_group_url"),
        KEY_WHATSAPP_URL("branelin.whatsapp_url");

        /**
         * The meta-data key looked up in the manifest, which is not the same as the enum
         * constant's name.
         */
        private final String name;

        ConfigKey(String name) {
            this.name = name;
        }
    }

    private static Object get(ConfigKey key, Context context) {
        if (context == null) {
            return null;
        }
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            return metaData == null ? null : metaData.get(key.name);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static String getString(ConfigKey key, Context context) {
        return getString(key, context, null);
    }

    public static String getString(ConfigKey key, Context context, String defaultValue) {
        Object value = get(key, context);
        return value == null ? defaultValue : String.valueOf(value);
    }

    public static boolean getBoolean(ConfigKey key, boolean defaultValue, Context context) {
        Object value = get(key, context);
        // The value is turned to text first, so a boolean true or the string "true" in any case
        // gives true; any other present value, such as "yes" or 1, gives false rather than the
        // default.
        return value == null ? defaultValue : Boolean.parseBoolean(String.valueOf(value));
    }
}
