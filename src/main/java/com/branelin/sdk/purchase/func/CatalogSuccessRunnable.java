/*
 * Delivers catalog success on the main thread, picking the requested items from the delegate's
 * list when run, not when posted.
 */
package com.branelin.sdk.purchase.func;

class CatalogSuccessRunnable implements Runnable {
    final CatalogFetchCallback catalogFetch;

    CatalogSuccessRunnable(CatalogFetchCallback catalogFetch) {
        this.catalogFetch = catalogFetch;
    }

    public void run() {
        catalogFetch.callback.success(catalogFetch.delegate.selectItemDetails(catalogFetch.itemIds));
    }
}
