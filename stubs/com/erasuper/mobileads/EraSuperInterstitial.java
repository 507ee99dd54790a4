// Stand-in for the ad SDK (not served): interstitial ads, one instance per show.
package com.erasuper.mobileads;

import com.erasuper.common.EraSuper;

import java.util.Map;

public class EraSuperInterstitial {
    public interface InterstitialAdListener {
        void onInterstitialLoaded(EraSuperInterstitial interstitial);

        void onInterstitialFailed(EraSuperInterstitial interstitial, EraSuperErrorCode errorCode);

        void onInterstitialShown(EraSuperInterstitial interstitial);

        void onInterstitialClicked(EraSuperInterstitial interstitial);

        void onInterstitialDismissed(EraSuperInterstitial interstitial);
    }

    private static InterstitialAdListener gameListener;
    private final String entry;
    private Map<String, String> lastAdResponse;

    private EraSuperInterstitial(String entry) {
        this.entry = entry;
    }

    public static void setGameInterstitialListener(InterstitialAdListener listener) {
        gameListener = listener;
    }

    public static boolean hasInterstitial(String entry) {
        return EraSuper.adsReady();
    }

    public static void ShowInterstitial(String entry) {
        EraSuperInterstitial ad = new EraSuperInterstitial(entry);
        if (!EraSuper.adsReady()) {
            if (gameListener != null) gameListener.onInterstitialFailed(ad, EraSuperErrorCode.ADS_NOT_READY);
            return;
        }
        ad.lastAdResponse = EraSuper.showAd("interstitial", entry);
        if (gameListener != null) {
            gameListener.onInterstitialLoaded(ad);
            gameListener.onInterstitialShown(ad);
            // A click is reported on every show here, though a real ad SDK reports one only when
            // the user taps the ad.
            gameListener.onInterstitialClicked(ad);
            gameListener.onInterstitialDismissed(ad);
        }
    }

    public String getCurrentTryToShowGameEntry() {
        return entry;
    }

    public Map<String, String> getLastAdResponse() {
        return lastAdResponse;
    }
}
