/*
 * Holds the requested item ids array (null when every item was asked for) as parameters for the
 * catalog-failure event.
 */
package com.branelin.sdk.purchase.func;

import java.util.HashMap;

class CatalogErrorParams extends HashMap {
    final CatalogFetchCallback catalogFetch;

    CatalogErrorParams(CatalogFetchCallback catalogFetch) {
        this.catalogFetch = catalogFetch;
        put("itemIDs", catalogFetch.itemIds);
    }
}
