/*
 * An immutable record of one paid subscription order, built once with its SDK order id, item, time
 * window and state, and read only through its getters.
 */
package com.branelin.sdk.purchase;

import com.base.IPublic;

/**
 * A paid subscription order with its valid and invalid times (ms) and its state.
 */
public class BranelinSDKSubscriptionItem implements IPublic {
    private final String sdkOrderID;
    private final String itemID;
    /**
     * Longs, since millisecond times overflow an int: 3,000,000,000 ms is already past the int
     * limit of 2,147,483,647.
     */
    private final long validTime;
    private final long invalidTime;
    private final int state;

    public BranelinSDKSubscriptionItem(String sdkOrderID, String itemID, long validTime,
                                       long invalidTime, int state) {
        this.sdkOrderID = sdkOrderID;
        this.itemID = itemID;
        this.validTime = validTime;
        this.invalidTime = invalidTime;
        this.state = state;
    }

    public String getSdkOrderID() {
        return sdkOrderID;
    }

    public String getItemID() {
        return itemID;
    }

    public long getValidTime() {
        return validTime;
    }

    public long getInvalidTime() {
        return invalidTime;
    }

    public int getState() {
        return state;
    }
}
