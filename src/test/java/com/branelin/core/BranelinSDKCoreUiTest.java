/*
 * Checks the core's UI entry points under Robolectric, with no server. The community links open an
 * ACTION_VIEW intent for a configured URL, and the rating screen's rate button opens the store
 * page and closes the screen. Started activities are read back from the shadow application instead
 * of being shown.
 */
package com.branelin.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.branelin.sdk.R;
import com.branelin.sdk.rating.RatingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BranelinSDKCoreUiTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final BranelinSDKCore core = BranelinSDKCore.getInstance();

    @Test
    public void communityLinkOpensWhenSetAndOpenable() {
        // Succeeds while a chat-group URL is configured, and the started intent carries that URL
        // as its data.
        assertTrue(core.openJoinChatGroup(app));
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://chat-group.example/branelin", opened.getDataString());

        // Removing the whatsapp metadata makes that link return false. checkActivities(true) then
        // makes the shadow refuse intents that no activity resolves, so the chat-group link
        // returns false too, even though its URL is still set.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.remove("branelin.whatsapp_url");
        assertFalse(core.openJoinWhatsappChatting(app));
        shadowOf(app).checkActivities(true);
        assertFalse(core.openJoinChatGroup(app));
    }

    @Test
    public void ratingScreenButtonOpensStorePageAndCloses() {
        assertTrue(core.openRatingView(app));
        Intent shown = shadowOf(app).getNextStartedActivity();
        assertEquals(RatingActivity.class.getName(), shown.getComponent().getClassName());

        // The rating activity is built from the very intent the core started, so whatever that
        // intent carries reaches its onCreate.
        RatingActivity rating = Robolectric.buildActivity(RatingActivity.class, shown).setup().get();
        rating.findViewById(R.id.rating_rate).performClick();
        Intent store = shadowOf(rating).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.branelin.sdk", store.getDataString());
        // One click on rate both starts the market intent for the app's package and finishes the
        // screen.
        assertTrue(rating.isFinishing());
    }
}
