// Stand-in for the Oppo billing channel's SDK (not rebuilt): see StandInPayChannel.
package com.branelin.sdk.purchase.oppo;

import com.branelin.sdk.purchase.StandInPayChannel;

public class OppoPayManager extends StandInPayChannel {
    private static final OppoPayManager INSTANCE = new OppoPayManager();

    public static OppoPayManager getInstance() {
        return INSTANCE;
    }
}
