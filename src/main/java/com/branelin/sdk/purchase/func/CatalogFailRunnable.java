/*
 * Calls the caller's catalog callback with the load error; CatalogFetchCallback posts it to the
 * main thread only when that callback is non-null.
 */
package com.branelin.sdk.purchase.func;

import com.branelin.core.info.BranelinSDKError;

class CatalogFailRunnable implements Runnable {
    final CatalogFetchCallback catalogFetch;
    final BranelinSDKError err;

    CatalogFailRunnable(CatalogFetchCallback catalogFetch, BranelinSDKError err) {
        this.catalogFetch = catalogFetch;
        this.err = err;
    }

    public void run() {
        catalogFetch.callback.failure(err);
    }
}
