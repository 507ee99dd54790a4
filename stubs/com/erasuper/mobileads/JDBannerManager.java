// Stand-in for the ad SDK (not served): the banner, shown at one position at a time.
package com.erasuper.mobileads;

import com.erasuper.common.EraSuper;

public class JDBannerManager {
    // -1 while no banner shows.
    public static int shownPosition = -1;

    public static void showBanner(int pos) {
        if (EraSuper.adsReady()) {
            EraSuper.showAd("banner", "banner");
            shownPosition = pos;
        }
    }

    public static void dismissBanner() {
        shownPosition = -1;
    }
}
