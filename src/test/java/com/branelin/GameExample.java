/*
 * Runs a scripted tour of the SDK as a Unity game would use it, under Robolectric. It starts a
 * UnityPlayerActivity host and the local SdkServer, then makes a core init and sign-in, a role
 * load and level event, an invite code, a rewarded video, and a catalog fetch followed by a
 * purchase. Nothing is asserted; the output is the printed callback traffic. Each asynchronous
 * step is followed by settle(), which drains the SDK's background dispatcher and the main looper
 * so that callbacks print before the next step begins.
 */
package com.branelin;

import static com.branelin.SdkTestSupport.settle;

import android.app.Activity;
import android.content.Intent;

import com.branelin.authcore.info.BranelinSDKRoleInfo;
import com.branelin.authcore.invite.BranelinSDKCreateInviteCodeCallback;
import com.branelin.authcore.invite.BranelinSDKInviteCodeManager;
import com.branelin.core.BranelinSDKCallback;
import com.branelin.core.BranelinSDKCore;
import com.branelin.core.BranelinSDKEvents;
import com.branelin.core.info.BranelinSDKConfiguration;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.purchase.BranelinSDKPaymentCallback;
import com.branelin.sdk.purchase.BranelinSDKPaymentInfo;
import com.branelin.sdk.purchase.BranelinSDKPaymentItemDetails;
import com.branelin.sdk.purchase.func.SDKPurchaseDelegate;
import com.mopub.v2.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.List;

/**
 * The start: the SDK server stand-in, the host activity, then the calls a Unity game script makes,
 * each printing what comes back. Run with: mvn -B test -Dtest=GameExample
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {

    /**
     * Builds a dynamic proxy for any callback interface that prints the given label, the method
     * name and its arguments, then returns null, so it fits callback interfaces whose methods
     * return void.
     */
    private static <T> T printing(Class<T> type, String name) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type},
                (proxy, method, args) -> {
                    // A method with no parameters reaches the handler with a null args array,
                    // which Arrays.toString prints as "null".
                    System.out.println(name + "." + method.getName() + " " + Arrays.toString(args));
                    return null;
                }));
    }

    @Test
    public void play() throws Exception {
        // setup() drives the activity through creation to resume with an empty "unity" extra, and
        // that activity is the context every later call gets.
        Activity game = Robolectric.buildActivity(UnityPlayerActivity.class,
                new Intent().putExtra("unity", "")).setup().get();
        // The server is started before any SDK call so that requests made below find it at the
        // configured server URL.
        SdkTestSupport.startServer(game);
        BranelinSDKCore core = BranelinSDKCore.getInstance();

        // appInit comes before SDKInit, and the puid is printed only after settle, once init's
        // background work has finished.
        core.appInit(game);
        core.SDKInit(game, new BranelinSDKConfiguration("demo-game", "demo-key"),
                printing(BranelinSDKCallback.class, "SDKInit"));
        settle();
        System.out.println("puid " + BranelinSDKCore.getPuid());
        // The second argument is the character id, which BranelinSDKCoreTest reads back from the
        // session after a role load.
        core.onRoleLoaded(new BranelinSDKRoleInfo("Knight", "hero-1", 12, "Europe", "eu-1"));
        BranelinSDKEvents.logStartLevel("level-1");
        BranelinSDKInviteCodeManager.getInstance().createInviteCode(
                printing(BranelinSDKCreateInviteCodeCallback.class, "createInviteCode"));
        settle();

        // The rewarded-video listener is set before showVideoAd so that the callbacks of that show
        // are printed.
        BraneLinSDK.initSDK(game, "7", "1001");
        BraneLinSDK.setRewardedVideoListener(printing(BraneLinRewardedVideoListener.class, "rewardedVideo"));
        System.out.println("hasRewardedVideo " + BraneLinSDK.hasRewardedVideo("revive"));
        BraneLinSDK.showVideoAd("revive", game);
        settle();

        SDKPurchaseDelegate purchases = SDKPurchaseDelegate.getInstance();
        purchases.initPayment(game);
        // A null id array asks for the whole catalog; in SDKPurchaseDelegateTest the same call
        // yields three items.
        purchases.fetchPaymentItemDetails(null, new BranelinSDKCallback<List<BranelinSDKPaymentItemDetails>>() {
            @Override
            public void success(List<BranelinSDKPaymentItemDetails> items) {
                for (BranelinSDKPaymentItemDetails item : items) {
                    System.out.println("catalog " + item.getItemID() + " " + item.getDisplayName() + " "
                            + item.getPrice() + " " + item.getCurrency());
                }
            }

            @Override
            public void failure(BranelinSDKError error) {
                System.out.println("catalog failed " + error);
            }
        });
        settle();
        // Only the item id and the cp order id are set; the printing proxy reports the payment
        // outcome.
        BranelinSDKPaymentInfo payment = new BranelinSDKPaymentInfo();
        payment.setItemID("gem_100");
        payment.setCpOrderID("cp-1");
        purchases.startPayment(payment, printing(BranelinSDKPaymentCallback.class, "startPayment"));
        settle();
        // Stops the delegate's purchase polling so that no poll it queued runs after the test
        // ends.
        purchases.stopPolling();
    }
}
