// Stand-in for the ad SDK (not served): rewarded videos.
package com.erasuper.mobileads;

import com.branelin.BraneLinRewardedVideoListener;
import com.branelin.BranelinAdInfo;
import com.erasuper.common.EraSuper;
import com.jlog.SdkHelper;

public class EraSuperRewardedVideos {
    private static BraneLinRewardedVideoListener gameListener;

    public static void setGameRewardedVideoListener(BraneLinRewardedVideoListener listener) {
        gameListener = listener;
    }

    public static boolean hasRewardedVideo(String entry) {
        return EraSuper.adsReady();
    }

    public static void showRewardedVideo(String entry) {
        if (!EraSuper.adsReady()) {
            EraSuperErrorCode code = EraSuperErrorCode.ADS_NOT_READY;
            if (gameListener != null) gameListener.onRewardedVideoLoadFailure(entry, code.getIntCode(), code.toString());
            return;
        }
        BranelinAdInfo info = SdkHelper.toAdInfo(EraSuper.showAd("reward", entry));
        if (gameListener != null) {
            gameListener.onRewardedVideoLoadSuccess(entry, info);
            gameListener.onRewardedVideoStarted(entry, info);
            // Each show here fires a click and completion; a real ad SDK fires them only on a tap
            // or a watched video.
            gameListener.onRewardedVideoClicked(entry, info);
            gameListener.onRewardedVideoCompleted(entry, info);
            gameListener.onRewardedVideoClosed(entry, info);
        }
    }
}
