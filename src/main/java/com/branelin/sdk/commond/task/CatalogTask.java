/*
 * Posts an empty body to catalog on a background thread. Each element of the answer's items array
 * becomes one BranelinSDKPaymentItemDetails.
 */
package com.branelin.sdk.commond.task;

import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.dispatch.TaskDispatcher;
import com.branelin.sdk.purchase.BranelinSDKPaymentItemDetails;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the item catalog from the server off the main thread; the callback runs on that thread.
 */
public class CatalogTask {

    public interface CatalogCallback {
        void onCatalogLoaded(List<BranelinSDKPaymentItemDetails> items);

        void onFail(BranelinSDKError err);
    }

    /**
     * Returns at once. A ServerException goes to onFail and ends the run; otherwise
     * onCatalogLoaded gets the list. Both are called on the background thread, so UI work must
     * switch threads itself.
     */
    public void execute(final CatalogCallback callback) {
        TaskDispatcher.runInBackground(new Runnable() {
            @Override
            public void run() {
                JSONObject data;
                try {
                    data = ServerRequest.post("catalog", new JSONObject());
                } catch (ServerRequest.ServerException e) {
                    callback.onFail(e.getError());
                    return;
                }
                JSONArray array = data.optJSONArray("items");
                List<BranelinSDKPaymentItemDetails> items = new ArrayList<>();
                // A missing items array gives an empty list, not a failure.
                for (int i = 0; array != null && i < array.length(); i++) {
                    JSONObject item = array.optJSONObject(i);
                    // Missing string fields become empty strings, and a missing price becomes NaN
                    // through optDouble.
                    items.add(new BranelinSDKPaymentItemDetails(item.optString("itemID"),
                            item.optString("type"), item.optString("displayName"),
                            item.optDouble("price"), item.optString("currency")));
                }
                callback.onCatalogLoaded(items);
            }
        });
    }
}
