/*
 * Holds one log parameter, the order id under "sdkOrderID", for the launch-failure-or-overtime
 * event.
 */
package com.branelin.sdk.purchase.func;

import java.util.HashMap;

class LaunchFailParams extends HashMap {
    final PaymentChannelCallback channelCallback;

    LaunchFailParams(PaymentChannelCallback channelCallback) {
        this.channelCallback = channelCallback;
        put("sdkOrderID", channelCallback.orderId);
    }
}
