/*
 * Holds one log parameter, the order id under "sdkOrderID", for the API-init failure event.
 */
package com.branelin.sdk.purchase.func;

import java.util.HashMap;

class ApiInitFailParams extends HashMap {
    final PaymentChannelCallback channelCallback;

    ApiInitFailParams(PaymentChannelCallback channelCallback) {
        this.channelCallback = channelCallback;
        put("sdkOrderID", channelCallback.orderId);
    }
}
