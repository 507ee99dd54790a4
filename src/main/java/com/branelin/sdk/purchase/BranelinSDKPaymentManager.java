package com.branelin.sdk.purchase;

/**
 * The purchase module's lock: its class object guards the catalog while it is rebuilt.
 */
public class BranelinSDKPaymentManager {
}
