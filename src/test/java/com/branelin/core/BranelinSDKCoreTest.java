/*
 * Exercises BranelinSDKCore against the local SDK server: app-level init, sign-in through SDKInit,
 * role loading with its retries, exit, activity lifecycle forwarding and a few settings. setUp
 * starts the server and runs appInit before each test. Results are read either from the recorder
 * list or from what the server counts and logs, through SdkServer.requests and lastEvent. settle()
 * follows each asynchronous call so that both background tasks and the main-thread callbacks they
 * post have run before an assertion.
 */
package com.branelin.core;

import static com.branelin.SdkTestSupport.lastEvent;
import static com.branelin.SdkTestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;

import com.base.id.Puid;
import com.branelin.BraneLinSDK;
import com.branelin.SdkTestSupport;
import com.branelin.authcore.info.BranelinSDKInitResult;
import com.branelin.authcore.info.BranelinSDKRoleInfo;
import com.branelin.core.info.BranelinSDKConfiguration;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.login.LoginManager;
import com.erasuper.common.EraSuper;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import sdkserver.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class BranelinSDKCoreTest {
    private final BranelinSDKCore core = BranelinSDKCore.getInstance();
    private Application app;
    /**
     * Success results and error objects share this list in callback order, so tests cast each
     * entry by its index.
     */
    private final List<Object> results = new ArrayList<>();

    private final BranelinSDKCallback<Object> recorder = new BranelinSDKCallback<Object>() {
        @Override
        public void success(Object result) {
            results.add(result);
        }

        @Override
        public void failure(BranelinSDKError error) {
            results.add(error);
        }
    };

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        SdkTestSupport.startServer(app);
        core.appInit(app);
        settle();
    }

    /**
     * The raw cast lets the Object-typed recorder be passed where SDKInit expects a callback of
     * its own result type; the resulting unchecked warning is suppressed.
     */
    @SuppressWarnings("unchecked")
    private void signIn() throws Exception {
        core.SDKInit(app, new BranelinSDKConfiguration("game1", "key1"), (BranelinSDKCallback) recorder);
        settle();
    }

    @Test
    public void appInitKeepsPuidStartsAppsFlyerAndTellsServer() throws Exception {
        // The count is taken relative to a before value because setUp has already run appInit
        // once; the second call must add exactly one appinit request.
        int before = SdkServer.requests("appinit");
        core.appInit(app);
        settle();
        assertEquals(Puid.getPuid(app), BranelinSDKCore.getPuid());
        assertEquals(before + 1, SdkServer.requests("appinit"));
        // An AFInit entry in the server's event log is how the test sees that the AppsFlyer start
        // was reported.
        assertNotNull(lastEvent("AFInit"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void sdkInitSignsInAndRefusesBadConfiguration() throws Exception {
        signIn();
        assertEquals(BranelinSDKInitResult.class, results.get(0).getClass());
        assertNotNull(LoginManager.getInstance().getSession());
        assertEquals("CmdSdkInit", lastEvent("SDK_taskStart").getJSONObject("params").getString("taskName"));

        // An empty first configuration value is refused with domain code 4001 through the same
        // recorder, landing at index 1 after the successful init result.
        core.SDKInit(app, new BranelinSDKConfiguration("", "key1"), (BranelinSDKCallback) recorder);
        settle();
        assertEquals(4001, ((BranelinSDKError) results.get(1)).getDomainCode());
    }

    @Test
    public void roleLoadSetsCharacterAndFailingLoadIsTriedThreeTimes() throws Exception {
        signIn();
        core.onRoleLoaded(new BranelinSDKRoleInfo("Hero", "c42", 7, "S1", "s1"));
        settle();
        assertEquals("c42", LoginManager.getInstance().getSession().getCharacterId());

        int before = SdkServer.requests("role");
        // An empty character id makes the load fail. The loop settles and advances the main looper
        // by 3 seconds four times, 12 seconds in all, so that queued retries can fire. The role
        // request count must then rise by exactly 3.
        core.onRoleLoaded(new BranelinSDKRoleInfo("Hero", "", 7, "S1", "s1"));
        for (int i = 0; i < 4; i++) {
            settle();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        }
        settle();
        assertEquals(before + 3, SdkServer.requests("role"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void exitGameSucceedsThenFailsWithoutSession() throws Exception {
        signIn();
        // Clearing drops the SDKInit result so that the two exit answers sit at indexes 0 and 1.
        results.clear();
        core.exitGame(app, (BranelinSDKCallback) recorder);
        settle();
        // The second exit finds no session left by the first and fails with 5006, and the session
        // stays null afterwards.
        core.exitGame(app, (BranelinSDKCallback) recorder);
        settle();
        assertEquals("success", results.get(0));
        assertEquals(5006, ((BranelinSDKError) results.get(1)).getDomainCode());
        assertNull(LoginManager.getInstance().getSession());
    }

    @Test
    public void lifecycleReachesAdSdkAndServer() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        core.onActivityStart(activity);
        core.onActivityResume(activity);
        core.onActivityPause(activity);
        core.onActivityStop(activity);
        // The ad SDK's lifecycle state is asserted right after each call, with no settle, so these
        // calls are expected to reach it synchronously.
        assertEquals("stop", EraSuper.lifecycleState);
        // While useUpltv is set, onActivityDestroy leaves the ad SDK at stop; only after the flag
        // is cleared does destroy reach it. The flag is static, so it is set back to false before
        // the test goes on.
        BraneLinSDK.useUpltv = true;
        core.onActivityDestroy(activity);
        assertEquals("stop", EraSuper.lifecycleState);
        BraneLinSDK.useUpltv = false;
        core.onActivityDestroy(activity);
        assertEquals("destroy", EraSuper.lifecycleState);
        // The orientation is sent to the server as the word landscape, and requestCode 7 with
        // RESULT_OK is echoed in the params of the ActivityResultTask event.
        Configuration landscape = new Configuration();
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        core.onConfigurationChanged(activity, landscape);
        core.onActivityResult(activity, 7, Activity.RESULT_OK, new Intent());
        settle();
        assertNotNull(lastEvent("AppResumeTask"));
        assertNotNull(lastEvent("AppPauseTask"));
        assertEquals("landscape", lastEvent("ConfigurationChangeTask").getJSONObject("params").getString("orientation"));
        JSONObject result = lastEvent("ActivityResultTask").getJSONObject("params");
        assertEquals(7, result.getInt("requestCode"));
        assertEquals(Activity.RESULT_OK, result.getInt("resultCode"));
    }

    @Test
    public void gameUserIdGoesWithRequestsAndSettingsAreRead() throws Exception {
        // The skin event sent after this carries player-9 as a top-level gameUserId field, outside
        // params.
        core.setGameUserID(app, "player-9");
        BranelinSDKEvents.logSkinUsed("red");
        settle();
        assertEquals("player-9", lastEvent("ingame_skinUsed").getString("gameUserId"));
        core.setRegion("BR");
        assertEquals("BR", core.getRegion());
        // The distributor and version name are expected from the test app's configuration:
        // GOOGLE_PLAY and 1.0.
        assertEquals("GOOGLE_PLAY", BranelinSDKCore.getAppDistributor(app));
        assertEquals("1.0", BranelinSDKCore.getVersionNameUtil(app));
    }
}
