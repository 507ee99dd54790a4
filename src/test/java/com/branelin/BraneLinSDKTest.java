/*
 * Checks, under Robolectric, what the BraneLinSDK facade hands to the ad, header and logging
 * layers. A local HTTP server collects JMData's posts, a dynamic proxy records listener calls into
 * a list, and the main looper is idled so that posted callbacks run before each assertion. Each
 * test starts from a fresh init with useUpltv off; the static post queue is cleared then, and the
 * calls list is new for each test instance.
 */
package com.branelin;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.widget.FrameLayout;

import com.base.id.Puid;
import com.base.log.JMData;
import com.base.log.config.JMConfiguration;
import com.base.network.HeaderManager;
import com.erasuper.common.EraSuper;
import com.erasuper.mobileads.EraSuperErrorCode;
import com.erasuper.mobileads.JDBannerManager;
import com.jlog.JDAdMasterManager;
import com.jlog.SdkHelper;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class BraneLinSDKTest {
    private static HttpServer logServer;
    /**
     * Static and blocking, because the server's own thread adds to it while a test waits on it
     * with a timeout.
     */
    private static final BlockingQueue<String> posts = new LinkedBlockingQueue<>();
    /**
     * JUnit makes a new instance for each test method, so this list starts empty in every test.
     */
    private final List<String> calls = new ArrayList<>();
    private Context ctx;

    @BeforeClass
    public static void startLogServer() throws Exception {
        // Binds to loopback on port 0 so the system picks a free port; setUp reads the port back
        // to build the post URL.
        logServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        logServer.createContext("/", ex -> {
            try (InputStream in = ex.getRequestBody()) {
                // The whole body is queued as UTF-8 text before the reply, so a test polling posts
                // sees each body as sent.
                posts.add(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
            // A length of -1 sends the 200 with no response body.
            ex.sendResponseHeaders(200, -1);
            ex.close();
        });
        logServer.start();
    }

    @Before
    public void setUp() {
        ctx = RuntimeEnvironment.getApplication();
        // Static, so it is reset here; a test that switches it on would otherwise carry that into
        // later tests.
        BraneLinSDK.useUpltv = false;
        BraneLinSDK.initSDK(ctx, "12", "34");
        // Points JMData at the local server; the "/" context takes the /log path as well.
        JMData.init(ctx, JMConfiguration.init("12", "34").setPostUrl("http://127.0.0.1:" + logServer.getAddress().getPort() + "/log"));
        // Cleared after init, so posts left over from earlier tests are dropped.
        posts.clear();
    }

    /** Records "method:arg:arg", an ad info as its placement id. */
    @SuppressWarnings("unchecked")
    private <T> T rec(Class<T> type) {
        // Every call returns null, so the proxy fits interfaces whose methods return void.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (p, m, args) -> {
            StringBuilder s = new StringBuilder(m.getName());
            // For example, onInterstitialShown with "main" and an ad info whose placement is
            // "main" is recorded as "onInterstitialShown:main:main".
            for (Object a : args) s.append(':').append(a instanceof BranelinAdInfo ? ((BranelinAdInfo) a).getPlacementId() : a);
            calls.add(s.toString());
            return null;
        });
    }

    private static void idle() {
        // Robolectric holds posted main-thread work until the main looper is idled, so callbacks
        // only run here.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void initFormsSetPuidHeadersAndRequestAbSettings() {
        Map<String, String> ab = new HashMap<>();
        // Registered before the next init, so the A/B settings of every later init flow into ab.
        BraneLinSDK.getInGameOnlineParams(ab::putAll);
        // The fourth argument becomes both the puid and the device-id header, and no idfa header
        // is set.
        BraneLinSDK.initSDK(ctx, "12", "34", "user-7");
        Map<String, String> headers = HeaderManager.getInstance().getHeaders();
        assertEquals("user-7", SdkHelper.getPuid(ctx));
        assertEquals("12_34", headers.get("app_key"));
        assertEquals("user-7", headers.get("device-id"));
        assertFalse(headers.containsKey("idfa"));
        assertEquals("12_34", ab.get("abKey"));
        assertEquals("user-7", ab.get("userId"));

        // Without a user id, the puid and device-id fall back to the generated Puid, and abKey
        // follows the new pair.
        BraneLinSDK.initSDK(ctx, "56", "78");
        assertEquals(Puid.getPuid(ctx), SdkHelper.getPuid(ctx));
        assertEquals(Puid.getPuid(ctx), HeaderManager.getInstance().getHeaders().get("device-id"));
        assertEquals("56_78", ab.get("abKey"));

        // A user id given to initAds replaces the puid and the userId seen by the online-params
        // listener.
        BraneLinSDK.initAds(ctx, "ab", "u-9", (event, map) -> calls.add(event + ":" + map.get("placementId")));
        assertEquals("u-9", SdkHelper.getPuid(ctx));
        assertEquals("u-9", ab.get("userId"));
        BraneLinSDK.showInterstitialAd("main");
        idle();
        assertEquals("[ad_show:main]", calls.toString());
    }

    @Test
    public void adEventsArePostedByJMData() throws Exception {
        BraneLinSDK.showVideoAd("gift");
        idle();
        // Waits up to 5 seconds, since the post arrives on the server's thread; a timeout gives
        // null and parsing it fails the test.
        JSONObject post = new JSONObject(posts.poll(5, TimeUnit.SECONDS));
        assertEquals("ad_show", post.getString("event"));
        assertEquals("gift", post.getJSONObject("params").getString("placementId"));
    }

    @Test
    public void interstitialGetsEntryAndInfoFailsWithoutAbSettingsAndStopsUnderUpltv() {
        BraneLinSDK.setInterstitialListener(rec(BraneLinInterstitialAdListener.class));
        BraneLinSDK.setRewardedVideoListener(rec(BraneLinRewardedVideoListener.class));
        assertTrue(BraneLinSDK.hasInterstitial("main"));
        BraneLinSDK.showInterstitialAd("main");
        idle();
        // Each callback carries the entry and then the ad info's placement id, both "main" here.
        assertEquals("[onInterstitialLoaded:main:main, onInterstitialShown:main:main, "
                + "onInterstitialClicked:main:main, onInterstitialDismissed:main:main]", calls.toString());

        calls.clear();
        // With useUpltv on, the has checks report false and the shows yield no callbacks at all.
        BraneLinSDK.useUpltv = true;
        assertFalse(BraneLinSDK.hasInterstitial("main"));
        assertFalse(BraneLinSDK.hasRewardedVideo("gift"));
        BraneLinSDK.showInterstitialAd("main");
        BraneLinSDK.showVideoAd("gift");
        idle();
        assertTrue(calls.isEmpty());

        BraneLinSDK.useUpltv = false;
        // After this reset, the interstitial is not ready and a show fails with ADS_NOT_READY,
        // recorded as its int code and then its text.
        BraneLinSDK.resetAdsModelVer();
        assertFalse(BraneLinSDK.hasInterstitial("main"));
        BraneLinSDK.showInterstitialAd("main");
        idle();
        EraSuperErrorCode code = EraSuperErrorCode.ADS_NOT_READY;
        assertEquals("[onInterstitialFailed:main:" + code.getIntCode() + ":" + code + "]", calls.toString());
    }

    @Test
    public void rewardedVideoCallbacksCarryTheEntry() {
        BraneLinSDK.setRewardedVideoListener(rec(BraneLinRewardedVideoListener.class));
        assertTrue(BraneLinSDK.hasRewardedVideo("gift"));
        BraneLinSDK.showVideoAd("gift");
        idle();
        assertEquals("[onRewardedVideoLoadSuccess:gift:gift, onRewardedVideoStarted:gift:gift, onRewardedVideoClicked:gift:gift, "
                + "onRewardedVideoCompleted:gift:gift, onRewardedVideoClosed:gift:gift]", calls.toString());
    }

    @Test
    public void bannerNativeAndSplash() {
        BraneLinSDK.showBanner(2);
        // Holds the shown position, and -1 once the banner is dismissed.
        assertEquals(2, JDBannerManager.shownPosition);
        BraneLinSDK.dismissBanner();
        assertEquals(-1, JDBannerManager.shownPosition);

        BraneLinSDK.setNativeListener(rec(BranelinSDKNativeAdListener.class));
        assertTrue(BraneLinSDK.hasNativeAd("feed"));
        BraneLinSDK.showNativeAdFixed("feed", 1, 0.5f);
        BraneLinSDK.closeNativeAd("feed");
        BraneLinSDK.setSplashListener(rec(BraneLinSplashAdListener.class));
        BraneLinSDK.initSplash(ctx);
        assertTrue(BraneLinSDK.hasSplash());
        BraneLinSDK.showSplash(ctx);
        // Asserted without idle, so native and splash callbacks reach the recorder without the
        // main looper running.
        assertEquals("[onNativeAdLoaded:feed:feed, onNativeAdShown:feed:feed, onNativeAdClosed:feed:feed, "
                + "onSplashLoaded:splash:splash, onSplashShown:splash:splash, onSplashDismissed:splash:splash]", calls.toString());
    }

    @Test
    public void showCallsRecordActivityAndViewGroupPerEntry() {
        Activity act = Robolectric.buildActivity(Activity.class).create().get();
        FrameLayout vg = new FrameLayout(act);
        BraneLinSDK.showBanner("top", act, vg);
        BraneLinSDK.showInterstitialAd("main", act, vg);
        BraneLinSDK.showVideoAd("gift", act);
        idle();
        // Show calls that pass an activity or view group record them per entry and ad type; a
        // lookup under another type, or a field not passed, gives null.
        assertSame(act, BraneLinSDK.getShowEntryActivity("top", "banner"));
        assertSame(vg, BraneLinSDK.getShowEntryViewGroup("main", "interstitial"));
        assertSame(act, BraneLinSDK.getShowEntryActivity("gift", "reward"));
        assertNull(BraneLinSDK.getShowEntryViewGroup("gift", "reward"));
        assertNull(BraneLinSDK.getShowEntryActivity("top", "interstitial"));
        BraneLinSDK.showInterstitialAd("main");
        idle();
        // A later show of the same entry without an activity clears the one recorded before.
        assertNull(BraneLinSDK.getShowEntryActivity("main", "interstitial"));
    }

    @Test
    public void settingsAreHandedToTheAdSdk() {
        BraneLinSDK.setAdsHost("ads.local");
        assertEquals("ads.local", JDAdMasterManager.adsHost);
        // Resetting with true clears the host and turns on the A/B host.
        BraneLinSDK.resetAdsHost(true);
        assertNull(JDAdMasterManager.adsHost);
        assertTrue(JDAdMasterManager.useAbHost);
        BraneLinSDK.RP("s3cret");
        assertEquals("s3cret", JDAdMasterManager.secret);
        BraneLinSDK.showDebugLog(true);
        assertTrue(EraSuper.debugLog);
        BraneLinSDK.setUserID("u1");
        // An empty id leaves the previous user id in place.
        BraneLinSDK.setUserID("");
        assertEquals("u1", SdkHelper.userId);
        BraneLinSDK.setUserId("u2");
        assertEquals("u2", SdkHelper.userId);
        // Expects "A" to map to branelin, "B" to upltv, null to isNull, and any other value to
        // pass through.
        assertEquals("branelin upltv isNull C", BraneLinSDK.getABMedia("A") + " " + BraneLinSDK.getABMedia("B")
                + " " + BraneLinSDK.getABMedia(null) + " " + BraneLinSDK.getABMedia("C"));
        // An empty showing entry reads back as the fixed text asserted below; any other entry
        // reads back as set.
        BraneLinSDK.upltvShowingEntry = "";
        assertEquals("unkonw", BraneLinSDK.getUPltvGameEntry());
        BraneLinSDK.upltvShowingEntry = "boss";
        assertEquals("boss", BraneLinSDK.getUPltvGameEntry());
    }

    @Test
    public void onlineParamsAndCocosListenersAreHandedOn() {
        Map<String, String> ab = new HashMap<>();
        BraneLinSDK.getInGameOnlineParams(ab::putAll);
        // A null listener is ignored, so the earlier one still gets the userId from the next
        // initAds.
        BraneLinSDK.getInGameOnlineParams(null);
        BraneLinSDK.initAds(ctx, "12_34", "u-5", null);
        assertEquals("u-5", ab.get("userId"));
        BraneLinSDK.setCocosPluginListener(rec(BraneLinSDK.OnPluginResultListener.class));
        // Setting null keeps the earlier listener, as the callBackToCocos call below still reaches
        // the recorder.
        BraneLinSDK.setCocosPluginListener(null);
        BraneLinSDK.getCocosPluginListener().callBackToCocos("onReward", "ok");
        assertEquals("[callBackToCocos:onReward:ok]", calls.toString());
    }

    @Test
    public void lifecycleIsForwardedUnlessUpltv() {
        List<Runnable> steps = Arrays.asList(() -> BraneLinSDK.onStart(null), () -> BraneLinSDK.onResume(null),
                () -> BraneLinSDK.onPause(null), () -> BraneLinSDK.onStop(null), () -> BraneLinSDK.onDestroy(null));
        for (Runnable step : steps) {
            step.run();
            // Records the state after each step, so the list shows the forwarding order.
            calls.add(EraSuper.lifecycleState);
        }
        assertEquals("[start, resume, pause, stop, destroy]", calls.toString());
        BraneLinSDK.useUpltv = true;
        // Reset to null so that the assertion below shows nothing was forwarded while useUpltv is
        // on.
        EraSuper.lifecycleState = null;
        steps.forEach(Runnable::run);
        assertNull(EraSuper.lifecycleState);
    }
}
