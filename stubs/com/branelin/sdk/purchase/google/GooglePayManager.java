// Stand-in for the Google Play billing channel (not rebuilt): see StandInPayChannel. Restoring
// subscriptions finds nothing to restore unless a test made the channel pay.
package com.branelin.sdk.purchase.google;

import android.content.Context;

import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.purchase.StandInPayChannel;

public class GooglePayManager extends StandInPayChannel {
    private static final GooglePayManager INSTANCE = new GooglePayManager();

    public interface RestoreCallback {
        void onSuccess();

        void onFail(BranelinSDKError err);
    }

    public static GooglePayManager getInstance() {
        return INSTANCE;
    }

    public void restoreSubscriptions(Context context, RestoreCallback callback) {
        if (pays()) {
            callback.onSuccess();
        } else {
            callback.onFail(BranelinSDKError.newBuilder(109).setMessage("nothing to restore")
                    .setDomain("PayChannelStandIn").build());
        }
    }
}
