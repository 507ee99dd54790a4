/*
 * Reports a payment failure with the stored error to the caller; PaymentChannelCallback posts it
 * to the main thread for error code 108 when the callback is non-null.
 */
package com.branelin.sdk.purchase.func;

import com.branelin.core.info.BranelinSDKError;

class PaymentFailedOnCode108Runnable implements Runnable {
    final PaymentChannelCallback channelCallback;
    final BranelinSDKError err;

    PaymentFailedOnCode108Runnable(PaymentChannelCallback channelCallback, BranelinSDKError err) {
        this.channelCallback = channelCallback;
        this.err = err;
    }

    public void run() {
        channelCallback.callback.paymentFailed(channelCallback.paymentInfo, err);
    }
}
