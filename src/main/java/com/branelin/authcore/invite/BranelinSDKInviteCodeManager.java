/*
 * Exposes three invite-code calls: listing invitees, uploading a code and creating one. Each call
 * dispatches a task through TaskDispatcher and turns the TaskResult into onSuccess with its data
 * or onFail with its error on the caller's callback. A null callback is allowed and drops the
 * result. The manager is a lazily created singleton that holds no state of its own, so the calls
 * can be made in any order.
 */
package com.branelin.authcore.invite;

import com.base.IPublic;
import com.branelin.sdk.command.model.UploadInviteCodeRequest;
import com.branelin.sdk.commond.task.CreateInviteCodeTask;
import com.branelin.sdk.commond.task.FetchInviteeListTask;
import com.branelin.sdk.commond.task.UploadInviteCodeTask;
import com.branelin.sdk.dispatch.TaskArgs;
import com.branelin.sdk.dispatch.TaskDispatcher;
import com.branelin.sdk.dispatch.TaskResult;

import java.util.List;

public class BranelinSDKInviteCodeManager implements IPublic {

    private static BranelinSDKInviteCodeManager manager;

    private BranelinSDKInviteCodeManager() {
    }

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static BranelinSDKInviteCodeManager getInstance() {
        if (manager == null) {
            manager = new BranelinSDKInviteCodeManager();
        }
        return manager;
    }

    public void fetchInviteeList(final BranelinSDKFetchInviteeListCallback callback) {
        // No context is passed; the task gets a TaskArgs built with null.
        TaskArgs args = new TaskArgs(null);
        TaskDispatcher.execute(FetchInviteeListTask.class, args, new TaskDispatcher.Callback<List<String>>() {
            @Override
            public void onResult(TaskResult<List<String>> result) {
                if (callback != null) {
                    if (result.isSuccess()) {
                        callback.onSuccess(result.getData());
                    } else {
                        callback.onFail(result.getError());
                    }
                }
            }
        });
    }

    public void uploadInviteCode(String inviteCode, final BranelinSDKUploadInviteCodeCallback callback) {
        // The invite code is forwarded as given, together with a null context.
        UploadInviteCodeRequest request = new UploadInviteCodeRequest(null, inviteCode);
        TaskDispatcher.execute(UploadInviteCodeTask.class, request, new TaskDispatcher.Callback<String>() {
            @Override
            public void onResult(TaskResult<String> result) {
                if (callback != null) {
                    if (result.isSuccess()) {
                        callback.onSuccess(result.getData());
                    } else {
                        callback.onFail(result.getError());
                    }
                }
            }
        });
    }

    public void createInviteCode(final BranelinSDKCreateInviteCodeCallback callback) {
        // Same shape as fetchInviteeList, except that the success data is a single String.
        TaskArgs request = new TaskArgs(null);
        TaskDispatcher.execute(CreateInviteCodeTask.class, request, new TaskDispatcher.Callback<String>() {
            @Override
            public void onResult(TaskResult<String> result) {
                if (callback != null) {
                    if (result.isSuccess()) {
                        callback.onSuccess(result.getData());
                    } else {
                        callback.onFail(result.getError());
                    }
                }
            }
        });
    }
}
