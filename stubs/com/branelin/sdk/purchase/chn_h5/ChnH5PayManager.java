// Stand-in for the ChnH5 billing channel's SDK (not rebuilt): see StandInPayChannel.
package com.branelin.sdk.purchase.chn_h5;

import com.branelin.sdk.purchase.StandInPayChannel;

public class ChnH5PayManager extends StandInPayChannel {
    private static final ChnH5PayManager INSTANCE = new ChnH5PayManager();

    public static ChnH5PayManager getInstance() {
        return INSTANCE;
    }
}
