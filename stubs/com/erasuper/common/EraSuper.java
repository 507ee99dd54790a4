// Stand-in for the ad SDK (not served): its entry point, holding the AB settings that make ads available, the listeners and the lifecycle state.
package com.erasuper.common;

import android.app.Activity;
import android.content.Context;

import com.jlog.SdkHelper;

import java.util.HashMap;
import java.util.Map;

public class EraSuper {
    public interface InGameOnlineParamsListener {
        void onlineParamsUpdate(Map<String, String> params);
    }

    public interface OnPluginResultListener {
        void callBackToCocos(String callback, String result);
    }

    public interface AdsEventInterface {
        void onEvent(String event, Map map);
    }

    private static InGameOnlineParamsListener onlineParamsListener;
    private static OnPluginResultListener cocosPluginListener;
    // Null until getAbSettingFromServer ran; no ad is available before.
    private static Map<String, String> abSettings;
    public static String lifecycleState;
    public static boolean debugLog;

    public static void setInGameOnlineParamsListener(InGameOnlineParamsListener listener) {
        onlineParamsListener = listener;
    }

    public static void setCocosPluginListener(OnPluginResultListener listener) {
        cocosPluginListener = listener;
    }

    public static OnPluginResultListener getCocosPluginListener() {
        return cocosPluginListener;
    }

    // No ad server here: the settings are made from the request, the user's AB group from the user id.
    public static void getAbSettingFromServer(String abKey, String userId, Context context) {
        Map<String, String> params = new HashMap<>();
        params.put("abKey", abKey);
        params.put("userId", userId);
        params.put("abGroup", (userId.hashCode() & 1) == 0 ? "A" : "B");
        params.put("packageName", context.getPackageName());
        abSettings = params;
        SdkHelper.log("AB settings: " + params);
        if (onlineParamsListener != null) {
            onlineParamsListener.onlineParamsUpdate(new HashMap<>(params));
        }
    }

    public static boolean adsReady() {
        return abSettings != null;
    }

    public static void clearAbSettings() {
        abSettings = null;
    }

    // Shows one ad of the kind for the entry: returns its ad response and reports the event to the game's log.
    public static Map<String, String> showAd(String kind, String entry) {
        Map<String, String> response = new HashMap<>();
        response.put("networkType", "erasuper");
        response.put("placementId", entry);
        response.put("adUnitId", abSettings.get("abKey") + "_" + kind);
        if (SdkHelper.adsEventInterface != null) {
            Map<String, String> event = new HashMap<>(response);
            event.put("adType", kind);
            event.put("userId", SdkHelper.userId);
            SdkHelper.adsEventInterface.onEvent("ad_show", event);
        }
        return response;
    }

    public static void onStart(Activity activity) {
        lifecycleState = "start";
    }

    public static void onResume(Activity activity) {
        lifecycleState = "resume";
    }

    public static void onPause(Activity activity) {
        lifecycleState = "pause";
    }

    public static void onStop(Activity activity) {
        lifecycleState = "stop";
    }

    public static void onDestroy(Activity activity) {
        lifecycleState = "destroy";
    }

    public static void showDebugLog(boolean isShow) {
        debugLog = isShow;
    }
}
