/*
 * Callback for fetching invitees: onSuccess gets the list of invitee strings, onFail the SDK
 * error.
 */
package com.branelin.authcore.invite;

import com.base.IPublic;
import com.branelin.core.info.BranelinSDKError;

import java.util.List;

public interface BranelinSDKFetchInviteeListCallback extends IPublic {
    void onSuccess(List<String> invitees);

    void onFail(BranelinSDKError error);
}
