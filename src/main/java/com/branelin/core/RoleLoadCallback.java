package com.branelin.core;

import android.os.Handler;
import android.os.Looper;

import com.base.util.LogUtil;
import com.branelin.authcore.info.BranelinSDKRoleInfo;
import com.branelin.sdk.command.model.RoleLoadResponse;
import com.branelin.sdk.dispatch.TaskDispatcher;
import com.branelin.sdk.dispatch.TaskResult;

/**
 * RoleLoadTask callback that retries failures through the core. It keeps the core and role info so
 * each retry resends the same info.
 */
class RoleLoadCallback implements TaskDispatcher.Callback<RoleLoadResponse>{
    private final BranelinSDKCore core;
    final BranelinSDKRoleInfo info;

    public RoleLoadCallback(BranelinSDKCore core, BranelinSDKRoleInfo info) {
        this.core = core;
        this.info = info;
    }

    @Override
    public void onResult(TaskResult<RoleLoadResponse> result) {
        if (result.isError()) {
            LogUtil.e("testLog onRoleLoaded error:" + result.getError());
            // The counter lives on the core, so every retry's callback shares it. Failures one and
            // two schedule a retry. The third leaves roleLoadFailures at 3 and stops.
            core.roleLoadFailures++;
            // Retry on the main thread after 3 seconds, three attempts in all
            if (core.roleLoadFailures < 3) {
                new Handler(Looper.getMainLooper()).postDelayed(new Retry(this), 3000);
            }
        } else {
            LogUtil.e("testLog onRoleLoaded finish:" + result.getData().getMessage());
        }
    }

    private static class Retry implements Runnable {
        private final RoleLoadCallback callback;

        public Retry(RoleLoadCallback roleLoadCallback) {
            callback = roleLoadCallback;
        }

        @Override
        public void run() {
            // Runs on the main looper and goes back through onRoleLoaded, which builds a new
            // callback for the next attempt.
            callback.core.onRoleLoaded(callback.info);

        }
    }
}
