// Stand-in for the Vivo billing channel's SDK (not rebuilt): see StandInPayChannel.
package com.branelin.sdk.purchase.vivo;

import com.branelin.sdk.purchase.StandInPayChannel;

public class VivoPayManager extends StandInPayChannel {
    private static final VivoPayManager INSTANCE = new VivoPayManager();

    public static VivoPayManager getInstance() {
        return INSTANCE;
    }
}
