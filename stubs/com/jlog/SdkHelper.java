// Stand-in for the ad SDK (not served): its shared helper (version, puid, user id, logging, ad event sink, ad info).
package com.jlog;

import android.content.Context;

import com.base.id.Puid;
import com.base.util.LogUtil;
import com.branelin.BranelinAdInfo;
import com.erasuper.common.EraSuper;

import java.util.Map;

public class SdkHelper {
    public static String sdkVersion = "1.0.0";
    public static String userId;
    public static boolean logEnabled;
    public static EraSuper.AdsEventInterface adsEventInterface;
    private static String puid;

    public static void setPuid(String id) {
        puid = id;
    }

    public static String getPuid(Context context) {
        return puid != null ? puid : Puid.getPuid(context);
    }

    public static void setUserId(String id) {
        userId = id;
    }

    public static void log(String msg) {
        if (logEnabled) LogUtil.d(msg);
    }

    public static BranelinAdInfo toAdInfo(Map<String, String> adResponse) {
        return new BranelinAdInfo(adResponse.get("networkType"), adResponse.get("placementId"), adResponse.get("adUnitId"));
    }
}
