/*
 * Reports the payment as processing; PaymentChannelCallback posts it on status 106 when the
 * caller's callback is non-null.
 */
package com.branelin.sdk.purchase.func;

class PaymentProcessingRunnable implements Runnable {
    final PaymentChannelCallback channelCallback;

    PaymentProcessingRunnable(PaymentChannelCallback channelCallback) {
        this.channelCallback = channelCallback;
    }

    public void run() {
        channelCallback.callback.paymentProcessing(channelCallback.paymentInfo);
    }
}
