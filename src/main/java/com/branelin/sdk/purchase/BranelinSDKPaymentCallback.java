/*
 * Lets the game hear of a payment that failed, with its info and error, or that is still
 * processing.
 */
package com.branelin.sdk.purchase;

import com.base.IPublic;
import com.branelin.core.info.BranelinSDKError;

public interface BranelinSDKPaymentCallback extends IPublic {
    void paymentFailed(BranelinSDKPaymentInfo paymentInfo, BranelinSDKError error);

    void paymentProcessing(BranelinSDKPaymentInfo paymentInfo);
}
