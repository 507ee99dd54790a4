/*
 * Callback for uploading an invite code: onSuccess gets the code, onFail the SDK error.
 */
package com.branelin.authcore.invite;

import com.base.IPublic;
import com.branelin.core.info.BranelinSDKError;

public interface BranelinSDKUploadInviteCodeCallback extends IPublic {
    void onSuccess(String inviteCode);

    void onFail(BranelinSDKError error);
}
