/*
 * Static facade that the game calls to set up logging and A/B settings, register ad listeners, and
 * show or query interstitial, rewarded video, banner, native and splash ads, each call delegating
 * to the EraSuper, JD manager or SdkHelper classes. Before an interstitial, banner or video is
 * shown, the caller's Activity and ViewGroup are recorded as weak references in two static maps
 * keyed by entry and ad kind, and getShowEntryActivity and getShowEntryViewGroup read them back.
 * The static useUpltv flag, when true, makes the availability checks return false and stops
 * lifecycle forwarding and the interstitial and video show calls. initSDK sets headers, the event
 * logger and the puid before it requests A/B settings.
 */
package com.branelin;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;

import com.base.IPublic;
import com.base.device.FingerInfo;
import com.base.id.Puid;
import com.base.log.JMData;
import com.base.log.config.JMConfiguration;
import com.base.network.HeaderManager;
import com.base.util.ThreadUtil;
import com.erasuper.common.EraSuper;
import com.erasuper.mobileads.EraSuperErrorCode;
import com.erasuper.mobileads.EraSuperInterstitial;
import com.erasuper.mobileads.EraSuperRewardedVideos;
import com.erasuper.mobileads.JDBannerManager;
import com.erasuper.nativeads.EraSuperNative;
import com.erasuper.splashads.JDSplashManager;
import com.jlog.JDAdMasterManager;
import com.jlog.SdkHelper;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * SDK的公用接口类，所有的api都会在这里暴露出去。
 *
 */
public class BraneLinSDK implements IPublic{
    /**
     * Maps "entry_kind" keys to the Activity passed to the last show call for that pair. Weak
     * references let a finished Activity be collected while its key stays, and a null value is
     * stored when the caller passed none.
     */
    static private HashMap<String, WeakReference<Activity>> mapAdsActivityContainer = new HashMap<String, WeakReference<Activity>>();
    /**
     * Uses the same scheme as the Activity map, for the container ViewGroup given to interstitial
     * and banner calls.
     */
    static private HashMap<String, WeakReference<ViewGroup>> mapAdsViewGroupContainer = new HashMap<String, WeakReference<ViewGroup>>();
    /**
     * Read by getUPltvGameEntry, where an empty or null value means no entry is known.
     */
    public static String upltvShowingEntry = "";
    public static String InterFaceSDKVersion = SdkHelper.sdkVersion;
	/**
	 * When true, hasInterstitial and hasRewardedVideo report false, lifecycle calls are not
	 * forwarded, and showInterstitialAd and showVideoAd skip the actual show.
	 */
	public static boolean useUpltv =false;

    public BraneLinSDK() {
    }
    public static void showUpltvDebugView(Context context) {
    }
    public static void RP(String secret) {
       // Stores the secret in a static field of JDAdMasterManager, so the latest call wins.
       JDAdMasterManager.secret = secret;
    }
    private static void addShowEntryActivity(String gameEntry, String adKind,Activity mActivity) {
        // A null Activity still writes the key, with a null value, so an earlier Activity for the
        // same entry and kind is dropped rather than kept.
        if (mActivity == null) {
            Log.e("LManager", "addShowEntryActivity---mActivity is null ");
            if(mapAdsActivityContainer!=null)
                mapAdsActivityContainer.put(getAdMapKeyString(gameEntry,adKind),null);
            return;
        }
        Log.e("LManager", "addShowEntryActivity---mActivity: "+mActivity.getLocalClassName());
        // Only a weak reference is held, so this static map does not keep the Activity reachable
        // after it is destroyed.
        WeakReference<Activity> weakReference = new WeakReference<Activity>(mActivity);
        if(mapAdsActivityContainer!=null)
            mapAdsActivityContainer.put(getAdMapKeyString(gameEntry,adKind),weakReference);
    }
    private static void addShowEntryViewGroup(String gameEntry, String adKind,ViewGroup mViewGroup) {
        // As with the Activity map, null overwrites any earlier ViewGroup stored for this key.
        if (mViewGroup == null) {
            Log.e("LManager", "addShowEntryViewGroup---mViewGroup is null ");
            if(mapAdsViewGroupContainer!=null)
                mapAdsViewGroupContainer.put(getAdMapKeyString(gameEntry,adKind),null);
            return;
        }
        WeakReference<ViewGroup> weakReference = new WeakReference<ViewGroup>(mViewGroup);
        if(mapAdsViewGroupContainer!=null)
            mapAdsViewGroupContainer.put(getAdMapKeyString(gameEntry,adKind),weakReference);
    }
    public static void closeNativeAd(String gameEntry) {
        EraSuperNative.closeNativeAd(gameEntry);
    }
    public static void dismissBanner() {
        JDBannerManager.dismissBanner();
    }
    /**
     * "A" gives "branelin", "B" gives "upltv", and null or empty gives "isNull". Any other value
     * is returned unchanged.
     */
    public static String getABMedia(String abGroup) {
	if(abGroup ==null || abGroup.length()==0)
		return "isNull";
        // For example, "B" returns "upltv", while "b" is not matched and comes back as "b".
        return abGroup.equals("A")?"branelin":(abGroup.equals("B")?"upltv":abGroup);
    }

    /**
     * The ad kind is "interstitial", "banner" or "reward".
     */
    private static  String getAdMapKeyString(String gameEntry, String adKind) {
        // For example, entry "level1" with kind "reward" gives "level1_reward", and a null entry
        // gives "null_reward" through string concatenation.
        String key = gameEntry+"_"+adKind;
        Log.i("LManager","getAdMapKeyString:"+key);
        return key;
    }

    public static EraSuper.OnPluginResultListener getCocosPluginListener() {
        return EraSuper.getCocosPluginListener();
    }

    public static void getInGameOnlineParams(final InGameOnlineParamsListener listener) {
        if (listener != null) {
            // A null listener registers nothing. Otherwise the game listener is wrapped, so each
            // params map EraSuper delivers is forwarded unchanged.
            EraSuper.setInGameOnlineParamsListener(new EraSuper.InGameOnlineParamsListener() {
                @Override
                public void onlineParamsUpdate(Map<String, String> params) {
                    listener.onlineParamsUpdate(params);
                }
            });
        }
    }
    /**
     * Returns null when the key is absent or its referent has been collected. A key stored with a
     * null reference makes ref.get() throw, and the catch turns that into null as well.
     */
    public static Activity getShowEntryActivity(String gameEntry, String adKind) {
	try{
		       String key = getAdMapKeyString(gameEntry,adKind);
		       // An absent key returns null through the else branch. A present key whose stored
		       // value is null throws on ref.get() and reaches the catch.
		       if(mapAdsActivityContainer!=null && mapAdsActivityContainer.size()!=0 && mapAdsActivityContainer.containsKey(key)){
			   WeakReference<Activity> ref = mapAdsActivityContainer.get(key);
			   return ref.get();
		       }
		       else
		       	return null;
	}catch(Exception e){
		Log.e("LManager","getShowEntryActivity--error");
		e.printStackTrace();
		return null;
	}
    }
    public static ViewGroup getShowEntryViewGroup(String gameEntry, String adKind) {
	try{
		       String key = getAdMapKeyString(gameEntry,adKind);
		       // Uses the same lookup as getShowEntryActivity, but a failure returns null without
		       // logging.
		       if(mapAdsViewGroupContainer!=null && mapAdsViewGroupContainer.size()!=0 && mapAdsViewGroupContainer.containsKey(key)){
			   WeakReference<ViewGroup> ref = mapAdsViewGroupContainer.get(key);
			   return ref.get();
		       }
		       else
		       	return null;
	}catch(Exception e){
		return null;
	}
   }

    public static String getUPltvGameEntry() {
        // An empty or null entry gives the fixed string "unkonw".
        return (upltvShowingEntry!=null&& upltvShowingEntry.length()!=0)?upltvShowingEntry:"unkonw";
    }

    public static boolean hasInterstitial(String gameEntry) {
	// In this mode the SDK is not queried at all.
	if(useUpltv)
		return false;
	try{
		// Any exception from the SDK query is reported as no ad available instead of being
		// propagated.
		return EraSuperInterstitial.hasInterstitial(gameEntry);
	}catch(Exception e){
		return false;
	}
    }

    public static boolean hasNativeAd(String gameEntry) {
        return EraSuperNative.hasNativeAd(gameEntry);
    }

    public static boolean hasRewardedVideo(String gameEntry) {
	if(useUpltv)
                return false;
	try{
		// Exceptions from the rewarded video query are caught and reported as false.
		return EraSuperRewardedVideos.hasRewardedVideo(gameEntry);
	}catch(Exception e){
		return false;
	}
    }

    public static boolean hasSplash() {
        return JDSplashManager.hasSplash();
    }
    public static void initAds(Context mContext, String mABKey, String mUserID, EraSuper.AdsEventInterface eventInterface) {
	// The puid is set before logging is configured, so it is in place even if the try block below
	// fails.
	SdkHelper.setPuid(mUserID);
	try{
        	SdkHelper.logEnabled = true;
        	SdkHelper.adsEventInterface = eventInterface;
	}catch(Exception e){
	Log.e("LManager","Can't not init log");
	e.printStackTrace();
	}
        // mContext must be non-null here, because getPackageName is called on it.
        SdkHelper.log("BraneLinSDK---initAds with puid:" + mUserID+"--InterFaceSDKVersion:"+InterFaceSDKVersion+"--pn:"+mContext.getPackageName());
        // The A/B key is used exactly as given; initAdsLog passes cp and gameid joined by an
        // underscore.
        EraSuper.getAbSettingFromServer(mABKey, mUserID, mContext);
    }
    private static void initAdsLog(final Context mContext, String mCp, String mGameID, String mUserID) {
        Log.i("LManager","JinitAdsLog--cpid:" + mCp + "---gameid:" + mGameID);
        // The header manager is keyed by cp and gameid joined with an underscore; for example, cp
        // "10" and gameid "7" give "10_7".
        HeaderManager.getInstance().init(mContext, mCp+"_"+mGameID);
        HeaderManager.getInstance().putHeader("sdk_version", "1");
        HeaderManager.getInstance().putHeader("cp_content_version", "1");
        HeaderManager.getInstance().putHeader("device-id", mUserID);
        // The fingerprint completes through a callback, and idfa is added as a header only when it
        // is present and not the literal "NULL".
        FingerInfo.getFinger(mContext).complete(mContext, new FingerInfo.CompleteListener() {
            public void onFinish(FingerInfo finger) {
            if (finger != null && finger.getIdfa() != null) {
                if (!finger.getIdfa().equals("NULL")) {
                    HeaderManager.getInstance().putHeader("idfa", finger.getIdfa());
                }
            }
            }
        });
        // JMData is initialised here, before initAds installs the callback that forwards each ad
        // event to JMData.onEvent.
        JMData.init(mContext, JMConfiguration.init(mCp, mGameID).setPostUrl("https://light-client-log.example/clientlog/light_client_log").setTimeUrl("https://light-client-log.example/time").setPostMaskKey("YOUR_POST_MASK_KEY").setPUID(mUserID));
         Log.i("LManager","JinitAdsLog--cpid:" + mCp + "---gameid:" + mGameID);
         // initAds sets the puid again and sends the first A/B settings request with the
         // "cp_gameid" key.
         initAds(mContext, mCp+"_"+mGameID, mUserID, new EraSuper.AdsEventInterface() {
                @Override
                public void onEvent(String event, Map map) {
                    JMData.onEvent(event, map);
                }
            }
        );
	 Log.i("LManager","JMData init success");
    }
    public static void initSDK(Context mContext, String mCp, String mGameID) {
        // The puid from Puid is used for the headers and the first A/B request inside initAdsLog.
        // Afterwards SdkHelper.getPuid is read and used for a second A/B request with the same
        // key.
        String mUserID = Puid.getPuid(mContext);
	Log.e("LManager","puid from com.jdtech.jmdata.id.Puid.getPuid:"+mUserID);
        initAdsLog(mContext, mCp, mGameID, mUserID);
        Log.i("BraneLinSDK","initSDK without puid--InterFaceSDKVersion:"+InterFaceSDKVersion);
        mUserID = SdkHelper.getPuid(mContext);
        EraSuper.getAbSettingFromServer(mCp+"_"+mGameID, mUserID, mContext);
    }
    public static void initSplash(Context context) {
        JDSplashManager.init(context);
    }
    public static void onDestroy(Activity activity) {
		// Lifecycle calls reach EraSuper only when useUpltv is false, and the same check guards
		// onPause, onResume, onStart and onStop.
		if(!useUpltv)
        	EraSuper.onDestroy(activity);
    }
    public static void onPause(Activity activity) {
		if(!useUpltv)
        	EraSuper.onPause(activity);
    }
    public static void onResume(Activity activity) {
		if(!useUpltv)
        	EraSuper.onResume(activity);
    }
    public static void onStart(Activity activity) {
		if(!useUpltv)
        	EraSuper.onStart(activity);
    }
    public static void onStop(Activity activity) {
	if(!useUpltv)
        	EraSuper.onStop(activity);
    }
    public static void resetAdsHost(boolean ab) {
        JDAdMasterManager.resetAdsHost(ab);
    }
    public static void resetAdsModelVer() {
        JDAdMasterManager.resetAdsModelVer();
    }
    public static void setAdsHost(String adsHost) {
        JDAdMasterManager.setAdsHost(adsHost);
    }
    public static void setCocosPluginListener(final OnPluginResultListener listener) {
        // This wraps the listener in the same way as getInGameOnlineParams: null is ignored, and a
        // non-null listener receives each callback name and result unchanged.
        if (listener != null) {
            EraSuper.setCocosPluginListener(new EraSuper.OnPluginResultListener() {
                @Override
                public void callBackToCocos(String callback, String result) {
                    listener.callBackToCocos(callback, result);
                }
            });
        }
    }
    public static void setInterstitialListener(final BraneLinInterstitialAdListener adListener) {
        // The adapter is installed even when adListener is null; each of its callbacks then checks
        // for null and does nothing.
        EraSuperInterstitial.setGameInterstitialListener(new EraSuperInterstitial.InterstitialAdListener() {
            @Override
            public void onInterstitialClicked(EraSuperInterstitial interstitial) {
                // Each callback reads the entry from the interstitial's current show attempt and
                // converts its last ad response with SdkHelper.toAdInfo. Any exception, including
                // one thrown by the game's listener, is silently dropped.
                try {
                    if (adListener != null) {
                        adListener.onInterstitialClicked(interstitial.getCurrentTryToShowGameEntry(),SdkHelper.toAdInfo(interstitial.getLastAdResponse()));
                    }
                } catch (Exception e) {
                }
            }
            @Override
            public void onInterstitialDismissed(EraSuperInterstitial interstitial) {
                try {
                    if (adListener != null) {
                        adListener.onInterstitialDismissed(interstitial.getCurrentTryToShowGameEntry(),SdkHelper.toAdInfo(interstitial.getLastAdResponse()));
                    }
                } catch (Exception e) {
                }
            }
            @Override
            public void onInterstitialFailed(EraSuperInterstitial interstitial, EraSuperErrorCode errorCode) {
                try {
                    if (adListener != null) {
                        // A failure passes the numeric code from getIntCode, with the error code's
                        // toString as the message.
                        adListener.onInterstitialFailed(interstitial.getCurrentTryToShowGameEntry(),errorCode.getIntCode(),errorCode.toString());
                    }
                } catch (Exception e) {
                }
            }
            @Override
            public void onInterstitialLoaded(EraSuperInterstitial interstitial) {
                try {
                    if (adListener != null) {
                        adListener.onInterstitialLoaded(interstitial.getCurrentTryToShowGameEntry(),SdkHelper.toAdInfo(interstitial.getLastAdResponse()));
                    }
                } catch (Exception e) {
                }
            }
            @Override
            public void onInterstitialShown(EraSuperInterstitial interstitial) {
                try {
                    if (adListener != null) {
                        adListener.onInterstitialShown(interstitial.getCurrentTryToShowGameEntry(),SdkHelper.toAdInfo(interstitial.getLastAdResponse()));
                    }
                } catch (Exception e) {
                }
            }
        });
    }
    public static void setNativeListener(BranelinSDKNativeAdListener adListener) {
        // The listener is passed straight to the native SDK with no wrapper, unlike the
        // interstitial listener.
        EraSuperNative.setGameNativeListener(adListener);
    }
    public static void setRewardedVideoListener(BraneLinRewardedVideoListener adListener) {
        // The listener is registered directly, so rewarded video callbacks are neither wrapped nor
        // guarded here.
        EraSuperRewardedVideos.setGameRewardedVideoListener(adListener);
    }
    public static void setSplashListener(BraneLinSplashAdListener adListener) {
        // The listener is stored in a static field, so a later call overwrites it and passing null
        // clears it.
        JDSplashManager.adListener = adListener;
    }
    public static void setUserID(String uid) {
        // Null or empty ids are only logged, and the previous SdkHelper.userId stays.
        if (uid != null && uid.length() > 0) {
            Log.i("LManager","set uid:"+uid);
            SdkHelper.userId=uid;
        } else {
            Log.e("LManager","setUserID params is null");
        }
    }
    public static void setUserId(String puid) {
        // Unlike setUserID, this delegates without checking for null or empty input.
        SdkHelper.setUserId(puid);
    }
    public static void showBanner(int pos) {
        JDBannerManager.showBanner(pos);
    }
    public static void showDebugLog(boolean isShow) {
        EraSuper.showDebugLog(isShow);
    }
    public static void showInterstitialAd(final String gameEntry,Activity mActivity,ViewGroup mViewGroup) {
        // The Activity and ViewGroup are recorded before the show is posted, so the map entries
        // exist by the time the main-thread task runs.
        addShowEntryActivity(gameEntry,"interstitial",mActivity);
        addShowEntryViewGroup(gameEntry,"interstitial",mViewGroup);
        // The show runs on the main thread, and useUpltv is read there when the task runs, not
        // when this method is called.
        ThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
		if(!useUpltv)
                	EraSuperInterstitial.ShowInterstitial(gameEntry);
            }
        });
    }
    public static void showNativeAdFixed(String gameID, int pos, float size) {
        EraSuperNative.showNativeAdFixed(gameID, pos, size);
    }
    public static void showSplash(Context mContext) {
        JDSplashManager.showSplash(mContext);
    }
    public static void showVideoAd( String gameEntry) {
        // A null Activity is passed, which clears any Activity stored under this entry's reward
        // key.
        showVideoAd(gameEntry,null);
    }
    public static void showBanner(String gameEntry,Activity mActivity,ViewGroup mViewGroup) {
        // This overload only records the Activity and ViewGroup and shows nothing itself.
        addShowEntryActivity(gameEntry,"banner",mActivity);
        addShowEntryViewGroup(gameEntry,"banner",mViewGroup);
    }
    public static void showVideoAd(final String gameEntry,Activity mActivity) {
        // For rewarded video only the Activity is recorded, not a ViewGroup.
        addShowEntryActivity(gameEntry,"reward",mActivity);
        ThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
		if(!useUpltv)
                	EraSuperRewardedVideos.showRewardedVideo(gameEntry);
            }
        });
    }
    public static void showInterstitialAd(String gameEntry){
        // Both arguments are null, so the stored Activity and ViewGroup for this interstitial
        // entry are cleared.
        showInterstitialAd(gameEntry,null,null);
    }

    public static void initSDK(Context context, String cp, String gameid, String user) {
        // Unlike the three-argument initSDK, the caller's user id serves as the puid for both A/B
        // requests. One request is sent inside initAdsLog and another below.
        SdkHelper.setPuid(user);
        Log.i("LManager", "initSDK with puid:" + user + "--InterFaceSDKVersion:" + InterFaceSDKVersion);
        initAdsLog(context, cp, gameid, user);
        EraSuper.getAbSettingFromServer(cp+"_"+gameid, user, context);
    }

    /**
     * Game-facing copy of EraSuper's params listener, adapted by getInGameOnlineParams.
     */
    public interface InGameOnlineParamsListener extends IPublic {
        void onlineParamsUpdate(Map<String, String> params);
    }

    /**
     * Game-facing copy of EraSuper's plugin callback, adapted by setCocosPluginListener.
     */
    public interface OnPluginResultListener extends IPublic {
        void callBackToCocos(String callback, String result);
    }
}
