/*
 * Launches UnityPlayerActivity under Robolectric with the SDK test server running. It checks that
 * the activity registers itself with MopubUnityPlugin, makes its UnityPlayer the content view, and
 * passes window focus, configuration, memory trim, key, touch and lifecycle calls to that player
 * in order. The resume and activity-result paths are checked through the last AppResumeTask and
 * ActivityResultTask events the server recorded.
 */
package com.mopub.v2;

import static com.branelin.SdkTestSupport.lastEvent;
import static com.branelin.SdkTestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.content.ComponentCallbacks2;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.branelin.SdkTestSupport;
import com.mopub.MopubUnityPlugin;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class UnityPlayerActivityTest {

    @Test
    public void hostsPlayerAndForwardsLifecycleInputAndMemory() throws Exception {
        SdkTestSupport.startServer(RuntimeEnvironment.getApplication());
        // Read before launch so that the identity check at the end shows resuming the activity
        // reported a new AppResumeTask event.
        JSONObject resumedBefore = lastEvent("AppResumeTask");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UnityPlayerActivity.class)
                .putExtra("unity", "-force-gles");
        ActivityController<UnityPlayerActivity> controller =
                Robolectric.buildActivity(UnityPlayerActivity.class, intent).setup();
        UnityPlayerActivity activity = controller.get();
        UnityPlayer player = activity.mUnityPlayer;
        assertSame(activity, MopubUnityPlugin.mActivity);
        assertSame(activity, MopubUnityPlugin.mContext);
        assertEquals("-force-gles", activity.getIntent().getStringExtra("unity"));
        // The player must be the first child of android.R.id.content, so the activity set it as
        // its content view.
        assertSame(player, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));

        activity.onWindowFocusChanged(true);
        activity.onConfigurationChanged(new Configuration());
        activity.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW);
        activity.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL);
        // This KeyEvent constructor builds an ACTION_MULTIPLE event, so "key:" + ACTION_MULTIPLE
        // comes before the ACTION_DOWN key in the expected list.
        activity.dispatchKeyEvent(new KeyEvent(0, "ab", 0, 0));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        activity.onActivityResult(4242, Activity.RESULT_OK, null);
        controller.pause().stop().destroy();
        // The two trim calls produce one "lowMemory" and stop produces nothing. onActivityResult
        // is also absent, so the player is expected to see exactly these calls, in this order.
        assertEquals(Arrays.asList("resume", "windowFocusChanged:true", "configurationChanged", "lowMemory",
                "key:" + KeyEvent.ACTION_MULTIPLE, "key:" + KeyEvent.ACTION_DOWN,
                "motion:" + MotionEvent.ACTION_DOWN, "pause", "destroy"), player.calls);

        settle();
        assertNotSame(resumedBefore, lastEvent("AppResumeTask"));
        // The request code reaches the server under params.requestCode, so 4242 must come back
        // unchanged.
        assertEquals(4242, lastEvent("ActivityResultTask").getJSONObject("params").getInt("requestCode"));
    }
}
