// Stand-in for the WeChat billing channel's SDK (not rebuilt): see StandInPayChannel.
package com.branelin.sdk.purchase.wechat;

import com.branelin.sdk.purchase.StandInPayChannel;

public class WeChatPayManager extends StandInPayChannel {
    private static final WeChatPayManager INSTANCE = new WeChatPayManager();

    public static WeChatPayManager getInstance() {
        return INSTANCE;
    }
}
