// Stand-in for the ad SDK (not served): its ad host, secret and ad model settings.
package com.jlog;

import com.erasuper.common.EraSuper;

public class JDAdMasterManager {
    public static String secret;
    public static String adsHost;
    public static boolean useAbHost;

    public static void setAdsHost(String host) {
        adsHost = host;
    }

    public static void resetAdsHost(boolean ab) {
        adsHost = null;
        useAbHost = ab;
    }

    // The ad model goes with the AB settings: ads wait until they are fetched again.
    public static void resetAdsModelVer() {
        EraSuper.clearAbSettings();
    }
}
