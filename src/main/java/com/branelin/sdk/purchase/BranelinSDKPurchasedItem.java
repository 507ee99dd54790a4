/*
 * An immutable record of one paid consumable order, keyed by the SDK's order id rather than the
 * game's own.
 */
package com.branelin.sdk.purchase;

import com.base.IPublic;

/**
 * A paid consumable order. Consume state 0 is unconsumed, 1 consumed.
 */
public class BranelinSDKPurchasedItem implements IPublic {
    private final String sdkOrderID;
    private final String itemID;
    /**
     * Fixed at construction, so a change of state needs a new object.
     */
    private final int consumeState;

    public BranelinSDKPurchasedItem(String sdkOrderID, String itemID, int consumeState) {
        this.sdkOrderID = sdkOrderID;
        this.itemID = itemID;
        this.consumeState = consumeState;
    }

    public String getSdkOrderID() {
        return sdkOrderID;
    }

    public String getItemID() {
        return itemID;
    }

    public int getConsumeState() {
        return consumeState;
    }
}
