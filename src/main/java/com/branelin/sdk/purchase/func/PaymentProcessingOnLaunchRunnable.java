/*
 * Reports the payment as still processing; PaymentChannelCallback posts it on error code 102 when
 * the caller's callback is non-null.
 */
package com.branelin.sdk.purchase.func;

class PaymentProcessingOnLaunchRunnable implements Runnable {
    final PaymentChannelCallback channelCallback;

    PaymentProcessingOnLaunchRunnable(PaymentChannelCallback channelCallback) {
        this.channelCallback = channelCallback;
    }

    public void run() {
        channelCallback.callback.paymentProcessing(channelCallback.paymentInfo);
    }
}
