package com.branelin.sdk.commond.task;

import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.dispatch.TaskDispatcher;

import org.json.JSONObject;

import java.util.Collections;

/**
 * Asks the server to mark a paid consumable order consumed, off the main thread; the callback runs
 * on that thread.
 */
public class ConsumeTask {

    public interface ConsumeCallback {
        void onSuccess();

        void onFail(BranelinSDKError err);
    }

    public void execute(final String sdkOrderId, final ConsumeCallback callback) {
        TaskDispatcher.runInBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    ServerRequest.post("consume",
                            new JSONObject(Collections.singletonMap("sdkOrderID", sdkOrderId)));
                } catch (ServerRequest.ServerException e) {
                    callback.onFail(e.getError());
                    return;
                }
                callback.onSuccess();
            }
        });
    }
}
