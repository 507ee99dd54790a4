package com.branelin;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.branelin.sdk.config.ConfigManager;
import com.branelin.sdk.dispatch.TaskDispatcher;

import org.json.JSONObject;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import sdkserver.SdkServer;

/**
 * Shared test steps: the SDK server stand-in at the configured url, and waiting until the SDK's
 * background work and the main-thread results it posts are done.
 */
public class SdkTestSupport {

    public static void startServer(Context context) throws Exception {
        SdkServer.startFor(ConfigManager.getString(ConfigManager.ConfigKey.KEY_SERVER_URL, context));
    }

    public static void settle() throws InterruptedException {
        for (int i = 0; i < 4; i++) {
            CountDownLatch done = new CountDownLatch(1);
            TaskDispatcher.runInBackground(done::countDown);
            done.await(10, TimeUnit.SECONDS);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The newest event of that name the server got, or null. */
    public static JSONObject lastEvent(String name) {
        JSONObject found = null;
        for (JSONObject event : SdkServer.events()) {
            if (name.equals(event.optString("name"))) {
                found = event;
            }
        }
        return found;
    }

    public static void setMetaData(Context context, String name, String value) {
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName())
                .applicationInfo.metaData.putString(name, value);
    }
}
