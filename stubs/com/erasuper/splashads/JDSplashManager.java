// Stand-in for the ad SDK (not served): the splash ad, available once initialized and the AB settings are in.
package com.erasuper.splashads;

import android.content.Context;

import com.branelin.BraneLinSplashAdListener;
import com.branelin.BranelinAdInfo;
import com.erasuper.common.EraSuper;
import com.erasuper.mobileads.EraSuperErrorCode;
import com.jlog.SdkHelper;

public class JDSplashManager {
    private static final String ENTRY = "splash";
    public static BraneLinSplashAdListener adListener;
    private static boolean initialized;

    public static void init(Context context) {
        initialized = true;
    }

    public static boolean hasSplash() {
        return initialized && EraSuper.adsReady();
    }

    public static void showSplash(Context context) {
        if (!hasSplash()) {
            EraSuperErrorCode code = EraSuperErrorCode.ADS_NOT_READY;
            if (adListener != null) adListener.onSplashFailed(ENTRY, code.getIntCode(), code.toString());
            return;
        }
        BranelinAdInfo info = SdkHelper.toAdInfo(EraSuper.showAd("splash", ENTRY));
        if (adListener != null) {
            adListener.onSplashLoaded(ENTRY, info);
            adListener.onSplashShown(ENTRY, info);
            adListener.onSplashDismissed(ENTRY, info);
        }
    }
}
