/*
 * Reports the payment as still processing; PaymentChannelCallback posts it on error code 103 when
 * the caller's callback is non-null.
 */
package com.branelin.sdk.purchase.func;

class PaymentProcessingOnWaitRunnable implements Runnable {
    final PaymentChannelCallback channelCallback;

    PaymentProcessingOnWaitRunnable(PaymentChannelCallback channelCallback) {
        this.channelCallback = channelCallback;
    }

    public void run() {
        channelCallback.callback.paymentProcessing(channelCallback.paymentInfo);
    }
}
