/*
 * Starts AppsFlyer with the dev key read from ConfigManager and the shared AF_LISTENER, and
 * forwards app events to it. It also caches the install conversion data that AppsFlyer reports.
 * When that data arrives, its values are turned into strings and kept in a static field for
 * getConversionData. They are also passed, on the main thread, to whatever ConversionListener is
 * registered when the posted runnable runs. A listener registered after the data has arrived gets
 * no callback and must read getConversionData instead.
 */
package com.branelin.sdk.base;

import android.content.Context;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.base.util.LogUtil;
import com.base.util.ThreadUtil;
import com.branelin.core.BranelinSDKEvents;
import com.branelin.core.BranelinSDKModuleInfo;
import com.branelin.sdk.config.ConfigManager;

import java.util.HashMap;
import java.util.Map;

/**
 * AppsFlyer: started with the manifest's dev key; keeps the install conversion data it delivers
 * and hands it, on the main thread, to the conversion listener.
 */
public class AnalyticsTracker {

    public interface ConversionListener {
        void onInstallConversionDataLoaded(Map<String, String> conversionData);
    }

    /**
     * Null until AppsFlyer reports conversion data; each report replaces the whole map.
     */
    private static volatile Map<String, String> conversionData;
    /**
     * Read by the main-thread runnable when it runs, not when it is posted.
     */
    private static volatile ConversionListener conversionListener;

    /**
     * What AppsFlyer is given at init.
     */
    static final AppsFlyerConversionListener AF_LISTENER = new AppsFlyerConversionListener() {
        @Override
        public void onConversionDataSuccess(Map<String, Object> data) {
            // Each value goes through String.valueOf, so a null value becomes "null" and a nested
            // object becomes its toString text.
            final Map<String, String> converted = new HashMap<>();
            for (Map.Entry<String, Object> entry : data.entrySet()) {
                converted.put(entry.getKey(), String.valueOf(entry.getValue()));
            }
            // Stored before the main-thread post, so getConversionData already returns this data
            // when the listener is called.
            conversionData = converted;
            BranelinSDKEvents.logSDKInfo("AFOnConversionDataReceived", new BranelinSDKModuleInfo("sdk", "analytics"));
            ThreadUtil.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    // Read once into a local, so a listener cleared between the null check and the
                    // call cannot cause a null dereference.
                    ConversionListener listener = conversionListener;
                    if (listener != null) {
                        listener.onInstallConversionDataLoaded(converted);
                    }
                }
            });
        }

        @Override
        public void onConversionDataFail(String error) {
            LogUtil.w("AppsFlyer conversion data failed: " + error);
        }

        @Override
        public void onAppOpenAttribution(Map<String, String> data) {
            LogUtil.i("AppsFlyer app open attribution: " + data);
        }

        @Override
        public void onAttributionFailure(String error) {
            LogUtil.w("AppsFlyer attribution failed: " + error);
        }
    };

    public static void start(Context context) {
        String devKey = ConfigManager.getString(ConfigManager.ConfigKey.KEY_AF_DEV_KEY, context);
        // AppsFlyer is given the application context rather than the passed one; init runs before
        // start, in that order.
        AppsFlyerLib.getInstance().init(devKey, AF_LISTENER, context.getApplicationContext());
        AppsFlyerLib.getInstance().start(context.getApplicationContext());
        BranelinSDKEvents.logSDKInfo("AFInit", new BranelinSDKModuleInfo("sdk", "analytics"));
    }

    /**
     * Passes the event straight to AppsFlyer; nothing is posted to the SDK server.
     */
    public static void trackEvent(Context context, String eventName, Map<String, Object> params) {
        AppsFlyerLib.getInstance().logEvent(context, eventName, params);
    }

    public static void setConversionListener(ConversionListener listener) {
        conversionListener = listener;
    }

    /**
     * Returns the cached map itself, shared by all callers, or null before any conversion data has
     * arrived.
     */
    public static Map<String, String> getConversionData() {
        return conversionData;
    }
}
