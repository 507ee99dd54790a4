/*
 * A plain mutable holder for a purchase request; each field stays null or zero until the game sets
 * it.
 */
package com.branelin.sdk.purchase;

import com.base.IPublic;

/**
 * What the game passes to startPayment: the item, the game's own order id and price, and the
 * character and server that buy it. Region and character id are filled in when left blank.
 */
public class BranelinSDKPaymentInfo implements IPublic {
    /**
     * The order request in PaymentManager takes the item id from the item details, not from this
     * field.
     */
    private String itemID;
    /**
     * Sent unchanged as cpOrderID in the order request.
     */
    private String cpOrderID;
    /**
     * The order request does not send this price; the price to charge comes back in the server's
     * payment method.
     */
    private double price;
    private String currency;
    /**
     * Sent as region in the order request.
     */
    private String region;
    private String characterName;
    /**
     * Sent as characterID in the order request.
     */
    private String characterID;
    private String serverName;
    private String serverID;

    public String getItemID() {
        return itemID;
    }

    public void setItemID(String itemID) {
        this.itemID = itemID;
    }

    public String getCpOrderID() {
        return cpOrderID;
    }

    public void setCpOrderID(String cpOrderID) {
        this.cpOrderID = cpOrderID;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getCharacterName() {
        return characterName;
    }

    public void setCharacterName(String characterName) {
        this.characterName = characterName;
    }

    public String getCharacterID() {
        return characterID;
    }

    public void setCharacterID(String characterID) {
        this.characterID = characterID;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getServerID() {
        return serverID;
    }

    public void setServerID(String serverID) {
        this.serverID = serverID;
    }
}
