/*
 * Arguments for uploading an invite code: a context, and the code itself, kept unchanged.
 */
package com.branelin.sdk.command.model;

import android.content.Context;

import com.branelin.sdk.dispatch.TaskArgs;

public class UploadInviteCodeRequest extends TaskArgs {
    private final String inviteCode;

    public UploadInviteCodeRequest(Context context, String inviteCode) {
        super(context);
        this.inviteCode = inviteCode;
    }

    public String getInviteCode() {
        return inviteCode;
    }
}
