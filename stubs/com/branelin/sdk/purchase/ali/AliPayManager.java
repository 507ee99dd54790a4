// Stand-in for the Ali billing channel's SDK (not rebuilt): see StandInPayChannel.
package com.branelin.sdk.purchase.ali;

import com.branelin.sdk.purchase.StandInPayChannel;

public class AliPayManager extends StandInPayChannel {
    private static final AliPayManager INSTANCE = new AliPayManager();

    public static AliPayManager getInstance() {
        return INSTANCE;
    }
}
