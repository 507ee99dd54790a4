// Stand-in for the ad SDK (not served): native ads, shown per entry until closed.
package com.erasuper.nativeads;

import com.branelin.BranelinAdInfo;
import com.branelin.BranelinSDKNativeAdListener;
import com.erasuper.common.EraSuper;
import com.erasuper.mobileads.EraSuperErrorCode;
import com.jlog.SdkHelper;

import java.util.HashMap;
import java.util.Map;

public class EraSuperNative {
    private static BranelinSDKNativeAdListener gameListener;
    private static final Map<String, BranelinAdInfo> showing = new HashMap<>();

    public static void setGameNativeListener(BranelinSDKNativeAdListener listener) {
        gameListener = listener;
    }

    public static boolean hasNativeAd(String entry) {
        return EraSuper.adsReady();
    }

    public static void showNativeAdFixed(String entry, int pos, float size) {
        if (!EraSuper.adsReady()) {
            EraSuperErrorCode code = EraSuperErrorCode.ADS_NOT_READY;
            if (gameListener != null) gameListener.onNativeAdFailed(entry, code.getIntCode(), code.toString());
            return;
        }
        BranelinAdInfo info = SdkHelper.toAdInfo(EraSuper.showAd("native", entry));
        showing.put(entry, info);
        if (gameListener != null) {
            gameListener.onNativeAdLoaded(entry, info);
            gameListener.onNativeAdShown(entry, info);
        }
    }

    public static void closeNativeAd(String entry) {
        BranelinAdInfo info = showing.remove(entry);
        if (info != null && gameListener != null) gameListener.onNativeAdClosed(entry, info);
    }
}
