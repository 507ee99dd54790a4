/*
 * Receives status and error codes from a payment channel for one order. It turns them into caller
 * callbacks posted to the main thread, logged events, and poll-interval resets on the shared
 * SDKPurchaseDelegate. Each code builds a small Runnable that calls the caller's
 * BranelinSDKPaymentCallback with the stored paymentInfo. No Runnable is posted when the caller
 * passed a null callback.
 */
package com.branelin.sdk.purchase.func;

import com.base.util.LogUtil;
import com.base.util.ThreadUtil;
import com.branelin.core.BranelinSDKEvents;
import com.branelin.core.BranelinSDKModuleInfo;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.purchase.BranelinSDKPaymentCallback;
import com.branelin.sdk.purchase.BranelinSDKPaymentInfo;

class PaymentChannelCallback implements PaymentChannel.ChannelStatusListener {
    final SDKPurchaseDelegate delegate;
    final BranelinSDKPaymentCallback callback;
    final BranelinSDKPaymentInfo paymentInfo;
    final String channelName;
    /**
     * Order id from the payment-method response; the failure params objects log it under
     * "sdkOrderID".
     */
    final String orderId;

    PaymentChannelCallback(SDKPurchaseDelegate delegate, BranelinSDKPaymentCallback callback, BranelinSDKPaymentInfo paymentInfo, String channelName, String sdkOrderID) {
        this.delegate = delegate;
        this.callback = callback;
        this.paymentInfo = paymentInfo;
        this.channelName = channelName;
        this.orderId = sdkOrderID;
    }

    /**
     * Statuses 104 and 107 reset the poll interval. Status 106 reports processing to the caller,
     * and also resets the interval when channelName equals the literal checked below. Any other
     * status is ignored.
     */
    public void onPaymentStatus(int status) {
        switch (status) {
            case 104:
                LogUtil.d("CP调用支付接口，并且SDK成功调用服务器验证票据接口后将重置间隔时间为1s，且重新加长");
                delegate.resetPollInterval();
                break;
            case 106:
                if (callback != null) {
                    ThreadUtil.runOnMainThread(new PaymentProcessingRunnable(this));
                }

                if (channelName.equals("OppoPay")) {
                    delegate.resetPollInterval();
                }
                break;
            case 107:
                LogUtil.d("H5加载成功，重置轮询间隔时间为1s，且重新加长");
                delegate.resetPollInterval();
        }
    }

    /**
     * Codes 100, 101, 105, 107 and 108 report a failure carrying err, while 102 and 103 report
     * processing, not failure. Events are logged on the calling thread right away, so they come
     * before the posted callback runs. Any other code is dropped with no callback.
     */
    public void onPaymentError(int code, BranelinSDKError err) {
        switch (code) {
            case 100:
                if (callback != null) {
                    ThreadUtil.runOnMainThread(new PaymentFailedOnCode100Runnable(this, err));
                }

                BranelinSDKEvents.logSDKError(channelName + "ApiInitFail",
                        new ApiInitFailParams(this), err,
                        new BranelinSDKModuleInfo("sdk", "purchase"));
                return;
            case 101:
                if (callback != null) {
                    ThreadUtil.runOnMainThread(new PaymentFailedOnCode101Runnable(this, err));
                }
                return;
            case 102:
                if (callback != null) {
                    ThreadUtil.runOnMainThread(new PaymentProcessingOnLaunchRunnable(this));
                }

                // Logged as info, not as an error, because this code reports processing rather
                // than failure to the caller.
                BranelinSDKEvents.logSDKInfo(channelName + "LaunchFailOrOvertime",
                        new LaunchFailParams(this), new BranelinSDKModuleInfo("sdk", "purchase"));
                return;
            case 103:
                if (callback != null) {
                    ThreadUtil.runOnMainThread(new PaymentProcessingOnWaitRunnable(this));
                }
                return;
            case 105:
                if (callback != null) {
                    ThreadUtil.runOnMainThread(new PaymentFailedOnCode105Runnable(this, err));
                }
                return;
            case 107:
                if (callback != null) {
                    ThreadUtil.runOnMainThread(new PaymentFailedOnCode107Runnable(this, err));
                }

                // Unlike codes 100 and 102, this event name is fixed and does not start with
                // channelName.
                BranelinSDKEvents.logSDKError("GoogleQueryProductFail",
                        new GoogleQueryFailParams(this), err,
                        new BranelinSDKModuleInfo("sdk", "purchase"));
                return;
            case 108:
                if (callback != null) {
                    ThreadUtil.runOnMainThread(new PaymentFailedOnCode108Runnable(this, err));
                }
                return;
            default:
        }
    }
}
