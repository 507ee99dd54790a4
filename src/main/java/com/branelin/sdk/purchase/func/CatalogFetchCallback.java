/*
 * Handles the result of one catalog load for SDKPurchaseDelegate. On success it replaces the
 * delegate's catalog list and its id-to-position map, then posts the requested items to the caller
 * on the main thread. On failure it logs an error event and posts the error. The caller's item ids
 * and callback are kept here for the Runnables it posts.
 */
package com.branelin.sdk.purchase.func;

import com.base.util.LogUtil;
import com.base.util.ThreadUtil;
import com.branelin.core.BranelinSDKCallback;
import com.branelin.core.BranelinSDKEvents;
import com.branelin.core.BranelinSDKModuleInfo;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.commond.task.CatalogTask;
import com.branelin.sdk.purchase.BranelinSDKPaymentItemDetails;
import com.branelin.sdk.purchase.BranelinSDKPaymentManager;

import java.util.List;

class CatalogFetchCallback implements CatalogTask.CatalogCallback {
    final SDKPurchaseDelegate delegate;
    final BranelinSDKCallback callback;
    final String[] itemIds;

    CatalogFetchCallback(SDKPurchaseDelegate delegate, BranelinSDKCallback callback, String[] itemIds) {
        this.delegate = delegate;
        this.callback = callback;
        this.itemIds = itemIds;
    }

    @Override
    public void onCatalogLoaded(List<BranelinSDKPaymentItemDetails> items) {
        LogUtil.d("Get the price list success：" + items);
        BranelinSDKEvents.logSDKInfo("SDK_getCatalogSuc",
                new BranelinSDKModuleInfo("sdk", "purchase"));
        // The list and map are cleared and refilled under one lock, so each map value is that
        // item's position in the list. A duplicate id keeps both list entries but maps to the
        // later position.
        synchronized (BranelinSDKPaymentManager.class) {
            delegate.paymentItemDetails.clear();
            delegate.itemIndexMap.clear();

            int index = 0;
            for (BranelinSDKPaymentItemDetails item : items) {
                delegate.paymentItemDetails.add(item);
                delegate.itemIndexMap.put(item.getItemID(), index);
                index++;
            }
            // The success Runnable selects the requested items when it runs, so it sees the list
            // as it stands at that moment.
            if (callback != null) {
                ThreadUtil.runOnMainThread(new CatalogSuccessRunnable(this));
            }
        }
    }

    @Override
    public void onFail(BranelinSDKError err) {
        BranelinSDKEvents.logSDKError("SDK_getCatalogFail", new CatalogErrorParams(this), err,
                new BranelinSDKModuleInfo("sdk", "purchase"));
        if (callback != null) {
            ThreadUtil.runOnMainThread(new CatalogFailRunnable(this, err));
        }
    }
}
