/*
 * Drives AnalyticsTracker's AppsFlyer listener by hand and checks both ends. One test covers how
 * conversion data reaches the game's listener and the server. The other checks that a custom
 * AppsFlyer event is taken by the AppsFlyer library, seen through its debug log. setUp starts the
 * local server and runs appInit before each test.
 */
package com.branelin.sdk.base;

import static com.branelin.SdkTestSupport.lastEvent;
import static com.branelin.SdkTestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.appsflyer.AppsFlyerLib;
import com.branelin.SdkTestSupport;
import com.branelin.core.BranelinSDKCore;
import com.branelin.core.BranelinSDKEvents;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * AppsFlyer's own side is played by calling the listener AnalyticsTracker hands it.
 */
@RunWith(RobolectricTestRunner.class)
public class AppsFlyerTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        SdkTestSupport.startServer(app);
        BranelinSDKCore.getInstance().appInit(app);
        settle();
    }

    @Test
    public void conversionDataReachesListenerAtOnceAndLaterOnMainThread() throws Exception {
        JSONObject loggedBefore = lastEvent("AFOnConversionDataReceived");
        // Data that arrives before any listener is set is held and handed over as soon as
        // setListener is called, with the boolean arriving as the string true.
        AnalyticsTracker.AF_LISTENER.onConversionDataSuccess(Collections.singletonMap("is_first_launch", true));
        List<Map<String, String>> received = new ArrayList<>();
        BranelinSDKCore.setListener(received::add);
        assertEquals("true", received.get(0).get("is_first_launch"));

        // A call from another thread is not delivered inline: after join the listener still has
        // one entry, and the second map appears only after settle runs the main looper.
        Thread appsFlyer = new Thread(() -> AnalyticsTracker.AF_LISTENER.onConversionDataSuccess(
                Collections.singletonMap("af_status", "Non-organic")));
        appsFlyer.start();
        appsFlyer.join();
        assertEquals(1, received.size());
        settle();
        assertEquals("Non-organic", received.get(1).get("af_status"));
        // A newest AFOnConversionDataReceived entry different from the one seen before shows the
        // server got a new event for these calls.
        assertNotSame(loggedBefore, lastEvent("AFOnConversionDataReceived"));
    }

    /** AppsFlyer offers no read-back of logged events on the JVM; with its debug log on, it logs each one it takes. */
    @Test
    public void customAFEventIsLoggedToAppsFlyer() throws Exception {
        AppsFlyerLib.getInstance().setDebugLog(true);
        BranelinSDKEvents.logCustomAFEvent("af_level_up", Collections.singletonMap("level", 3));
        boolean logged = false;
        // Checks the Robolectric log up to 50 times, 100 ms apart, about 5 seconds in all, and
        // stops as soon as the line appears.
        for (int i = 0; i < 50 && !logged; i++) {
            Thread.sleep(100);
            logged = ShadowLog.getLogs().stream().anyMatch(log -> log.msg.endsWith("sendTrackingWithEvent: af_level_up"));
        }
        assertTrue(logged);
    }
}
