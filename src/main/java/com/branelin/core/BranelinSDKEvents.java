/*
 * Static event logging for game and SDK code: level, skin, ad-entrance and player events become
 * small string maps that logCustomEvent writes to the log and hands to CustomEventTask with no
 * callback. SDK info, warning and error events first gain module, subModule, type and error
 * fields, then pass a config gate in logSDKEvent before reaching the same sink. logCustomAFEvent
 * goes to AnalyticsTracker instead. Two static fields are shared: the weakly held context, set
 * from BranelinSDKCore, and startTimeMap, which logStartLevel fills and logFinishLevel reads.
 */
package com.branelin.core;

import android.content.Context;
import android.os.Build;

import com.base.IPublic;
import com.base.util.LogUtil;
import com.base.util.StringUtil;
import com.base.util.io.PreferencesUtil;
import com.erasuper.common.util.Json;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.base.AnalyticsTracker;
import com.branelin.sdk.command.model.CustomEventRequest;
import com.branelin.sdk.commond.task.CustomEventTask;
import com.branelin.sdk.config.ConfigManager;
import com.branelin.sdk.dispatch.TaskDispatcher;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class BranelinSDKEvents implements IPublic {
    /**
     * Held weakly, so it does not keep a context alive; logCustomAFEvent and logPlayerInfo check
     * the result of get() for null before using it.
     */
    private static WeakReference<Context> contextRef;

    /**
     * Maps a level name to its start time in milliseconds, stored as a decimal string. A new start
     * for the same level overwrites the entry, and a finish does not remove it.
     */
    private static Map<String, String> startTimeMap = new HashMap<>();

    public static void setContextHolder(Context context) {
        contextRef = new WeakReference<>(context);
    }

    public static void logStartLevel(String level) {
        startTimeMap.put(level, String.valueOf(System.currentTimeMillis()));
        BranelinSDKEvents.logCustomEvent("ingame_startLevel", getBaseParamsMap(level));
    }

    public static void logFinishLevel(String level) {
        Map<String, String> data =  getBaseParamsMap(level);
        String time = startTimeMap.get(level);
        // Counts elapsed whole seconds, truncated. For example, a start at 10,000 ms and a finish
        // at 75,500 ms give 65,500 / 1000 = 65. With no recorded start, or one that cannot be
        // parsed, cost stays 0.
        int cost = 0;
        try {
            if(!StringUtil.isBlank(time)){
                cost = (int) ((System.currentTimeMillis() - Long.parseLong(time)) / 1000);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        data.put("finishTime", String.valueOf(cost));
        BranelinSDKEvents.logCustomEvent("ingame_finishLevel", data);
    }

    public static void logSkipLevel(String level) {
        BranelinSDKEvents.logCustomEvent("ingame_skipLevel", getBaseParamsMap(level));
    }

    public static void logUnlockLevel(String level) {
        BranelinSDKEvents.logCustomEvent("ingame_unlockLevel", getBaseParamsMap(level));
    }

    public static void logSkinUsed(String skin) {
        Map<String, String> data = new HashMap<>();
        data.put("skinName", skin);
        BranelinSDKEvents.logCustomEvent("ingame_skinUsed", data);
    }

    private static Map<String, String> getBaseParamsMap(String levelName) {
        Map<String, String> data = new HashMap<>();
        data.put("levelName", levelName);
        return data;
    }

    public static void logAdEntrancePresent(String entrance) {
        Map<String, String> data = new HashMap<>();
        data.put("entranceName", entrance);
        BranelinSDKEvents.logCustomEvent("ingame_adEntrancePresent", data);
    }

    /**
     * Every logging path here except logCustomAFEvent ends in this method. A null params map is
     * allowed: the log line says there are no params, and null is passed through to
     * CustomEventRequest.
     */
    public static void logCustomEvent(String eventName, Map<String, String> params) {
        StringBuilder builder = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, ?> entry : params.entrySet()) {
                builder.append("---key:").append(entry.getKey())
                        .append("---value:").append(entry.getValue());
            }
            LogUtil.i("logCustomEvent---eventName:" + eventName + "---params:" + builder);
        } else {
            LogUtil.i("logCustomEvent---eventName:" + eventName + "---no params");
        }

        CustomEventRequest request = new CustomEventRequest(eventName, params);
        TaskDispatcher.execute(CustomEventTask.class, request, null);
    }

    public static void logCustomAFEvent(String eventName, Map<String, Object> params) {
        if (contextRef.get() != null) {
            LogUtil.i("logCustomAFEvent---eventName:" + eventName + "---params:" + params);
            AnalyticsTracker.trackEvent(contextRef.get(), eventName, params);
        } else {
            LogUtil.i("logCustomAFEvent---error");
        }
    }

    public static void logSDKInfo(String eventName, BranelinSDKModuleInfo info) {
        logSDKInfo(eventName, null, info);
    }

    public static void logSDKInfo(String eventName, Map params, BranelinSDKModuleInfo info) {
        logSDKEvent(eventName, params, info, BranelinSDKLogType.info);
    }

    /**
     * The error fields are merged in before the module and type keys are added, so any caller keys
     * with those names are overwritten.
     */
    public static void logSDKError(String eventName, Map params, BranelinSDKError error, BranelinSDKModuleInfo info) {
        params = parseError(params, error);
        logSDKEvent(eventName, params, info, BranelinSDKLogType.error);
    }

    public static void logSDKWarning(String eventName, Map params, BranelinSDKError error, BranelinSDKModuleInfo info) {
        params = parseError(params, error);
        logSDKEvent(eventName, params, info, BranelinSDKLogType.warning);
    }

    /**
     * Adds module, subModule and type to the map, creating it when null, then hands it to the
     * three-argument overload, which decides whether the event is sent. A non-null map passed in
     * is changed in place.
     */
    public static void logSDKEvent(String eventName, Map params, BranelinSDKModuleInfo info, BranelinSDKLogType logType) {
        if (params == null) {
            params = new HashMap();
        }
        if (info != null) {
            params.put("module", info.getModule());
            params.put("subModule", info.getSubModule());
        }
        if (logType != null) {
            params.put("type", logType.getName());
        }

        logSDKEvent(eventName, params, info);
    }

    /**
     * Example: SDK_taskStart with taskName CmdSdkInit is sent even when the KEY_LOG_SDK_EVENT
     * flag, read with default false, is off. SDK_taskStart with any other taskName is dropped
     * unless that flag is on.
     */
    public static void logSDKEvent(String eventName, Map params, BranelinSDKModuleInfo info) {
        // A few events are always sent; the rest only when SDK event logging is enabled
        if (!eventName.equals("AFOnConversionDataReceived")
                && !eventName.equals("AFInit")
                && !(eventName.equals("SDK_taskStart") && params.get("taskName").equals("CmdSdkInit"))
                && !ConfigManager.getBoolean(ConfigManager.ConfigKey.KEY_LOG_SDK_EVENT, false, contextRef.get())
        ) {
            return;
        }

        if (params == null) {
            params = new HashMap();
        }
        if (info != null) {
            params.put("module", info.getModule());
            params.put("subModule", info.getSubModule());
        }
        BranelinSDKEvents.logCustomEvent(eventName, params);
    }

    /**
     * Copies the six error fields into data, creating the map when null. With a null error the map
     * comes back unchanged. The caller's map is modified in place and returned.
     */
    private static Map parseError(Map data, BranelinSDKError error) {
        if (data == null) {
            data = new HashMap();
        }
        if (error != null) {
            data.put("errorDomain", error.getErrorDomain());
            data.put("domainCode", error.getDomainCode());
            data.put("domainMessage", error.getDomainMessage());

            data.put("clientCode", error.getClientCode());
            data.put("clientMessage", error.getClientMessage());
            data.put("exception", error.getException());
        }


        return data;
    }

    public static void logPlayerInfo(String characterName, String characterID, int characterLevel, String serverName, String serverID) {
        // The event is skipped only when all four text fields are blank. The level is not checked,
        // so an all-blank call with level 5 still returns here.
        if(StringUtil.isBlank(characterName)&& StringUtil.isBlank(characterID)&&StringUtil.isBlank(serverName)&&StringUtil.isBlank(serverID)){
            return;
        }
        Map<String, String> data = new HashMap();
        data.put("characterName", characterName);
        data.put("characterID", characterID);
        data.put("characterLevel", String.valueOf(characterLevel));
        data.put("serverName", serverName);
        data.put("serverID", serverID);
        BranelinSDKEvents.logCustomEvent("playerInfoUpload", data);

        // Keep the most recent player entries in preferences
        Context context = contextRef.get();
        if (context != null) {
            String key = "player_info_key";
            String userArrayStr = PreferencesUtil.getString(context, key);
            JSONArray users = null;
            try {
                if(!StringUtil.isBlank(userArrayStr)){
                    users = new JSONArray(userArrayStr);
                }else{
                    users = new JSONArray();
                }

                users.put(Json.mapToJsonString(data));
                // Caps the stored list on API 19 and up, where JSONArray.remove exists. Adding a
                // third entry to two gives length 3, the oldest is dropped, and two remain. Below
                // API 19 nothing is removed and the list keeps growing.
                if (users.length() > 2&& Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    users.remove(0);
                }
                PreferencesUtil.putString(context, key, users.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
