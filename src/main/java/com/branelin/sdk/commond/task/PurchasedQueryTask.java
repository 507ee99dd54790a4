/*
 * Posts the character id to purchased on a background thread and splits the answer into consumable
 * orders and subscription orders. A server failure goes only to onFail. Otherwise
 * onConsumableItems and then onSubscriptionItems are each called once, even when a list is empty.
 */
package com.branelin.sdk.commond.task;

import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.dispatch.TaskDispatcher;
import com.branelin.sdk.purchase.BranelinSDKPurchasedItem;
import com.branelin.sdk.purchase.BranelinSDKSubscriptionItem;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Loads the signed-in user's paid orders (of one character, unless the id is blank) off the main
 * thread: the consumables, then the subscriptions, each to its callback on that thread.
 */
public class PurchasedQueryTask {

    /**
     * All three methods are called on the background thread, not on the caller's thread.
     */
    public interface PurchasedQueryCallback {
        void onConsumableItems(List<BranelinSDKPurchasedItem> items);

        void onSubscriptionItems(List<BranelinSDKSubscriptionItem> items);

        void onFail(BranelinSDKError err);
    }

    public void execute(final String characterId, final PurchasedQueryCallback callback) {
        TaskDispatcher.runInBackground(new Runnable() {
            @Override
            public void run() {
                JSONObject data;
                try {
                    // A null characterId is sent as an empty string, so the body always contains
                    // characterID.
                    data = ServerRequest.post("purchased", new JSONObject(Collections.singletonMap(
                            "characterID", characterId == null ? "" : characterId)));
                } catch (ServerRequest.ServerException e) {
                    callback.onFail(e.getError());
                    return;
                }
                List<BranelinSDKPurchasedItem> consumables = new ArrayList<>();
                // A missing consumables or subscriptions array gives an empty list for that kind.
                JSONArray array = data.optJSONArray("consumables");
                for (int i = 0; array != null && i < array.length(); i++) {
                    JSONObject item = array.optJSONObject(i);
                    // optString and optInt turn missing fields into an empty string and 0.
                    consumables.add(new BranelinSDKPurchasedItem(item.optString("sdkOrderID"),
                            item.optString("itemID"), item.optInt("consumeState")));
                }
                List<BranelinSDKSubscriptionItem> subscriptions = new ArrayList<>();
                array = data.optJSONArray("subscriptions");
                for (int i = 0; array != null && i < array.length(); i++) {
                    JSONObject item = array.optJSONObject(i);
                    // A missing validTime, invalidTime or state becomes 0.
                    subscriptions.add(new BranelinSDKSubscriptionItem(item.optString("sdkOrderID"),
                            item.optString("itemID"), item.optLong("validTime"),
                            item.optLong("invalidTime"), item.optInt("state")));
                }
                // Both lists are built before either callback runs, so onConsumableItems is called
                // only once the whole answer has been parsed.
                callback.onConsumableItems(consumables);
                callback.onSubscriptionItems(subscriptions);
            }
        });
    }
}
