/*
 * Front door for the host app: it starts the SDK through appInit and SDKInit, reports role loads
 * with automatic retries, handles exit, and forwards Activity lifecycle calls to BraneLinSDK and
 * to tasks run by TaskDispatcher. Most calls build a request, dispatch a task, and then either log
 * the TaskResult or map it onto a BranelinSDKCallback as success or failure. Lifecycle and
 * configuration tasks are dispatched with no callback at all. The single instance holds the region
 * and the role-load failure count, while appInit and onActivityCreate store the application
 * context that BranelinSDKEvents later reads.
 */
package com.branelin.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;

import com.appsflyer.AppsFlyerLib;
import com.base.IPublic;
import com.base.util.LogUtil;
import com.branelin.BraneLinSDK;
import com.branelin.authcore.info.BranelinSDKInitResult;
import com.branelin.authcore.info.BranelinSDKRoleInfo;
import com.branelin.core.info.BranelinSDKConfiguration;
import com.branelin.sdk.base.AnalyticsTracker;
import com.branelin.sdk.command.model.AppInitRequest;
import com.branelin.sdk.command.model.AppInitResponse;
import com.branelin.sdk.command.model.ActivityRequest;
import com.branelin.sdk.command.model.ConfigurationChangeRequest;
import com.branelin.sdk.command.model.ExitGameResponse;
import com.branelin.sdk.command.model.SdkInitRequest;
import com.branelin.sdk.command.model.SdkInitResponse;
import com.branelin.sdk.commond.task.ActivityResultTask;
import com.branelin.sdk.commond.task.AppInitTask;
import com.branelin.sdk.commond.task.AppPauseTask;
import com.branelin.sdk.commond.task.AppResumeTask;
import com.branelin.sdk.commond.task.CmdSdkinit;
import com.branelin.sdk.commond.task.ConfigurationChangeTask;
import com.branelin.sdk.commond.task.ExitGameTask;
import com.branelin.sdk.commond.task.RoleLoadTask;
import com.branelin.sdk.community.CommunityHelper;
import com.branelin.sdk.config.ConfigManager;
import com.branelin.sdk.config.UserInfoManager;
import com.branelin.sdk.dispatch.TaskArgs;
import com.branelin.sdk.dispatch.TaskDispatcher;
import com.branelin.sdk.dispatch.TaskResult;
import com.branelin.sdk.rating.RatingActivity;

import java.util.Map;

public class BranelinSDKCore implements IPublic {

    /**
     * The holder class is only initialized when getInstance first touches it, and class
     * initialization runs once, so the instance is created lazily and exactly once.
     */
    private static class InstanceHolder {
        static BranelinSDKCore instance = new BranelinSDKCore();
    }

    public static BranelinSDKCore getInstance() {
        return InstanceHolder.instance;
    }

    private BranelinSDKCore() {
    }

    public interface AFConversionListener extends IPublic {
        void onInstallConversionDataLoaded(Map<String, String> data);
    }

    /**
     * Static, so it can be called before getInstance. Each call installs a new wrapper on
     * AnalyticsTracker; a null listener still installs a wrapper, which then ignores the data.
     */
    public static void setListener(AFConversionListener conversionListener) {
        AnalyticsTracker.setConversionListener(new AnalyticsTracker.ConversionListener() {
            @Override
            public void onInstallConversionDataLoaded(Map<String, String> conversionDataMap) {
                if (conversionListener != null) {
                    conversionListener.onInstallConversionDataLoaded(conversionDataMap);
                }
            }

        });

        // Deliver conversion data that has already arrived
        if (conversionListener != null && AnalyticsTracker.getConversionData() != null) {
            conversionListener.onInstallConversionDataLoaded(AnalyticsTracker.getConversionData());
        }
    }

    /**
     * The application context is stored before the task is dispatched, so events logged while init
     * runs can already reach it. The outcome is only logged, and callers get no callback.
     */
    public void appInit(Context context) {
        BranelinSDKEvents.setContextHolder(context.getApplicationContext());
        AppInitRequest request = new AppInitRequest(context, "CmdAppinit0");
        TaskDispatcher.execute(AppInitTask.class, request, new TaskDispatcher.Callback<AppInitResponse>() {
            @Override
            public void onResult(TaskResult<AppInitResponse> result) {
                if (result.isError()) {
                    LogUtil.e("testLog appinit error:" + result.getError().getClientMessage());
                } else {
                    LogUtil.i("testLog appinit finish:" + result.getData().getMessage());
                }
            }
        });


    }

    /**
     * branelinSDKConfiguration must be non-null because toMapContent is called on it directly. On
     * success the callback gets a new empty BranelinSDKInitResult, not data from the response.
     * sdkCallback may be null.
     */
    public void SDKInit(Context context, BranelinSDKConfiguration branelinSDKConfiguration, final BranelinSDKCallback<BranelinSDKInitResult> sdkCallback) {
        SdkInitRequest request = new SdkInitRequest(context, branelinSDKConfiguration.toMapContent());
        TaskDispatcher.execute(CmdSdkinit.class, request, new TaskDispatcher.Callback<SdkInitResponse>() {
            @Override
            public void onResult(TaskResult<SdkInitResponse> result) {
                if (result.isError()) {
                    LogUtil.e("testLog sdkinit error:" + result.getError());
                    if (sdkCallback != null)
                        sdkCallback.failure(result.getError());
                } else {
                    LogUtil.i("testLog sdkinit finish:" + result.getData().getMessage());
                    if (sdkCallback != null)
                        sdkCallback.success(new BranelinSDKInitResult());
                }
            }
        });
    }

    /**
     * Package-private so that RoleLoadCallback can count failures on the shared core. In the code
     * here it starts at 0 and is only incremented, so once it reaches 3, a failure from any later
     * onRoleLoaded call schedules no retry either.
     */
    int roleLoadFailures;
    /**
     * Every call, including retries, sends the same info through a new RoleLoadCallback that
     * shares this core's roleLoadFailures.
     */
    public void onRoleLoaded(BranelinSDKRoleInfo info) {
        TaskDispatcher.execute(RoleLoadTask.class, info, new RoleLoadCallback(this, info));
    }

    /**
     * Static and reads AppInitTask.puid directly, so it returns whatever that field holds at the
     * moment of the call, with no instance needed.
     */
    public static String getPuid() {
        return AppInitTask.puid;
    }

    /**
     * On success the callback receives the literal string "success"; the response message only
     * goes to the log.
     */
    public void exitGame(Context context, final BranelinSDKCallback<String> sdkCallback) {
        TaskArgs request = new TaskArgs(context);
        TaskDispatcher.execute(ExitGameTask.class, request, new TaskDispatcher.Callback<ExitGameResponse>() {
            @Override
            public void onResult(TaskResult<ExitGameResponse> result) {
                if (result.isError()) {
                    LogUtil.e("testLog exitGame error:" + result.getError());
                    if (sdkCallback != null)
                        sdkCallback.failure(result.getError());
                } else {
                    LogUtil.e("testLog exitGame finish:" + result.getData().getMessage());
                    if (sdkCallback != null)
                        sdkCallback.success("success");
                }
            }
        });
    }

    /**
     * This helper and the two that follow pass straight through and return the boolean their
     * helper reports.
     */
    public boolean openJoinChatGroup(Context context) {
        return CommunityHelper.getInstance().openJoinChatGroup(context);
    }

    public boolean openJoinWhatsappChatting(Context context) {
        return CommunityHelper.getInstance().openJoinWhatsappChatting(context);
    }

    public boolean openRatingView(Context context) {
        return RatingActivity.show(context);
    }

    /**
     * Stores the application context rather than the Activity, so the weak reference in
     * BranelinSDKEvents is not tied to this Activity's lifetime.
     */
    public void onActivityCreate(Activity activity, Bundle bundle) {
        LogUtil.d("BranelinSDKCore---onActivityCreate:" + activity);
        BranelinSDKEvents.setContextHolder(activity.getApplicationContext());
    }

    public void onActivityStart(Activity activity) {
        LogUtil.d("onActivityStart:" + activity);
        BraneLinSDK.onStart(activity);
    }

    /**
     * BraneLinSDK is notified first. The resume task is then dispatched with no callback, so its
     * result is not observed.
     */
    public void onActivityResume(Activity activity) {
        LogUtil.d("onActivityResume:" + activity);
        BraneLinSDK.onResume(activity);

        TaskDispatcher.execute(AppResumeTask.class, new TaskArgs(activity), null);
    }

    /**
     * Same order as resume: BraneLinSDK first, then the pause task with no callback.
     */
    public void onActivityPause(Activity activity) {
        LogUtil.d("onActivityPause:" + activity);
        BraneLinSDK.onPause(activity);

        TaskDispatcher.execute(AppPauseTask.class, new TaskArgs(activity), null);
    }

    public void onActivityStop(Activity activity) {
        LogUtil.d("onActivityStop:" + activity);
        BraneLinSDK.onStop(activity);
    }

    /**
     * The AppsFlyer conversion listener is unregistered after BraneLinSDK has been told, so
     * conversion callbacks from AppsFlyer stop once this Activity is destroyed.
     */
    public void onActivityDestroy(Activity activity) {
        LogUtil.d("onActivityDestroy:" + activity);
        BraneLinSDK.onDestroy(activity);
        AppsFlyerLib.getInstance().unregisterConversionListener();
    }

    /**
     * Only logs; back presses are not forwarded anywhere.
     */
    public void onActivityBackPressed(Activity activity) {
        LogUtil.d("onActivityBackPressed:" + activity);
    }

    /**
     * The new Configuration is wrapped with the Activity and dispatched without a callback, so its
     * outcome is not observed here.
     */
    public void onConfigurationChanged(Activity activity, Configuration conf) {
        LogUtil.d("onConfigurationChanged:" + activity);

        ConfigurationChangeRequest request = new ConfigurationChangeRequest(activity, conf);
        TaskDispatcher.execute(ConfigurationChangeTask.class, request, null);
    }

    /**
     * The request and result codes and the Intent are copied onto an ActivityRequest before
     * dispatch, and the task runs with no callback.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        LogUtil.d("onActivityResult:" + activity + "--requestCode:" + requestCode + "---resultCode:" + resultCode);

        ActivityRequest request = new ActivityRequest(activity);
        request.setRequestCode(requestCode);
        request.setResultCode(resultCode);
        request.setData(data);
        TaskDispatcher.execute(ActivityResultTask.class, request, null);
    }

    /**
     * Held only in memory on the singleton; it is null until setRegion is called, and nothing here
     * persists it.
     */
    private String region;

    public void setRegion(String region) {
        this.region = region;
    }

    public String getRegion() {
        return region;
    }

    /**
     * Delegates to UserInfoManager, passing the context along with the id.
     */
    public void setGameUserID(Context context, String uid) {
        UserInfoManager.getInstance().setGameUserId(context, uid);
    }

    /**
     * Reads the distributor value from ConfigManager; it is static, so no instance is needed.
     */
    public static String getAppDistributor(Context context) {
        return ConfigManager.getString(ConfigManager.ConfigKey.KEY_DISTRIBUTOR,context);
    }

    /**
     * Looks up this app's own package with flags 0. If the package manager cannot find it, the
     * stack trace is printed and the fixed text "versionName_unknown" is returned instead of a
     * version name.
     */
    public static String getVersionNameUtil(Context context){
        String versionName = null;
        try {
            versionName = context.getPackageManager().
                    getPackageInfo(context.getPackageName(),0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "versionName_unknown";
        }
        return versionName;
    }

}
