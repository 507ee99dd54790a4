/*
 * Holds one log parameter, the order id under "sdkOrderID", for the product-query failure event.
 */
package com.branelin.sdk.purchase.func;

import java.util.HashMap;

class GoogleQueryFailParams extends HashMap {
    final PaymentChannelCallback channelCallback;

    GoogleQueryFailParams(PaymentChannelCallback channelCallback) {
        this.channelCallback = channelCallback;
        put("sdkOrderID", channelCallback.orderId);
    }
}
