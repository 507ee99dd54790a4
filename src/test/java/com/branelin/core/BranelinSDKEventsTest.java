/*
 * Sends game and SDK events through BranelinSDKEvents and checks what the local server received,
 * looking each event up by name. Game events reach the server with their params. SDK info events
 * are dropped unless the branelin.log_sdk_event metadata is true, except for names that pass
 * anyway, such as AFOnConversionDataReceived. Player info is uploaded only when its fields are
 * usable, and the last two entries are kept in preferences. Each test runs appInit first against
 * the local server.
 */
package com.branelin.core;

import static com.branelin.SdkTestSupport.lastEvent;
import static com.branelin.SdkTestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.base.util.io.PreferencesUtil;
import com.branelin.SdkTestSupport;
import com.branelin.core.info.BranelinSDKError;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class BranelinSDKEventsTest {
    /**
     * The second value of the module info appears as subModule in the params of the SDK events it
     * is attached to.
     */
    private static final BranelinSDKModuleInfo MODULE = new BranelinSDKModuleInfo("sdk", "test");
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        SdkTestSupport.startServer(app);
        BranelinSDKCore.getInstance().appInit(app);
        settle();
    }

    /**
     * When no event of that name arrived, lastEvent returns null and this call throws, so a
     * missing event fails the test here.
     */
    private static JSONObject params(String event) throws Exception {
        return lastEvent(event).getJSONObject("params");
    }

    @Test
    public void gameEventsReachServerWithTheirParams() throws Exception {
        BranelinSDKEvents.logStartLevel("L1");
        // The 1.1 second gap between the start and finish of L1 is expected to show up as
        // finishTime 1, in whole seconds; a level never started reports 0.
        Thread.sleep(1100);
        BranelinSDKEvents.logFinishLevel("L1");
        BranelinSDKEvents.logFinishLevel("never-started");
        BranelinSDKEvents.logSkipLevel("L2");
        BranelinSDKEvents.logUnlockLevel("L3");
        BranelinSDKEvents.logAdEntrancePresent("shop");
        BranelinSDKEvents.logCustomEvent("bossKilled", Collections.singletonMap("boss", "dragon"));
        settle();
        assertEquals("L1", params("ingame_startLevel").getString("levelName"));
        // lastEvent gives the newest finish event, which is the never-started level with 0; the
        // loop below picks out the first finish event, the one for L1.
        assertEquals("0", params("ingame_finishLevel").getString("finishTime"));
        JSONObject first = null;
        for (JSONObject event : sdkserver.SdkServer.events()) {
            // The first == null check keeps the earliest match, the opposite of what lastEvent
            // returns.
            if (event.getString("name").equals("ingame_finishLevel") && first == null) {
                first = event.getJSONObject("params");
            }
        }
        assertEquals("1", first.getString("finishTime"));
        assertEquals("L2", params("ingame_skipLevel").getString("levelName"));
        assertEquals("L3", params("ingame_unlockLevel").getString("levelName"));
        assertEquals("shop", params("ingame_adEntrancePresent").getString("entranceName"));
        assertEquals("dragon", params("bossKilled").getString("boss"));
    }

    @Test
    public void sdkEventsNeedTheSettingButAlwaysSentOnesPass() throws Exception {
        // With the setting off, both the quiet info event and a task-start event for OtherTask
        // must be missing. findTaskStart matches on the task name so that only that task's start
        // counts.
        BranelinSDKEvents.logSDKInfo("SDK_quietInfo", MODULE);
        Map<String, String> task = new HashMap<>();
        task.put("taskName", "OtherTask");
        BranelinSDKEvents.logSDKInfo("SDK_taskStart", task, MODULE);
        BranelinSDKEvents.logSDKInfo("AFOnConversionDataReceived", MODULE);
        settle();
        assertNull(lastEvent("SDK_quietInfo"));
        assertNull(findTaskStart("OtherTask"));
        assertEquals("test", params("AFOnConversionDataReceived").getString("subModule"));

        // Once branelin.log_sdk_event is true, errors and warnings are sent with a type field. The
        // error's code, message and domain are copied into clientCode, clientMessage and
        // errorDomain.
        SdkTestSupport.setMetaData(app, "branelin.log_sdk_event", "true");
        BranelinSDKError error = BranelinSDKError.newBuilder(10049).setMessage("SDKIsNotLoggedIn")
                .setDomain("SDKErrorDomainSDKClient").build();
        BranelinSDKEvents.logSDKError("SDK_loudError", null, error, MODULE);
        BranelinSDKEvents.logSDKWarning("SDK_loudWarning", null, null, MODULE);
        settle();
        JSONObject logged = params("SDK_loudError");
        assertEquals("error", logged.getString("type"));
        assertEquals(10049, logged.getInt("clientCode"));
        assertEquals("SDKIsNotLoggedIn", logged.getString("clientMessage"));
        assertEquals("SDKErrorDomainSDKClient", logged.getString("errorDomain"));
        assertEquals("warning", params("SDK_loudWarning").getString("type"));
    }

    /**
     * Returns the first SDK_taskStart event whose params carry that task name, or null. optString
     * gives an empty string when the name is missing, so such events never match and nothing
     * throws.
     */
    private static JSONObject findTaskStart(String taskName) throws Exception {
        for (JSONObject event : sdkserver.SdkServer.events()) {
            if (event.getString("name").equals("SDK_taskStart")
                    && taskName.equals(event.getJSONObject("params").optString("taskName"))) {
                return event;
            }
        }
        return null;
    }

    @Test
    public void playerInfoIsUploadedAndLastTwoKept() throws Exception {
        // A blank name and empty or null fields are refused before any request, so the server's
        // event count must stay the same.
        int before = sdkserver.SdkServer.events().size();
        BranelinSDKEvents.logPlayerInfo(" ", null, 3, "", null);
        settle();
        assertEquals(before, sdkserver.SdkServer.events().size());

        // After three uploads, the newest server event has level 3, while the list stored under
        // player_info_key keeps only B and C, oldest first, each as a JSON string inside a JSON
        // array.
        BranelinSDKEvents.logPlayerInfo("A", "a1", 1, "S", "s");
        BranelinSDKEvents.logPlayerInfo("B", "b1", 2, "S", "s");
        BranelinSDKEvents.logPlayerInfo("C", "c1", 3, "S", "s");
        settle();
        assertEquals("3", params("playerInfoUpload").getString("characterLevel"));
        JSONArray kept = new JSONArray(PreferencesUtil.getString(app, "player_info_key"));
        assertEquals(2, kept.length());
        assertEquals("B", new JSONObject(kept.getString(0)).getString("characterName"));
        assertEquals("C", new JSONObject(kept.getString(1)).getString("characterName"));
        assertNotNull(lastEvent("playerInfoUpload"));
    }
}
