/*
 * Walks one invite code through its life against the local SDK server, switching between two users
 * by rewriting the stored puid and running SDKInit again. The inviter's code is created twice and
 * must come back the same both times, and uploading it as the inviter fails with 4011. For the
 * invitee, an unknown code fails with 4010 and the real code succeeds, returning the inviter's
 * user id. The inviter's invitee list then holds just the invitee.
 */
package com.branelin.authcore.invite;

import static com.branelin.SdkTestSupport.settle;
import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.base.id.Puid;
import com.base.util.io.PreferencesUtil;
import com.branelin.SdkTestSupport;
import com.branelin.core.BranelinSDKCore;
import com.branelin.core.info.BranelinSDKConfiguration;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.login.LoginManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BranelinSDKInviteCodeManagerTest {
    /**
     * Every callback appends here in call order across the whole test, so adding or reordering a
     * call shifts every later index the assertions read.
     */
    private final List<Object> results = new ArrayList<>();
    private final BranelinSDKInviteCodeManager manager = BranelinSDKInviteCodeManager.getInstance();

    /**
     * One recorder serves all three callback types: a String success is a code or inviter id, a
     * List success is the invitee list, and a failure stores only its numeric domain code.
     */
    private class Recorder implements BranelinSDKCreateInviteCodeCallback, BranelinSDKUploadInviteCodeCallback,
            BranelinSDKFetchInviteeListCallback {
        @Override
        public void onSuccess(String value) {
            results.add(value);
        }

        @Override
        public void onSuccess(List<String> invitees) {
            results.add(invitees);
        }

        @Override
        public void onFail(BranelinSDKError error) {
            results.add(error.getDomainCode());
        }
    }

    /**
     * Storing the puid under Puid.KEY before SDKInit signs in as that device; the final step
     * expects that reusing the inviter's puid returns to the same user.
     */
    private void signIn(Application app, String puid) throws Exception {
        PreferencesUtil.putString(app, Puid.KEY, puid);
        BranelinSDKCore.getInstance().SDKInit(app, new BranelinSDKConfiguration("game1", "key1"), null);
        settle();
    }

    @Test
    public void inviteCodeIsCreatedUploadedAndListed() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SdkTestSupport.startServer(app);
        BranelinSDKCore.getInstance().appInit(app);
        settle();
        Recorder recorder = new Recorder();

        // System.nanoTime makes the puid differ from run to run, so each run starts with a user
        // that has no code or invitees yet.
        String inviter = "inviter-" + System.nanoTime();
        signIn(app, inviter);
        String inviterId = LoginManager.getInstance().getSession().getUserId();
        manager.createInviteCode(recorder);
        manager.createInviteCode(recorder);
        settle();
        String code = (String) results.get(0);
        assertEquals(code, results.get(1));
        manager.uploadInviteCode(code, recorder);
        settle();
        assertEquals(4011, results.get(2));

        signIn(app, "invitee-" + System.nanoTime());
        String inviteeId = LoginManager.getInstance().getSession().getUserId();
        // Both uploads are queued before one settle, and indexes 3 and 4 expect them answered in
        // queue order, the unknown code first.
        manager.uploadInviteCode("NO-SUCH-CODE", recorder);
        manager.uploadInviteCode(code, recorder);
        settle();
        assertEquals(4010, results.get(3));
        assertEquals(inviterId, results.get(4));

        signIn(app, inviter);
        manager.fetchInviteeList(recorder);
        settle();
        assertEquals(Collections.singletonList(inviteeId), results.get(5));
    }
}
