/*
 * Builds an order body from the item, the game's order data and the manifest's distributor, posts
 * it to the server's order endpoint on the shared task thread, and turns the reply's method object
 * into a BranelinSDKPaymentMethods. Answers go back on the main thread: a server failure gives
 * only a failed list result, and a success gives a list result followed by the order id and
 * method. init hands the context to ServerRequest for later requests.
 */
package com.branelin.sdk.purchase.func;

import android.content.Context;

import com.base.util.ThreadUtil;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.commond.task.ServerRequest;
import com.branelin.sdk.config.ConfigManager;
import com.branelin.sdk.dispatch.TaskDispatcher;
import com.branelin.sdk.purchase.BranelinSDKPaymentInfo;
import com.branelin.sdk.purchase.BranelinSDKPaymentItemDetails;
import com.branelin.sdk.purchase.BranelinSDKPaymentMethods;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Asks the SDK server for an order and the payment method that the distributor pays it with.
 */
public class PaymentManager {

    public interface PaymentManagerListener {
        void onPaymentListResult(boolean ok, BranelinSDKError error);

        void onPaymentMethod(String sdkOrderID, BranelinSDKPaymentMethods method);
    }

    private static final PaymentManager INSTANCE = new PaymentManager();

    public static PaymentManager getInstance() {
        return INSTANCE;
    }

    /**
     * Keeps the application context for the server requests.
     */
    public void init(Context context) {
        ServerRequest.keepContext(context);
    }

    /**
     * The request runs off the main thread; both answers come on the main thread, the method only
     * after a successful list result.
     */
    public void fetchPaymentMethods(final Context context, final BranelinSDKPaymentItemDetails itemDetails,
                                    final BranelinSDKPaymentInfo paymentInfo,
                                    final PaymentManagerListener listener) {
        // Read on the calling thread before queuing; a missing distributor setting is sent as an
        // empty string rather than null.
        final String distributor = ConfigManager.getString(ConfigManager.ConfigKey.KEY_DISTRIBUTOR, context, "");
        // Shares the TaskDispatcher thread, so the order waits behind any tasks already queued.
        TaskDispatcher.runInBackground(new Runnable() {
            @Override
            public void run() {
                Map<String, String> body = new HashMap<>();
                body.put("itemID", itemDetails.getItemID());
                body.put("characterID", paymentInfo.getCharacterID());
                body.put("cpOrderID", paymentInfo.getCpOrderID());
                body.put("region", paymentInfo.getRegion());
                body.put("distributor", distributor);
                final JSONObject data;
                try {
                    data = ServerRequest.post("order", new JSONObject(body));
                } catch (final ServerRequest.ServerException e) {
                    ThreadUtil.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onPaymentListResult(false, e.getError());
                        }
                    });
                    return;
                }
                // The fields are read with opt getters, so a missing field becomes an empty
                // string, or NaN for the price.
                JSONObject m = data.optJSONObject("method");
                final BranelinSDKPaymentMethods method = new BranelinSDKPaymentMethods(m.optString("type"),
                        m.optString("storeItemId"), m.optString("payload"), m.optDouble("price"),
                        m.optString("currency"));
                ThreadUtil.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // Both calls run in one main-thread runnable, so the listener always gets
                        // the list result right before the method, with nothing posted between
                        // them.
                        listener.onPaymentListResult(true, null);
                        listener.onPaymentMethod(data.optString("sdkOrderID"), method);
                    }
                });
            }
        });
    }
}
