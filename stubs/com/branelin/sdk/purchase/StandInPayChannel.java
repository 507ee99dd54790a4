// Stand-in for the billing channels' SDKs (not rebuilt): a channel that answers unpaid (code 101).
// Only a test's own call to setPaysForTest makes it pay: then it tells the SDK server the order is
// paid and reports status 104.
package com.branelin.sdk.purchase;

import android.content.Context;

import com.base.util.LogUtil;
import com.base.util.ThreadUtil;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.commond.task.ServerRequest;
import com.branelin.sdk.dispatch.TaskDispatcher;
import com.branelin.sdk.purchase.func.BranelinPayInfo;
import com.branelin.sdk.purchase.func.PaymentChannel;

import org.json.JSONObject;

import java.util.Collections;

public class StandInPayChannel implements PaymentChannel {
    private static volatile boolean pays;

    private ChannelStatusListener listener;

    public static void setPaysForTest(boolean paysForTest) {
        pays = paysForTest;
    }

    protected static boolean pays() {
        return pays;
    }

    @Override
    public void init(Context context, ChannelStatusListener listener) {
        this.listener = listener;
    }

    @Override
    public void pay(Context context, final BranelinPayInfo payInfo, boolean consumable,
                    final ChannelStatusListener payListener) {
        LogUtil.d(getClass().getSimpleName() + " stand-in pay: " + payInfo.getItemId());
        if (!pays) {
            payListener.onPaymentError(101, BranelinSDKError.newBuilder(101)
                    .setMessage("user did not pay").setDomain("PayChannelStandIn").build());
            return;
        }
        TaskDispatcher.runInBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    ServerRequest.post("pay", new JSONObject(
                            Collections.singletonMap("sdkOrderID", payInfo.getSdkOrderID())));
                } catch (final ServerRequest.ServerException e) {
                    payListener.onPaymentError(105, e.getError());
                    return;
                }
                ThreadUtil.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        payListener.onPaymentStatus(104);
                        if (listener != null) {
                            listener.onPaymentStatus(104);
                        }
                    }
                });
            }
        });
    }
}
