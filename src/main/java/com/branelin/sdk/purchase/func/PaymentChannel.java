package com.branelin.sdk.purchase.func;

import android.content.Context;

import com.branelin.core.info.BranelinSDKError;

/**
 * A billing channel (a store or a payment app). init keeps the listener for statuses the channel
 * reports by itself; pay reports the outcome of one payment to the listener it is given.
 */
public interface PaymentChannel {

    void init(Context context, ChannelStatusListener listener);

    void pay(Context context, BranelinPayInfo payInfo, boolean consumable, ChannelStatusListener listener);

    /**
     * Status and error codes: see PaymentChannelCallback for their meaning.
     */
    interface ChannelStatusListener {
        void onPaymentStatus(int status);

        void onPaymentError(int code, BranelinSDKError error);
    }
}
