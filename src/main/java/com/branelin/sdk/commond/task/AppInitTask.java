/*
 * Runs at app start. It records the puid in a static field, posts AppsFlyer startup to the main
 * thread, then sends the puid and command to appinit and returns the answer's message.
 */
package com.branelin.sdk.commond.task;

import android.content.Context;

import com.base.id.Puid;
import com.base.util.ThreadUtil;
import com.branelin.sdk.base.AnalyticsTracker;
import com.branelin.sdk.command.model.AppInitRequest;
import com.branelin.sdk.command.model.AppInitResponse;
import com.branelin.sdk.dispatch.TaskDispatcher;

import org.json.JSONObject;

/**
 * Keeps the device's puid, starts AppsFlyer and tells the server the app started.
 */
public class AppInitTask implements TaskDispatcher.Task<AppInitRequest, AppInitResponse> {

    /**
     * ServerRequest reads this for the puid header. It is null until run has been called, so
     * requests sent before then carry no puid header.
     */
    public static String puid;

    @Override
    public AppInitResponse run(AppInitRequest request) throws Exception {
        final Context context = request.getContext();
        puid = Puid.getPuid(context);
        // Only posted, not awaited, so the appinit request can go out before AppsFlyer has
        // started.
        ThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                AnalyticsTracker.start(context);
            }
        });
        JSONObject body = new JSONObject().put("puid", puid).put("command", request.getCommand());
        // A missing message gives an empty string; a failed post throws ServerException out of
        // run.
        return new AppInitResponse(ServerRequest.post("appinit", body).optString("message"));
    }
}
