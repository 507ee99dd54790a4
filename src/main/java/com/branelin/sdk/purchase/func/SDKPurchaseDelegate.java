/*
 * Coordinates in-app purchasing as a singleton. It loads the item catalog, starts payments by
 * asking PaymentManager for methods and handing each one to a channel, consumes bought items, and
 * polls the server for purchased and subscription items. Shared fields hold the catalog list with
 * its index map, per-query timestamps that give 30-second caches, and two order-id caches that
 * each poll compares against to notify listeners. initPayment must run first, because it sets the
 * context and creates the main-thread Handler that drives polling. Polling waits for login, and
 * its delay grows 15 s per round up to 180 s until something resets it to 1 s.
 */
package com.branelin.sdk.purchase.func;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.base.util.LogUtil;
import com.base.util.StringUtil;
import com.base.util.ThreadUtil;
import com.base.util.io.PreferencesUtil;
import com.branelin.core.BranelinSDKCallback;
import com.branelin.core.BranelinSDKEvents;
import com.branelin.core.BranelinSDKModuleInfo;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.base.AnalyticsTracker;
import com.branelin.sdk.commond.task.CatalogTask;
import com.branelin.sdk.commond.task.ConsumeTask;
import com.branelin.sdk.commond.task.PurchasedQueryTask;
import com.branelin.sdk.config.ConfigManager;
import com.branelin.sdk.login.LoginManager;
import com.branelin.sdk.login.session.UserSession;
import com.branelin.sdk.purchase.RestoreSubscriptionListener;
import com.branelin.sdk.purchase.BranelinSDKPaymentCallback;
import com.branelin.sdk.purchase.BranelinSDKPaymentInfo;
import com.branelin.sdk.purchase.BranelinSDKPaymentItemDetails;
import com.branelin.sdk.purchase.BranelinSDKPaymentMethods;
import com.branelin.sdk.purchase.BranelinSDKPurchasedItem;
import com.branelin.sdk.purchase.BranelinSDKSubscriptionItem;
import com.branelin.sdk.purchase.BranelinSDKSubscriptionItemUpdatedCallback;
import com.branelin.sdk.purchase.BranelinSDKUnconsumedItemUpdatedCallback;
import com.branelin.sdk.purchase.ali.AliPayManager;
import com.branelin.sdk.purchase.chn_h5.ChnH5PayManager;
import com.branelin.sdk.purchase.google.GooglePayManager;
import com.branelin.sdk.purchase.oppo.OppoPayManager;
import com.branelin.sdk.purchase.vivo.VivoPayManager;
import com.branelin.sdk.purchase.wechat.WeChatPayManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class SDKPurchaseDelegate {

    /**
     * Set by initPayment and null before it, so preference, config, locale and channel calls here
     * need initPayment to have run.
     */
    private Context context;
    /**
     * Handler on the main looper; each message it receives runs one poll round. Created in
     * initPayment.
     */
    private CheckPurchasedLooper checkPurchasedLooper;
    /**
     * Delay in ms before the next poll round; starts at 1000, grows by 15000 per successful round
     * up to 180000, and is set back to 1000 by resetPollInterval and startQueryPolling.
     */
    private int pollIntervalMs = 1000;
    /**
     * Set once either update listener is registered; only then does resetPollInterval replace the
     * pending poll with one due in 1 s.
     */
    private boolean listening;
    /**
     * Makes startQueryPolling run once; stopPolling does not clear it.
     */
    private boolean pollStarted;
    /**
     * True while polling waits for a login; the login listener clears it and sends the first
     * delayed poll, and resumePolling returns early while it is set.
     */
    private boolean pollPendingLogin;
    private boolean initialized;
    /**
     * Character used when a blank id reaches the server query; set by updateCharacterId or filled
     * from the session.
     */
    private String characterId;

    /**
     * Last lists stored by fetchPurchasedItemsFromServer, poll rounds included; the cached query
     * paths return them as they are, null until a first response arrives.
     */
    private List<BranelinSDKPurchasedItem> purchasedItems;
    private List<BranelinSDKSubscriptionItem> subscriptionItems;

    /**
     * Time of the previous call to each query in epoch ms. They start at zero, so the first call
     * always goes to the server, and every call stores the current time, even one answered from
     * cache.
     */
    private long unconsumedItemsFetchTime;
    private long purchasedItemsFetchTime;
    private long subscriptionItemsFetchTime;
    private long paymentItemsFetchTime;

    /**
     * Order id to unconsumed item. Poll rounds only add to it, updateUnconsumedCache replaces it
     * wholesale, and setting the unconsumed listener empties it.
     */
    private Map<String, BranelinSDKPurchasedItem> unconsumedItemCache = new HashMap<>();
    /**
     * Order id to the last seen subscription; a poll reports an item when it is new or its valid
     * time, invalid time or state has changed.
     */
    private Map<String, BranelinSDKSubscriptionItem> subscriptionItemCache = new HashMap<>();

    private BranelinSDKUnconsumedItemUpdatedCallback unconsumedItemListener;
    private BranelinSDKSubscriptionItemUpdatedCallback subscriptionItemListener;

    /**
     * Catalog in server order, with itemIndexMap giving each item id's position in it;
     * CatalogFetchCallback rebuilds both together, so map values line up with list positions.
     */
    List<BranelinSDKPaymentItemDetails> paymentItemDetails = new ArrayList<>();
    Map<String, Integer> itemIndexMap = new HashMap<>();

    /**
     * Window for answering repeated queries from cache, measured from the previous call. Example:
     * calls at 0, 20000 and 50000 ms; the second and third are cached, since their gaps are 20000
     * and then 30000, which is not above the limit.
     */
    private static final int CACHE_TIMEOUT_MS = 30 * 1000;
    /**
     * Removes itself first, so it runs once per registration; initPayment and resumePolling
     * register it. It sets up payment channels from the distributor config, loads the catalog if
     * empty, consumes every unconsumed item, and starts polling if polling was waiting for login.
     */
    private LoginManager.LoginListener loginListener = new LoginManager.LoginListener() {
        @Override
        public void onLoginFinished() {
            LoginManager.getInstance().removeLoginListener(this);

            // Only a colon after the first character yields a prefix: "JUA:abc" gives "JUA", which
            // becomes CHN_ANDROID below, while a key with no colon such as "OPPO" is matched
            // whole.
            String distributorKey = ConfigManager.getString(ConfigManager.ConfigKey.KEY_DISTRIBUTOR,
                                                       context, "");
            String distributor = "";
            if (distributorKey.indexOf(':') > 0) {
                distributor = distributorKey.split(":")[0];
            }
            LogUtil.d("SDK login finished---distributor：" + distributorKey);

            // Prefixes are compared exactly, so "JUAOS" and "JUA" do not overlap; a matched prefix
            // replaces the whole key before the switch.
            if (distributor.equals("JUAOS")) {
                distributorKey = "GOOGLE_PLAY";
            }

            if (distributor.equals("JUA")) {
                distributorKey = "CHN_ANDROID";
            }

            // Only CHN_ANDROID sets up a second channel; an unmatched key leaves both null and
            // nothing is initialized.
            PaymentChannel channel = null;
            PaymentChannel weChat = null;
            switch (distributorKey) {
                case "OPPO":
                    channel = OppoPayManager.getInstance();
                    break;
                case "VIVO":
                    channel = VivoPayManager.getInstance();
                    break;
                case "CHN_ANDROID":
                    channel = AliPayManager.getInstance();
                    weChat = WeChatPayManager.getInstance();
                    break;
                case "GOOGLE_PLAY":
                    channel = GooglePayManager.getInstance();
                  break;
                default:
                    break;
            }
            if (channel != null) {
                // This init listener acts only on status 104, by resetting the poll interval; init
                // errors are ignored.
                channel.init(context, new PaymentChannel.ChannelStatusListener() {
                    @Override
                    public void onPaymentStatus(int code) {
                        if (code == 104) {
                            LogUtil.d("支付模块初始化，SDK成功调用服务器验证票据接口后将重置间隔时间为1s，且重新加长");
                            resetPollInterval();
                        }
                    }

                    @Override
                    public void onPaymentError(int code, BranelinSDKError error) {}
                });
            }
            if (weChat != null) {
                weChat.init(context, new PaymentChannel.ChannelStatusListener() {
                    @Override
                    public void onPaymentStatus(int status) {
                        if (status == 104) {
                            LogUtil.d("支付模块2初始化，SDK成功调用服务器验证票据接口后将重置间隔时间为1s，且重新加长");
                            resetPollInterval();
                        }
                    }

                    @Override
                    public void onPaymentError(int code, BranelinSDKError error) {}
                });
            }

            // With the list empty, the cache branch of fetchPaymentItemDetails cannot apply, so
            // this always starts a server load, with no caller to notify.
            if (paymentItemDetails.size() == 0) {
                //登录完成后主动拉取价格一次
                fetchPaymentItemDetails(null, null);
            }
            // May be answered from the 30 s cache. Each order returned is consumed, and consuming
            // marks it in preferences, so poll rounds do not report it as new.
            queryUnconsumedItems(characterId, new BranelinSDKCallback<List<BranelinSDKPurchasedItem>>() {
                @Override
                public void failure(BranelinSDKError error) {
                }

                @Override
                public void success(List<BranelinSDKPurchasedItem> purchasedItems) {
                    //consume every unconsumed item after login success
                    for (BranelinSDKPurchasedItem item : purchasedItems) {
                        consumePurchasedItem(item.getSdkOrderID());
                    }
                }
            });

            // Reached when startQueryPolling or resumePolling deferred polling; the first round
            // then comes after the current interval, not at once.
            if (pollPendingLogin) {
                if (StringUtil.isBlank(characterId)) {
                    UserSession session = LoginManager.getInstance().getSession();
                    characterId = session.getCharacterId();
                }
                pollPendingLogin = false;
                checkPurchasedLooper.sendEmptyMessageDelayed(0, pollIntervalMs);
            }
        }
    };

    private SDKPurchaseDelegate() {
    }

    private boolean isLoggedIn() {
        return LoginManager.getInstance().getSession() != null;
    }

    /**
     * Example: 1000, 16000, 31000 and so on; the twelfth increase would reach 181000, so it is
     * clamped to 180000.
     */
    private void increasePollInterval() {
        pollIntervalMs += 15000;
        if (pollIntervalMs > 180000) {
            pollIntervalMs = 180000;
        }
    }

    /**
     * Called on channel statuses and after a successful restore. When listening, it drops the
     * pending poll and schedules one due in 1 s; otherwise the lower delay applies when the next
     * poll is scheduled.
     */
    public void resetPollInterval() {
        pollIntervalMs = 1000;
        if (listening) {
            checkPurchasedLooper.removeCallbacksAndMessages(null);
            checkPurchasedLooper.sendEmptyMessageDelayed(0, pollIntervalMs);
        }
    }

    /**
     * Called when a poll query fails with domain code 5006: it stops polling and waits for the
     * next login, after which the login listener restarts it. Returning early while already
     * waiting means two failures in one round register the listener once.
     */
    public void resumePolling() {
        if (pollPendingLogin) {
           return;
        }

        // stopPolling removes the listener and any pending poll before the listener is added back.
        stopPolling();
        pollPendingLogin = true;

        LoginManager.getInstance().addLoginListener(loginListener);
    }

    /**
     * Each message starts one round that queries purchased and subscription items together. Both
     * callbacks share the two flags, so a round backs off at most once and schedules at most one
     * next message.
     */
    private static class CheckPurchasedLooper extends Handler {

        /**
         * Both are cleared at the start of each round and set by the first backOffPolling or
         * scheduleNextPoll call within it.
         */
        boolean intervalBackedOff;
        boolean pollScheduled;
        private WeakReference<SDKPurchaseDelegate> delegateRef;

        CheckPurchasedLooper(SDKPurchaseDelegate manager) {
            super(Looper.getMainLooper());
            // Weak so the Handler does not keep the delegate alive; handleMessage skips the round
            // when it is gone.
            delegateRef = new WeakReference<>(manager);
        }

        /**
         * Uses the interval as it stands when the first callback of the round finishes. If the
         * purchased query fails first, the next round keeps the old delay, even though a later
         * subscription success raises it.
         */
        void scheduleNextPoll() {
            if (!pollScheduled) {
                pollScheduled = true;
                delegateRef.get().checkPurchasedLooper.sendEmptyMessageDelayed(0,
                        delegateRef.get().pollIntervalMs);
            }
        }

        void backOffPolling() {
            if (!intervalBackedOff) {
                intervalBackedOff = true;
                delegateRef.get().increasePollInterval();
            }
        }

        @Override
        public void handleMessage(final Message msg) {
            // Clearing both flags first opens a fresh round for the two callbacks below.
            intervalBackedOff = false;
            pollScheduled = false;
            super.handleMessage(msg);
            final SDKPurchaseDelegate manager = delegateRef.get();
            if (manager != null) {
                //poll unconsumed and subscription items
                manager.fetchPurchasedItemsFromServer(null,
                        new BranelinSDKCallback<List<BranelinSDKPurchasedItem>>() {
                    @Override
                    public void failure(BranelinSDKError error) {
                        LogUtil.e("轮询中，已购消耗型商品拉取失败" +error.toString());
                        // Domain code 5006 switches to waiting for login instead of scheduling;
                        // any other error retries after the current interval without backing off.
                        if (error.getDomainCode() == 5006) {
                            manager.resumePolling();
                        } else {
                            scheduleNextPoll();
                        }
                    }

                    @Override
                    public void success(List<BranelinSDKPurchasedItem> items) {
                        LogUtil.d("轮询中，已购消耗型商品拉取成功：" + items);
                        // Each successful round lengthens the delay, so quiet periods are polled
                        // less often.
                        backOffPolling();

                        List<BranelinSDKPurchasedItem> updated = new ArrayList<>();
                        boolean modified = false;
                        for (BranelinSDKPurchasedItem item : items) {
                            // Only consume state 0 counts. An order is cached when new, and
                            // reported only if it also has no preference marker, which
                            // consumePurchasedItem writes while consuming. Example: new orders A
                            // and B with B being consumed: both get cached, only A is reported.
                            if (item.getConsumeState() == 0) {
                                if (!manager.unconsumedItemCache.containsKey(item.getSdkOrderID())) {
                                    manager.unconsumedItemCache.put(item.getSdkOrderID(), item);
                                    modified = true;
                                }
                                if (StringUtil.isBlank(
                                        PreferencesUtil.getString(manager.context,
                                                                   item.getSdkOrderID()))) {
                                    updated.add(item);
                                }
                            }
                        }
                        LogUtil.d("已购未消耗商品缓存：" + manager.unconsumedItemCache);
                        if (manager.unconsumedItemListener != null) {
                            // Needs a new cache entry and at least one unmarked item; with no
                            // listener set the cache still fills but nothing is reported.
                            if (modified && updated.size() > 0) {
                                manager.unconsumedItemListener.unconsumedItemUpdated(updated);

                                // Logged after the listener has returned, with the reported order
                                // ids.
                                BranelinSDKEvents.logSDKInfo(
                                        "SDK_unconsumedItemUpdatedWillCallback",
                                        new HashMap() {{
                                            List orderIDs = new ArrayList<>();
                                            for (BranelinSDKPurchasedItem item : updated) {
                                                orderIDs.add(item.getSdkOrderID());
                                            }
                                            put("sdkOrderID", orderIDs);
                                        }}, new BranelinSDKModuleInfo("sdk", "purchase"));
                            }
                        }
                        // Guarded by pollScheduled, so only the first callback to finish in this
                        // round schedules the next one.
                        scheduleNextPoll();
                    }
                },
                        new BranelinSDKCallback<List<BranelinSDKSubscriptionItem>>() {
                    @Override
                    public void failure(BranelinSDKError error) {
                        LogUtil.e("轮询中，已购订阅型商品拉取失败" + error.toString());
                        if (error.getDomainCode() == 5006) {
                            manager.resumePolling();
                        } else {
                            scheduleNextPoll();
                        }
                    }

                    @Override
                    public void success(List<BranelinSDKSubscriptionItem> items) {
                        LogUtil.d("轮询中，已购订阅型商品拉取成功：" + items);
                        backOffPolling();

                        List<BranelinSDKSubscriptionItem> updated = new ArrayList<>();
                        boolean modified = false;
                        for (BranelinSDKSubscriptionItem item : items) {
                            // An item is reported when it is new or when its valid time, invalid
                            // time or state differs from the cached copy, which is then replaced.
                            // After setSubscriptionItemUpdatedListener clears the cache, the first
                            // round reports every item.
                            if (!manager.subscriptionItemCache.containsKey(item.getSdkOrderID())) {
                                manager.subscriptionItemCache.put(item.getSdkOrderID(), item);
                                updated.add(item);
                                modified = true;
                            } else {
                                BranelinSDKSubscriptionItem oldItem = manager.subscriptionItemCache.get(item.getSdkOrderID());
                                if (oldItem != null &&
                                        (oldItem.getValidTime() != item.getValidTime() ||
                                         oldItem.getInvalidTime() != item.getInvalidTime() ||
                                         oldItem.getState() != item.getState())) {
                                    manager.subscriptionItemCache.put(item.getSdkOrderID(), item);
                                    updated.add(item);
                                    modified = true;
                                }
                            }
                        }
                        LogUtil.d("已购订阅商品缓存：" + manager.subscriptionItemCache
                                + "  flag:" + modified + " update items:" + updated);
                        if (manager.subscriptionItemListener != null) {
                            if (modified) {
                                manager.subscriptionItemListener.subscriptionItemUpdated(updated);

                                BranelinSDKEvents.logSDKInfo(
                                        "SDK_subscriptionItemUpdatedWillCallback",
                                        new HashMap() {{
                                            List orderIDs = new ArrayList<>();
                                            for (BranelinSDKSubscriptionItem item : updated) {
                                                orderIDs.add(item.getSdkOrderID());
                                            }
                                            put("sdkOrderID", orderIDs);
                                        }}, new BranelinSDKModuleInfo("sdk", "purchase"));
                            }
                        }
                        scheduleNextPoll();
                    }
                });
            }
        }
    }

    private static SDKPurchaseDelegate instance;

    /**
     * Creates the instance on first use; there is no locking around the check.
     */
    public static SDKPurchaseDelegate getInstance() {
        if (instance == null) {
            instance = new SDKPurchaseDelegate();
        }
        return instance;
    }

    /**
     * When not logged in, it fails at once on the calling thread. Otherwise it asks the server if
     * more than 30 s have passed since the previous call, or else posts the stored
     * subscriptionItems to the main thread. Example: calls at 0 and 10000 ms; the second gets
     * whatever the first fetch has stored, null if it has not answered yet.
     */
    public void querySubscriptionItems(String characterID,
                                       final BranelinSDKCallback<List<BranelinSDKSubscriptionItem>> listener) {

        if (!isLoggedIn()) {
            if (listener != null) {
                listener.failure(BranelinSDKError.newBuilder(10049)
                        .setMessage("SDKIsNotLoggedIn")
                        .setDomain("SDKErrorDomainSDKClient").build());
            }
            return;
        }
        UserSession session = LoginManager.getInstance().getSession();
        long now = System.currentTimeMillis();
        long interval = now - subscriptionItemsFetchTime;
        subscriptionItemsFetchTime = now;
        if (interval > CACHE_TIMEOUT_MS) {
            // A blank id falls back to the session's character; the cached branch does not look at
            // the id.
            if (StringUtil.isBlank(characterID)) {
                characterID = session.getCharacterId();
            }
            fetchPurchasedItemsFromServer(characterID, null, listener);
        } else {
            LogUtil.d("Pull subscription items from the cache");
            if (listener != null) {
               ThreadUtil.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.success(subscriptionItems);
                    }
                });
            }
            final String finalCharacterID = characterID;
            BranelinSDKEvents.logSDKInfo("SDK_subscriptionItemsReturnCache",
                    new HashMap() {{
                        put("characterID", finalCharacterID);
                    }}, new BranelinSDKModuleInfo("sdk", "purchase"));
        }
    }

    /**
     * The server path goes through fetchPurchasedItems, which keeps its own 30 s window on
     * purchased items, then rebuilds unconsumedItemCache from that result. Both paths hand the
     * caller a new list of the cache's values, so the cached path also includes orders added by
     * poll rounds.
     */
    public void queryUnconsumedItems(final String characterID,
                                     final BranelinSDKCallback<List<BranelinSDKPurchasedItem>> listener) {

        if (!isLoggedIn()) {
            if (listener != null) {
                listener.failure(BranelinSDKError.newBuilder(10049)
                        .setMessage("SDKIsNotLoggedIn")
                        .setDomain("SDKErrorDomainSDKClient").build());
            }
            return;
        }

        long now = System.currentTimeMillis();
        long interval = now - unconsumedItemsFetchTime;
        unconsumedItemsFetchTime = now;
        if (interval > CACHE_TIMEOUT_MS) {
            fetchPurchasedItems(characterID,
                    new BranelinSDKCallback<List<BranelinSDKPurchasedItem>>() {
                        @Override
                        public void failure(BranelinSDKError error) {
                            if (listener != null) {
                                listener.failure(error);
                            }
                        }

                        @Override
                        public void success(List<BranelinSDKPurchasedItem> items) {
                            // The cache is rebuilt here only when a listener was given.
                            if (listener != null) {
                                updateUnconsumedCache(items);
                                listener.success(new ArrayList<>(unconsumedItemCache.values()));
                            }
                        }
                    });
        } else {
            if (listener != null) {
                ThreadUtil.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.success(new ArrayList<>(unconsumedItemCache.values()));
                    }
                });
            }

            BranelinSDKEvents.logSDKInfo("SDK_unconsumedItemsReturnCache",
                    new HashMap() {{
                        put("characterID", characterID);
                    }}, new BranelinSDKModuleInfo("sdk", "purchase"));
        }
    }

    /**
     * Runs once. The context and Handler must exist before the login listener or polling run,
     * since both send messages to the Handler. When already logged in, it calls the listener
     * directly; pollPendingLogin is still false then, so the immediate first poll comes from
     * startQueryPolling.
     */
    public void initPayment(Context context) {
        if (initialized) {
            return;
        }
        initialized = true;

        this.context = context;
        checkPurchasedLooper = new CheckPurchasedLooper(this);

        LoginManager.getInstance().addLoginListener(loginListener);
        /*
        When the SDK is initialized, the login is successful
         */
        if (isLoggedIn()) {
            fetchCatalogFromServer(null, null);
            loginListener.onLoginFinished();
        }

        startQueryPolling();

        PaymentManager.getInstance().init(context);
        BranelinSDKEvents.logSDKInfo("SDK_paymentInit",
                new BranelinSDKModuleInfo("sdk", "purchase"));

    }

    public void setUnconsumedItemUpdatedListener(final String characterID,
                                                 final BranelinSDKUnconsumedItemUpdatedCallback updatedListener) {

        // Shares one character id with the subscription listener; see updateCharacterId.
        updateCharacterId(characterID);

        listening = true;
        unconsumedItemListener = updatedListener;
        // With the cache empty, the next poll treats every unconsumed order as new, so each
        // unmarked one is reported once to this listener.
        unconsumedItemCache.clear();

        BranelinSDKEvents.logSDKInfo("SDK_setUnconsumedItemUpdatedListener",
                new HashMap() {{
                    put("characterID", characterID);
                }}, new BranelinSDKModuleInfo("sdk", "purchase"));

    }

    /**
     * Returns quietly when not logged in. A preference entry keyed by the order id is written
     * before the server consume, and poll rounds skip reporting orders that carry it. On success
     * the entry is removed and purchased items are fetched straight from the server, bypassing the
     * 30 s window, to rebuild the unconsumed cache; on failure the entry is left in place.
     */
    public void consumePurchasedItem(final String sdkOrderId) {
        if (!isLoggedIn()) {
            return;
        }

        PreferencesUtil.putString(context, sdkOrderId, sdkOrderId);

        new ConsumeTask().execute(sdkOrderId, new ConsumeTask.ConsumeCallback() {

            @Override
            public void onSuccess() {
                BranelinSDKEvents.logSDKInfo("SDK_consumePurchasedSuc",
                        new HashMap() {{
                            put("sdkOrderId", sdkOrderId);
                        }}, new BranelinSDKModuleInfo("sdk", "purchase"));

                LogUtil.d("SDK consumed success");
                PreferencesUtil.removeKey(context, sdkOrderId);
                fetchPurchasedItemsFromServer(null,
                        new BranelinSDKCallback<List<BranelinSDKPurchasedItem>>() {
                    @Override
                    public void success(List<BranelinSDKPurchasedItem> items) {
                        LogUtil.d("Update unconsumed item cache success");
                        updateUnconsumedCache(items);
                    }

                    @Override
                    public void failure(BranelinSDKError error) {
                    }
                }, null);
            }

            @Override
            public void onFail(BranelinSDKError error) {
                BranelinSDKEvents.logSDKError("SDK_consumePurchasedFail",
                        new HashMap() {{
                            put("sdkOrderId", sdkOrderId);
                        }}, error, new BranelinSDKModuleInfo("sdk", "purchase"));
                LogUtil.e("SDK consumed fail：" + error.toString());
            }
        });

        // Logged once execute has returned, whatever the consume result.
        BranelinSDKEvents.logSDKInfo("SDK_willConsumePurchasedItem",
                new HashMap() {{
                    put("sdkOrderId", sdkOrderId);
                }}, new BranelinSDKModuleInfo("sdk", "purchase"));
    }

    public void setSubscriptionItemUpdatedListener(final String characterID,
                                                   final BranelinSDKSubscriptionItemUpdatedCallback updatedListener) {

        // Setting either listener turns on listening, which lets resetPollInterval reschedule
        // polls.
        updateCharacterId(characterID);
        this.listening = true;
        this.subscriptionItemListener = updatedListener;
        // An empty cache makes the next poll report every subscription as new to this listener.
        this.subscriptionItemCache.clear();

        BranelinSDKEvents.logSDKInfo("SDK_setSubscriptionItemUpdatedListener",
                new HashMap() {{
                    put("characterID", characterID);
                }}, new BranelinSDKModuleInfo("sdk", "purchase"));
    }

    /**
     * 根据商品id，获取商品名称
     */
    public String getItemDisplayName(String itemId) {
        // When the id is not in the catalog, it returns the four-letter string "null", not a null
        // reference.
        Integer index = itemIndexMap.get(itemId);
        BranelinSDKPaymentItemDetails item = index != null ? paymentItemDetails.get(index) : null;
        return item != null ? item.getDisplayName() : "null";
    }

    /**
     * When not logged in, a non-null listener gets the 10049 error and the method returns. On a
     * successful restore the poll interval is reset, so when listening the next round comes within
     * 1 s.
     */
    public void restoreSubscriptions(final RestoreSubscriptionListener restoreListener) {
        if (!isLoggedIn() && restoreListener != null) {
            restoreListener.restoreFailed(BranelinSDKError.newBuilder(10049)
                    .setMessage("SDKIsNotLoggedIn")
                    .setDomain("SDKErrorDomainSDKClient").build());
            return;
        }

        GooglePayManager.getInstance().restoreSubscriptions(context,
                new GooglePayManager.RestoreCallback() {

            @Override
            public void onSuccess() {
                if (restoreListener != null) {
                    restoreListener.restoreSuccess();
                }
                //重置时间
                LogUtil.d("订阅恢复成功---重置轮询时间");
                resetPollInterval();
            }

            @Override
            public void onFail(BranelinSDKError err) {
                if (restoreListener != null) {
                    restoreListener.restoreFailed(err);
                }
            }
        });
    }


    /**
     * 拉取可用商品列表信息，30秒内重复调用时返回缓存
     * @param itemIds 商品ID列表，为null则获取所有商品信息
     */
    public void fetchPaymentItemDetails(final String[] itemIds,
                                        final BranelinSDKCallback<List<BranelinSDKPaymentItemDetails>> callback) {
        //cache items
        long now = System.currentTimeMillis();
        // The cache needs both less than 30000 ms since the previous call and a non-empty list; an
        // empty list always goes to the server. The timestamp is updated on every call, cached
        // ones included.
        long interval = now - paymentItemsFetchTime;
        paymentItemsFetchTime = now;
        if (interval < CACHE_TIMEOUT_MS && paymentItemDetails.size() > 0) {
            if (callback != null) {
                ThreadUtil.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.success(selectItemDetails(itemIds));
                    }
                });
            }

            BranelinSDKEvents.logSDKInfo("SDK_paymentItemDetailsFetchFrequently",
                    new BranelinSDKModuleInfo("sdk", "purchase"));
        } else {
            // On this path CatalogFetchCallback rebuilds the catalog and then reports the
            // requested items.
            fetchCatalogFromServer(itemIds, callback);
        }

        // Logged on every call, after either branch.
        BranelinSDKEvents.logSDKInfo("SDK_fetchPaymentItemDetailsCalled",
                new BranelinSDKModuleInfo("sdk", "purchase"));
    }

    /**
     * Same 30 s rule as querySubscriptionItems, but measured on purchasedItemsFetchTime, and the
     * server is asked only for the purchased list.
     */
    public void fetchPurchasedItems(final String characterID,
                 final BranelinSDKCallback<List<BranelinSDKPurchasedItem>> callback) {
        if (!isLoggedIn()) {
            if (callback != null) {
                callback.failure(BranelinSDKError.newBuilder(10049)
                        .setMessage("SDKIsNotLoggedIn")
                        .setDomain("SDKErrorDomainSDKClient").build());
            }
            return;
        }
        UserSession session = LoginManager.getInstance().getSession();
        long now = System.currentTimeMillis();
        long interval = now - purchasedItemsFetchTime;
        purchasedItemsFetchTime = now;
        if (interval > CACHE_TIMEOUT_MS) {
            String id = characterID;
            if (StringUtil.isBlank(characterID)) {
                id = session.getCharacterId();
            }

            fetchPurchasedItemsFromServer(id, callback, null);
        } else {
            LogUtil.d("Pull purchased items from the cache");
            if (callback != null) {
                ThreadUtil.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.success(purchasedItems);
                    }
                });
            }
            final String finalCharacterID = characterID;
            BranelinSDKEvents.logSDKInfo("SDK_purchasedItemsReturnCache",
                    new HashMap() {{
                        put("characterID", finalCharacterID);
                    }}, new BranelinSDKModuleInfo("sdk", "purchase"));
        }
    }

    private void fetchCatalogFromServer(final String[] itemIds,
                                        final BranelinSDKCallback<List<BranelinSDKPaymentItemDetails>> callback) {
        LogUtil.d("Pull the price list from the server");
        // CatalogTask reports to CatalogFetchCallback, which replaces the shared catalog and posts
        // the result to the callback when it is non-null.
        new CatalogTask().execute(new CatalogFetchCallback(this, callback, itemIds));
    }

    /**
     * Also unregisters loginListener, so a login does not restart polling until resumePolling adds
     * it again. pollStarted stays set, so startQueryPolling will not run again.
     */
    public void stopPolling() {
        LoginManager.getInstance().removeLoginListener(loginListener);
        if (checkPurchasedLooper != null) {
            checkPurchasedLooper.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Checks run in this order: purchase disabled by config, not logged in, blank item id, then
     * the character id and region are filled in when blank, then the item must be in the loaded
     * catalog. Payment methods are then fetched, and each method the manager reports is started on
     * its channel.
     */
    public void startPayment(final BranelinSDKPaymentInfo paymentInfo,
                             final BranelinSDKPaymentCallback callback) {

        boolean disablePayment = ConfigManager.getBoolean(ConfigManager.ConfigKey.KEY_DISABLE_PURCHASE,
                                               false, context);
        if (disablePayment) {
            if (callback != null) {
                callback.paymentFailed(paymentInfo,
                        BranelinSDKError.newBuilder(10051)
                                .setMessage("SDKNotAllowedPayment")
                                .setDomain("SDKErrorDomainSDKClient").build());
            }
            return;
        }

        if (!isLoggedIn()) {
            if (callback != null) {
                callback.paymentFailed(paymentInfo,
                        BranelinSDKError.newBuilder(10049)
                        .setMessage("SDKIsNotLoggedIn")
                        .setDomain("SDKErrorDomainSDKClient").build());
            }
            return;
        }

        // Thrown only after the disabled and login checks, which report through the callback
        // instead.
        if (StringUtil.isBlank(paymentInfo.getItemID())) {
            throw new IllegalArgumentException("BranelinSDKPaymentInfo.itemID must be set");
        }

        if (StringUtil.isBlank(paymentInfo.getCharacterID())) {
            UserSession session = LoginManager.getInstance().getSession();
            paymentInfo.setCharacterID(session.getCharacterId());
        }

        // The region defaults to the country of the device's first locale; the locale list exists
        // from API level 24, and older levels read the single locale field.
        if (StringUtil.isBlank(paymentInfo.getRegion())) {
            String region;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Locale locale = context.getResources().getConfiguration().getLocales().get(0);
                region = locale.getCountry();
            } else {
                Locale locale = context.getResources().getConfiguration().locale;
                region = locale.getCountry();
            }
            paymentInfo.setRegion(region);
        }

        // Needs the catalog loaded: an id absent from itemIndexMap fails with 10051, for example
        // when startPayment runs before the first catalog load has finished.
        if (!itemIndexMap.containsKey(paymentInfo.getItemID())) {
            if (callback != null) {
                callback.paymentFailed(paymentInfo, BranelinSDKError.newBuilder(10051)
                        .setMessage("item id illegal!")
                        .setDomain("SDKErrorDomainSDKClient").build());
            }
            return;
        }

        int index = itemIndexMap.get(paymentInfo.getItemID());
        final BranelinSDKPaymentItemDetails itemDetails = paymentItemDetails.get(index);
        if (itemDetails != null) {
            PaymentManager.getInstance().fetchPaymentMethods(context, itemDetails, paymentInfo,
                    new PaymentManager.PaymentManagerListener() {
                @Override
                public void onPaymentListResult(boolean ok, BranelinSDKError error) {
                    if(ok) {
                        LogUtil.d("Get payment list success");
                    } else {
                        if (callback != null) {
                            callback.paymentFailed(paymentInfo, error);
                        }
                    }
                }

                @Override
                public void onPaymentMethod(String sdkOrderID, BranelinSDKPaymentMethods method) {
                    LogUtil.d("Payment types：" + method.getType());
                    PaymentChannel channel = null;
                    String channelName = null;
                    String storeId = method.getStoreItemId();
                    // The store's own item id is used when set; otherwise the catalog item id is
                    // sent.
                    String idToStore = StringUtil.isBlank(storeId) ? paymentInfo.getItemID() : storeId;
                    BranelinPayInfo payInfo = new BranelinPayInfo(idToStore, sdkOrderID,
                            method.getPayload(), String.valueOf(method.getPrice()), method.getCurrency(),
                            paymentInfo.getRegion());

                    // Method types not listed leave channel null, and startPaymentOnChannel then
                    // fails the payment.
                    switch (method.getType()) {
                        case "GOOGLE_PLAY_STORE":
                            channel = GooglePayManager.getInstance();
                            channelName = "GooglePay";
                            LogUtil.d("Check google pay");
                            break;
                        case "OPPO_PAY":
                            channel = OppoPayManager.getInstance();
                            channelName = "OppoPay";
                            LogUtil.d("Check oppo pay");
                            break;
                        case "VIVO_PAY":
                            channel = VivoPayManager.getInstance();
                            channelName = "VivoPay";
                            LogUtil.d("Check vivo pay");
                            break;
                        case "ALI_PAY":
                            channel = AliPayManager.getInstance();
                            channelName = "AliPay";
                            LogUtil.d("Check ali pay");
                            break;
                        case "WECHAT_PAY":
                            channel = WeChatPayManager.getInstance();
                            channelName = "WeChatPay";
                            LogUtil.d("Check wechat pay");
                            break;
                        case "WEB_ALI_PAY":
                        case "WEB_WECHAT_PAY":
                            channel = ChnH5PayManager.getInstance();
                            channelName = "ChnH5Pay";
                            LogUtil.d("Check chn h5 pay");
                            break;
                    }

                    // Item type "1" is passed as consumable; any other type is sent as
                    // non-consumable and tagged "subs" in the analytics event.
                    startPaymentOnChannel(channel, channelName, payInfo,
                            itemDetails.getType().equals("1"),
                            paymentInfo, callback, sdkOrderID);

                    // Add-to-cart analytics event built from the catalog details rather than the
                    // caller's paymentInfo, with quantity fixed at 1.
                    Map<String, Object> value = new HashMap<>();
                    value.put("af_content_type", itemDetails.getType().equals("1") ? "consume" : "subs");
                    value.put("af_content_id", itemDetails.getItemID());                    // 商品ID
                    value.put("af_content", itemDetails.getDisplayName());                  // 商品名称
                    value.put("af_currency", itemDetails.getCurrency());                    // 本地货币代码
                    value.put("af_quantity", 1);                                            // 商品数量
                    value.put("af_price", itemDetails.getPrice());                          // 商品单价
                    value.put("af_order_id", sdkOrderID);                                         // 订单代码
                    AnalyticsTracker.trackEvent(context, "af_add_to_cart", value);
                }
            });
        } else {
            LogUtil.e("itemId is not exist");
        }

        // Logged once per call after the method request has been issued, however that request
        // ends.
        BranelinSDKEvents.logSDKInfo("SDK_startPaymentCalled",
                new HashMap() {{
                    put("itemID", paymentInfo.getItemID());
                    put("cpOrderId", paymentInfo.getCpOrderID());
                    put("price", paymentInfo.getPrice());
                    put("currency", paymentInfo.getCurrency());
                    put("characterName", paymentInfo.getCharacterName());
                    put("characterID", paymentInfo.getCharacterID());
                    put("serverName", paymentInfo.getServerName());
                    put("serverID", paymentInfo.getServerID());
                }}, new BranelinSDKModuleInfo("sdk", "purchase"));
    }

    /**
     * Both update listeners share one character id; a different id is logged as an error and still
     * replaces the old one, so the last call wins.
     */
    private void updateCharacterId(String characterID) {
        if (characterId != null && !characterId.equals(characterID)) {
            LogUtil.e("characterID in SubscriptionItemUpdatedListener and UnconsumedItemUpdatedListener are not the same");
        }
        characterId = characterID;
    }

    /**
     * Null ids return the shared catalog list itself, not a copy. Otherwise unknown ids are
     * skipped: ["a","x"] with only "a" loaded gives a one-item list, in the order the ids were
     * given.
     */
    List<BranelinSDKPaymentItemDetails> selectItemDetails(String[] itemIds) {
        List<BranelinSDKPaymentItemDetails> result;
        if (itemIds != null) {
            result = new ArrayList<>();
            for (String itemId : itemIds) {
                Integer index = itemIndexMap.get(itemId);
                BranelinSDKPaymentItemDetails item = index != null ? paymentItemDetails.get(index) : null;
                if (item != null) {
                    result.add(item);
                }
            }
        } else {
            result = paymentItemDetails;
        }
        return result;
    }

    /**
     * A null list leaves the cache as it is. Otherwise the cache is replaced by the items with
     * consume state 0, which drops orders that are consumed or no longer returned.
     */
    private void updateUnconsumedCache(List<BranelinSDKPurchasedItem> items) {
        if (items == null) {
            return;
        }

        unconsumedItemCache.clear();
        for (BranelinSDKPurchasedItem item : items) {
            if (item.getConsumeState() == 0) {
                unconsumedItemCache.put(item.getSdkOrderID(), item);
            }
        }
    }

    /**
     * One query yields both lists through separate callbacks. Each success stores its list in the
     * field the cached query paths read, then posts to its callback on the main thread, and a
     * failure posts the error to both non-null callbacks. A blank id falls back to the characterId
     * field.
     */
    private void fetchPurchasedItemsFromServer(final String characterID,
                    final BranelinSDKCallback<List<BranelinSDKPurchasedItem>> purchasedCallback,
                    final BranelinSDKCallback<List<BranelinSDKSubscriptionItem>> subscriptionCallback) {

        LogUtil.d("Pull purchased items from the server");
        new PurchasedQueryTask().execute(StringUtil.isBlank(characterID) ? characterId : characterID,
                new PurchasedQueryTask.PurchasedQueryCallback() {
            @Override
            public void onConsumableItems(final List<BranelinSDKPurchasedItem> items) {
                BranelinSDKEvents.logSDKInfo("SDK_getPurchasedItems_onConsumableSuc",
                                   new BranelinSDKModuleInfo("sdk", "purchase"));

                purchasedItems = items;
                if (purchasedCallback != null) {
                    ThreadUtil.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            purchasedCallback.success(items);
                        }
                    });
                }
            }

            @Override
            public void onSubscriptionItems(final List<BranelinSDKSubscriptionItem> items) {
                BranelinSDKEvents.logSDKInfo("SDK_getPurchasedItems_onSubscriptionSuc",
                                   new BranelinSDKModuleInfo("sdk", "purchase"));

                subscriptionItems = items;
                if (subscriptionCallback != null) {
                    ThreadUtil.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            subscriptionCallback.success(items);
                        }
                    });
                }
            }

            @Override
            public void onFail(final BranelinSDKError err) {
                BranelinSDKEvents.logSDKError("SDK_getPurchasedItemsFail",
                        new HashMap() {{
                            put("characterID", StringUtil.isBlank(characterID) ?
                                                       characterId : characterID);
                        }}, err, new BranelinSDKModuleInfo("sdk", "purchase"));
                ThreadUtil.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (purchasedCallback != null) {
                            purchasedCallback.failure(err);
                        }
                        if (subscriptionCallback != null) {
                            subscriptionCallback.failure(err);
                        }
                    }
                });
            }
        });
    }

    /**
     * Runs once. When logged in, it fills characterId from the session if blank and polls at once
     * through the Handler initPayment created just before. When not logged in, it marks polling as
     * pending, and the login listener sends the first poll later.
     */
    private void startQueryPolling() {
        if (pollStarted) {
            return;
        }

        if (checkPurchasedLooper != null) {
            checkPurchasedLooper.removeCallbacksAndMessages(null);
        }
        pollIntervalMs = 1000;
        if (isLoggedIn()) {
            LogUtil.d("The SDK is logged in, query polling is turned on, and it is queried immediately.");
            if (StringUtil.isBlank(characterId)) {
                characterId = LoginManager.getInstance().getSession().getCharacterId();
            }
            checkPurchasedLooper.sendEmptyMessage(0);
        } else {
            LogUtil.d("The SDK is not logged in, waiting for login to open query polling");
            pollPendingLogin = true;
        }
        pollStarted = true;
    }

    private void startPaymentOnChannel(PaymentChannel channel, String channelName,
                                       BranelinPayInfo payInfo, boolean consumable,
                                       BranelinSDKPaymentInfo paymentInfo,
                                       BranelinSDKPaymentCallback callback, String sdkOrderID) {
        // A method type that no channel here handles fails the payment.
        if (channel == null) {
            if (callback != null) {
                callback.paymentFailed(paymentInfo, BranelinSDKError.newBuilder(10051)
                        .setMessage("payment type not supported")
                        .setDomain("SDKErrorDomainSDKClient").build());
            }
            return;
        }
        // The callback carries the channel name and order id, so channel events can be logged per
        // channel and per order and routed back to the caller.
        channel.pay(context, payInfo, consumable, new PaymentChannelCallback(this, callback, paymentInfo, channelName, sdkOrderID));
    }
}
