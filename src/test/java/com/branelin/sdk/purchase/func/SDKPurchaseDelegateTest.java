/*
 * Tests SDKPurchaseDelegate end to end against the local server. It covers which pay channels
 * initPayment sets up for each distributor, the 30 second caches of the catalog and order queries,
 * and the order in which startPayment refuses. It also covers reporting paid and subscription
 * orders by polling, restoring subscriptions, and how channel status codes map to callbacks. Each
 * test begins with a new delegate instance, no session, and StandInPayChannel set not to pay. Time
 * is moved with the main looper's idleFor, and settle() drains background work, so polls minutes
 * apart run at once.
 */
package com.branelin.sdk.purchase.func;

import static com.branelin.SdkTestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.appsflyer.AppsFlyerLib;
import com.branelin.SdkTestSupport;
import com.branelin.core.BranelinSDKCallback;
import com.branelin.core.BranelinSDKCore;
import com.branelin.core.info.BranelinSDKConfiguration;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.commond.task.ServerRequest;
import com.branelin.sdk.login.LoginManager;
import com.branelin.sdk.purchase.BranelinSDKPaymentCallback;
import com.branelin.sdk.purchase.BranelinSDKPaymentInfo;
import com.branelin.sdk.purchase.BranelinSDKPaymentItemDetails;
import com.branelin.sdk.purchase.BranelinSDKPurchasedItem;
import com.branelin.sdk.purchase.BranelinSDKSubscriptionItem;
import com.branelin.sdk.purchase.BranelinSDKSubscriptionItemUpdatedCallback;
import com.branelin.sdk.purchase.BranelinSDKUnconsumedItemUpdatedCallback;
import com.branelin.sdk.purchase.RestoreSubscriptionListener;
import com.branelin.sdk.purchase.StandInPayChannel;
import com.branelin.sdk.purchase.ali.AliPayManager;
import com.branelin.sdk.purchase.chn_h5.ChnH5PayManager;
import com.branelin.sdk.purchase.google.GooglePayManager;
import com.branelin.sdk.purchase.oppo.OppoPayManager;
import com.branelin.sdk.purchase.vivo.VivoPayManager;
import com.branelin.sdk.purchase.wechat.WeChatPayManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import sdkserver.SdkServer;

@RunWith(RobolectricTestRunner.class)
@SuppressWarnings({"unchecked", "rawtypes"})
public class SDKPurchaseDelegateTest {
    private Application app;
    // Replaced through freshDelegate; pollQueued reads the handler of whichever delegate this
    // field holds, so it must point at the one under test.
    private SDKPurchaseDelegate d;
    /** What the callbacks got: results, error messages, "processing" and "restored". */
    private final List<Object> got = new ArrayList<>();

    // The order of entries is the order the callbacks ran, and several tests compare the list
    // whole, so one extra or missing callback breaks them.
    private final Rec rec = new Rec();

    // One raw-typed recorder implements every callback the delegate takes; failures store only the
    // client message, so assertions compare message strings.
    private class Rec implements BranelinSDKCallback, BranelinSDKPaymentCallback, RestoreSubscriptionListener,
            BranelinSDKUnconsumedItemUpdatedCallback, BranelinSDKSubscriptionItemUpdatedCallback {
        public void success(Object result) { got.add(result); }
        public void failure(BranelinSDKError error) { got.add(error.getClientMessage()); }
        public void paymentFailed(BranelinSDKPaymentInfo info, BranelinSDKError error) { got.add(error.getClientMessage()); }
        public void paymentProcessing(BranelinSDKPaymentInfo info) { got.add("processing"); }
        public void restoreSuccess() { got.add("restored"); }
        public void restoreFailed(BranelinSDKError error) { got.add(error.getClientMessage()); }
        public void unconsumedItemUpdated(List<BranelinSDKPurchasedItem> items) { got.add(items); }
        public void subscriptionItemUpdated(List<BranelinSDKSubscriptionItem> items) { got.add(items); }
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        SdkTestSupport.startServer(app);
        BranelinSDKCore.getInstance().appInit(app);
        settle();
        // The session and the channel's paying flag are kept by singletons and a static setter, so
        // both are reset to give every test the same start.
        LoginManager.getInstance().setSession(null);
        StandInPayChannel.setPaysForTest(false);
        d = freshDelegate();
    }

    /** The old delegate stops polling and leaves the login listeners. */
    private static SDKPurchaseDelegate freshDelegate() throws Exception {
        // The private static instance field is read by reflection. The old delegate is stopped
        // before the field is cleared, because afterwards it can no longer be reached, and the
        // cleared field makes getInstance build a new delegate.
        Field instance = SDKPurchaseDelegate.class.getDeclaredField("instance");
        instance.setAccessible(true);
        if (instance.get(null) != null) {
            ((SDKPurchaseDelegate) instance.get(null)).stopPolling();
        }
        instance.set(null, null);
        return SDKPurchaseDelegate.getInstance();
    }

    /** Signs a new device in: a user with no orders yet. */
    private void signIn() throws Exception {
        BranelinSDKCore.getInstance().SDKInit(app, new BranelinSDKConfiguration("app", "key"), null);
        settle();
    }

    // Moves the main looper's clock forward by that many seconds, running whatever falls due, then
    // drains background work and the results it posts.
    private void idle(int seconds) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        settle();
    }

    /** An order of the signed-in user, paid in a store outside this app. */
    private String paid(String itemId) throws Exception {
        // Creates and pays an order directly through ServerRequest, bypassing the delegate, so
        // only a poll or a query can reveal it; the GOOGLE_PLAY distributor is fixed in the
        // request.
        String id = ServerRequest.post("order", new JSONObject().put("itemID", itemId)
                .put("distributor", "GOOGLE_PLAY")).getString("sdkOrderID");
        ServerRequest.post("pay", new JSONObject().put("sdkOrderID", id));
        return id;
    }

    private static BranelinSDKPaymentInfo info(String itemId) {
        BranelinSDKPaymentInfo info = new BranelinSDKPaymentInfo();
        info.setItemID(itemId);
        return info;
    }

    /** The channels given a status listener since the last call. */
    private String initedChannels() throws Exception {
        // Reads and then clears each channel's private listener field, so each call reports only
        // the channels set up since the previous call, in array order and separated by spaces.
        Field listener = StandInPayChannel.class.getDeclaredField("listener");
        listener.setAccessible(true);
        StringBuilder names = new StringBuilder();
        for (StandInPayChannel c : new StandInPayChannel[]{GooglePayManager.getInstance(), OppoPayManager.getInstance(),
                VivoPayManager.getInstance(), AliPayManager.getInstance(), WeChatPayManager.getInstance(),
                ChnH5PayManager.getInstance()}) {
            if (listener.get(c) != null) {
                names.append(c.getClass().getSimpleName()).append(' ');
            }
            listener.set(c, null);
        }
        return names.toString().trim();
    }

    // True when the checkPurchasedLooper handler has a message with what 0 waiting, which these
    // tests take as a queued poll.
    private boolean pollQueued() throws Exception {
        Field looper = SDKPurchaseDelegate.class.getDeclaredField("checkPurchasedLooper");
        looper.setAccessible(true);
        return ((Handler) looper.get(d)).hasMessages(0);
    }

    private static boolean afLogged(String event) {
        return ShadowLog.getLogs().stream().anyMatch(log -> log.msg.contains("sendTrackingWithEvent: " + event));
    }

    // Accepts a list of purchased items or of subscription items and returns their order ids in
    // list order; any other element type fails the cast.
    private static List<String> orderIds(Object items) {
        List<String> ids = new ArrayList<>();
        for (Object item : (List) items) {
            ids.add(item instanceof BranelinSDKPurchasedItem ? ((BranelinSDKPurchasedItem) item).getSdkOrderID()
                    : ((BranelinSDKSubscriptionItem) item).getSdkOrderID());
        }
        return ids;
    }

    @Test
    public void initPaymentSetsUpChannelsOfTheDistributorAndStartsAtSignIn() throws Exception {
        // With a JUA:cn distributor and no session, initPayment sets up no channel and sends no
        // purchased request, even across 300 simulated seconds.
        SdkTestSupport.setMetaData(app, "branelin.distributor", "JUA:cn");
        // Called once first to clear listeners left from earlier setup, so the next check sees
        // only what initPayment sets.
        initedChannels();
        int polls = SdkServer.requests("purchased");
        d.initPayment(app);
        idle(300);
        assertEquals("", initedChannels());
        assertEquals(polls, SdkServer.requests("purchased"));

        // Signing in starts the deferred setup. This distributor maps to Ali and WeChat, the
        // catalog loads so display names resolve, and a poll follows within one second.
        signIn();
        assertEquals("AliPayManager WeChatPayManager", initedChannels());
        assertEquals("500 Gems", d.getItemDisplayName("gem_500"));
        polls = SdkServer.requests("purchased");
        idle(1);
        assertEquals(polls + 1, SdkServer.requests("purchased"));

        // Signed in already: the unconsumed order is consumed and the first poll runs at once.
        String gem = paid("gem_100");
        String vip = paid("vip_month");
        // A fresh delegate built while the session is still active acts at once in initPayment:
        // Google only, and the subscription listener gets the vip order. fetchPurchasedItems then
        // answers without a settle, listing the gem order with consume state 1.
        SdkTestSupport.setMetaData(app, "branelin.distributor", "GOOGLE_PLAY");
        d = freshDelegate();
        d.setSubscriptionItemUpdatedListener(null, rec);
        d.initPayment(app);
        settle();
        assertEquals("GooglePayManager", initedChannels());
        assertEquals(Collections.singletonList(vip), orderIds(got.get(0)));
        d.fetchPurchasedItems(null, rec);
        BranelinSDKPurchasedItem item = ((List<BranelinSDKPurchasedItem>) got.get(1)).get(0);
        assertEquals(gem, item.getSdkOrderID());
        assertEquals(1, item.getConsumeState());
    }

    @Test
    public void catalogIsCachedFor30Seconds() throws Exception {
        // No sign-in is made in this test; catalog fetches after initPayment do not require one.
        d.initPayment(app);
        int before = SdkServer.requests("catalog");
        d.fetchPaymentItemDetails(null, rec);
        settle();
        // Within 30 seconds the second fetch is served from cache, so the catalog request count
        // rises by one across both. Ids are filtered: gem_9, missing from the catalog, is dropped,
        // and getItemDisplayName returns the string null for it.
        d.fetchPaymentItemDetails(new String[]{"gem_9", "vip_month"}, rec);
        settle();
        assertEquals(before + 1, SdkServer.requests("catalog"));
        assertEquals(3, ((List) got.get(0)).size());
        assertEquals(1, ((List) got.get(1)).size());
        BranelinSDKPaymentItemDetails vip = ((List<BranelinSDKPaymentItemDetails>) got.get(1)).get(0);
        assertEquals("vip_month", vip.getItemID());
        assertEquals(9.99, vip.getPrice(), 0);
        assertEquals("100 Gems", d.getItemDisplayName("gem_100"));
        assertEquals("null", d.getItemDisplayName("gem_9"));
    }

    @Test
    public void startPaymentRefusesInOrderThenChannelAnswersUnpaid() throws Exception {
        // Expected refusals in order: purchase disabled by metadata, then no session, then a blank
        // item id thrown as IllegalArgumentException instead of a callback, then gem_9 missing
        // from the catalog, then the channel not paying, then a distributor no channel here
        // handles.
        d.initPayment(app);
        SdkTestSupport.setMetaData(app, "branelin.disable_purchase", "true");
        d.startPayment(info("gem_100"), rec);
        SdkTestSupport.setMetaData(app, "branelin.disable_purchase", "false");
        d.startPayment(info("gem_100"), rec);
        signIn();
        try {
            d.startPayment(info(" "), rec);
            fail();
        } catch (IllegalArgumentException expected) {
        }
        d.startPayment(info("gem_9"), rec);
        // The debug log is switched on and the log cleared just before the gem_100 start, so the
        // af_add_to_cart line found later comes from that start or after.
        AppsFlyerLib.getInstance().setDebugLog(true);
        ShadowLog.clear();
        d.startPayment(info("gem_100"), rec);
        settle();
        // The server offers a method that no channel here pays with.
        SdkTestSupport.setMetaData(app, "branelin.distributor", "HUAWEI");
        d.startPayment(info("gem_100"), rec);
        settle();
        assertEquals(Arrays.asList("SDKNotAllowedPayment", "SDKIsNotLoggedIn", "item id illegal!",
                "user did not pay", "payment type not supported"), got);
        // AppsFlyer logs the event on a thread of its own.
        for (int i = 0; i < 100 && !afLogged("af_add_to_cart"); i++) {
            Thread.sleep(50);
        }
        assertTrue(afLogged("af_add_to_cart"));
    }

    @Test
    public void paidItemIsReportedOnceThenConsumed() throws Exception {
        signIn();
        d.initPayment(app);
        d.setUnconsumedItemUpdatedListener(null, rec);
        settle();
        // From here the channel pays, so the payment completes and polling finds the order.
        StandInPayChannel.setPaysForTest(true);
        d.startPayment(info("gem_500"), rec);
        settle();
        // The order is reported once within one second, and not again over 20 more seconds of
        // polls while it is still unconsumed.
        idle(1);
        assertEquals(1, got.size());
        idle(20);
        assertEquals(1, got.size());
        BranelinSDKPurchasedItem item = ((List<BranelinSDKPurchasedItem>) got.get(0)).get(0);
        assertEquals("gem_500", item.getItemID());

        // After consuming, the unconsumed query answers with an empty list, while
        // fetchPurchasedItems still lists the order with consume state 1; both answer without a
        // settle.
        d.consumePurchasedItem(item.getSdkOrderID());
        settle();
        d.queryUnconsumedItems(null, rec);
        d.fetchPurchasedItems(null, rec);
        assertEquals(Collections.emptyList(), got.get(1));
        assertEquals(1, ((List<BranelinSDKPurchasedItem>) got.get(2)).get(0).getConsumeState());
    }

    @Test
    public void queriesNeedSignInAndAreCachedFor30Seconds() throws Exception {
        // Without a session all three queries fail at once with SDKIsNotLoggedIn.
        d.fetchPurchasedItems(null, rec);
        d.queryUnconsumedItems(null, rec);
        d.querySubscriptionItems(null, rec);
        assertEquals(Collections.nCopies(3, "SDKIsNotLoggedIn"), got);
        got.clear();

        signIn();
        String gem = paid("gem_100");
        String vip = paid("vip_month");
        d.queryUnconsumedItems(null, rec);
        d.querySubscriptionItems(null, rec);
        settle();
        // Orders paid after the first two queries stay hidden, because within 30 seconds all three
        // answers come from cache and no purchased request is sent. The ids come out as gem and
        // vip from the first pair, gem from fetchPurchasedItems, then gem and vip again.
        int before = SdkServer.requests("purchased");
        paid("gem_500");
        paid("vip_month");
        d.fetchPurchasedItems(null, rec);
        d.queryUnconsumedItems(null, rec);
        d.querySubscriptionItems(null, rec);
        settle();
        assertEquals(before, SdkServer.requests("purchased"));
        List<String> ids = new ArrayList<>();
        for (Object answer : got) {
            ids.addAll(orderIds(answer));
        }
        assertEquals(Arrays.asList(gem, vip, gem, gem, vip), ids);
    }

    @Test
    public void subscriptionsReportedOnceAndExpiredSessionWaitsForSignIn() throws Exception {
        signIn();
        d.initPayment(app);
        d.setSubscriptionItemUpdatedListener(null, rec);
        settle();
        String vip = paid("vip_month");
        // idle(16) lets a poll report vip, and exitGame then ends the session. From then on no
        // purchased request is sent across 300 seconds.
        idle(16);
        BranelinSDKCore.getInstance().exitGame(app, null);
        settle();
        idle(31);
        int polls = SdkServer.requests("purchased");
        idle(300);
        assertEquals(polls, SdkServer.requests("purchased"));

        // Signing in again resumes polling without another initPayment. vip2 is reported within 31
        // seconds and vip is not reported a second time, which makes two reports in all.
        signIn();
        String vip2 = paid("vip_month");
        idle(31);
        assertEquals(2, got.size());
        assertEquals(Collections.singletonList(vip), orderIds(got.get(0)));
        assertEquals(Collections.singletonList(vip2), orderIds(got.get(1)));
    }

    @Test
    public void restoreNeedsSignInAndHandsOnTheChannelAnswer() throws Exception {
        // Expected in order: no session, then nothing paid to restore, then restored once an order
        // exists and the channel pays. The restored subscription also reaches the subscription
        // listener as entry 3.
        d.restoreSubscriptions(rec);
        signIn();
        d.initPayment(app);
        d.setSubscriptionItemUpdatedListener(null, rec);
        settle();
        d.restoreSubscriptions(rec);
        String vip = paid("vip_month");
        StandInPayChannel.setPaysForTest(true);
        d.restoreSubscriptions(rec);
        idle(1);
        assertEquals(Arrays.asList("SDKIsNotLoggedIn", "nothing to restore", "restored"), got.subList(0, 3));
        assertEquals(Collections.singletonList(vip), orderIds(got.get(3)));
    }

    @Test
    public void channelCodesMapToCallbacksAndSomeResetPolling() throws Exception {
        d.initPayment(app);
        d.setUnconsumedItemUpdatedListener(null, rec);
        // Built directly with channel GooglePay and order SO1. Error codes 100 and 101 give
        // failures, 102 and 103 give processing, 105, 107 and 108 give failures, and 109 gives
        // processing. Status 106 from this channel adds nothing and queues no poll.
        PaymentChannelCallback google = new PaymentChannelCallback(d, rec, info("gem_100"), "GooglePay", "SO1");
        BranelinSDKError err = BranelinSDKError.newBuilder(1).setMessage("no").build();
        for (int code : new int[]{100, 101, 102, 103, 105, 107, 108, 109}) {
            google.onPaymentError(code, err);
        }
        google.onPaymentStatus(106);
        assertEquals(Arrays.asList("no", "no", "processing", "processing", "no", "no", "no", "processing"), got);
        assertFalse(pollQueued());

        // Statuses 104 and 107 each queue a poll, which is stopped in between so the second
        // assertion sees only its own poll.
        for (int status : new int[]{104, 107}) {
            google.onPaymentStatus(status);
            assertTrue(pollQueued());
            d.stopPolling();
        }
        // From the OppoPay channel, with no callback and no info, status 106 does queue a poll,
        // unlike from GooglePay.
        new PaymentChannelCallback(d, null, null, "OppoPay", "SO1").onPaymentStatus(106);
        assertTrue(pollQueued());
    }
}
