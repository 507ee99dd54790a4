/*
 * Creates the Unity player and passes it the window, input and lifecycle events. The activity also
 * stores itself in MopubUnityPlugin's static context fields so the plugin can reach it. Launch
 * arguments arrive in the "unity" intent extra, and a subclass can rewrite them through
 * updateUnityCommandLineArguments before the player is built.
 */
package com.mopub.v2;

import android.app.Activity;
import android.content.ComponentCallbacks2;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;

import com.branelin.core.BranelinSDKCore;
import com.mopub.MopubUnityPlugin;
import com.unity3d.player.IUnityPlayerLifecycleEvents;
import com.unity3d.player.UnityPlayer;

/**
 * Hosts the Unity player and forwards lifecycle, memory, focus and input events to it, with
 * BranelinSDKCore notified on create, pause, resume, destroy and activity results.
 */
public class UnityPlayerActivity extends Activity implements IUnityPlayerLifecycleEvents 
{
  protected UnityPlayer mUnityPlayer;

  // Setup activity layout
  @Override protected void onCreate (Bundle savedInstanceState)
  {
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    
    // Both fields are set before super.onCreate and before the player exists, so the plugin can
    // reach this activity from the start of creation.
    MopubUnityPlugin.mContext = this;
    MopubUnityPlugin.mActivity = this;

    super.onCreate(savedInstanceState);

    // The SDK core receives the create event before the Unity player is constructed.
    BranelinSDKCore.getInstance().onActivityCreate(this, savedInstanceState);

    // The rewritten command line is written back into the intent before the player is created.
    String cmdLine = updateUnityCommandLineArguments(getIntent().getStringExtra("unity"));
    getIntent().putExtra("unity", cmdLine);

    mUnityPlayer = new UnityPlayer(this, this);
    setContentView(mUnityPlayer);
    mUnityPlayer.requestFocus();
  }

  @Override
  public void onUnityPlayerUnloaded()
  {
    // When the player unloads, the task moves to the background instead of finishing the activity.
    moveTaskToBack(true);
  }

  @Override
  public void onUnityPlayerQuitted()
  {
    // Quitting the player ends the whole process, not just this activity.
    android.os.Process.killProcess(android.os.Process.myPid());
  }

  protected String updateUnityCommandLineArguments(String cmdLine)
  {
    return cmdLine;
  }

  @Override protected void onNewIntent(Intent intent)
  {
    // Replace the stored intent so later lookups see the newest one.
    setIntent(intent);
    mUnityPlayer.newIntent(intent);
  }

  @Override protected void onDestroy ()
  {
    try
      {
	// The reflection lookup throws if UnityPlayer has no destroy method, and the catch then falls
	// back to quit().
	Class<?> playerClass = Class.forName("com.unity3d.player.UnityPlayer");
	playerClass.getMethod("destroy");

	mUnityPlayer.destroy();
      }
    catch (Exception ex)
      {
	mUnityPlayer.quit();
      }

    super.onDestroy();
    // The SDK core is notified only after the player is torn down and super.onDestroy has run.
    BranelinSDKCore.getInstance().onActivityDestroy(this);
  } 

  // Pause Unity 
  @Override protected void onPause()
  {
    super.onPause();
    // The SDK core is paused before the Unity player.
    BranelinSDKCore.getInstance().onActivityPause(this);
    mUnityPlayer.pause();
  }
	
  // Resume Unity
  @Override protected void onResume()
  {
    super.onResume();

    BranelinSDKCore.getInstance().onActivityResume(this);
    mUnityPlayer.resume();
  }
	
  // Notify Unity of the configuration change.
  @Override public void onConfigurationChanged(Configuration newConfig)
  {
    super.onConfigurationChanged(newConfig);
    mUnityPlayer.configurationChanged(newConfig);
  }

  @Override public void onLowMemory ()
  {
    super.onLowMemory();
    mUnityPlayer.lowMemory();
  }

  @Override
  public void onTrimMemory(int level)
  {
    super.onTrimMemory(level);
    // Only the critical trim level is passed on, as a low-memory signal; other levels are ignored.
    if (level == ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL)
      {
	mUnityPlayer.lowMemory();
      }
  }

  // Notify Unity of the focus change.
  @Override public void onWindowFocusChanged(boolean hasFocus)
  {
    super.onWindowFocusChanged(hasFocus);
    mUnityPlayer.windowFocusChanged(hasFocus);
  }

  // Force event injection for ACTION_MULTIPLE key events.
  @Override public boolean dispatchKeyEvent(KeyEvent event)
  {
    // ACTION_MULTIPLE events go straight to the player, and all other key events take the normal
    // dispatch path.
    if (event.getAction() == KeyEvent.ACTION_MULTIPLE)
      {
	return mUnityPlayer.injectEvent(event);
      }
    return super.dispatchKeyEvent(event);
  }
	
  // Pass any events not handled by (unfocused) views straight to UnityPlayer
  @Override public boolean onKeyUp(int keyCode, KeyEvent event)
  {
    return mUnityPlayer.injectEvent(event);
  }

  @Override public boolean onKeyDown(int keyCode, KeyEvent event)
  {
    return mUnityPlayer.injectEvent(event);
  }

  @Override public boolean onTouchEvent(MotionEvent event)
  {
    return mUnityPlayer.injectEvent(event);
  }

  @Override public boolean onGenericMotionEvent(MotionEvent event)
  {
    return mUnityPlayer.injectEvent(event);
  }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
        super.onActivityResult(requestCode, resultCode, data);
	
	// The result is forwarded to the SDK core after the superclass has handled it.
	BranelinSDKCore.getInstance().onActivityResult(this, requestCode, resultCode, data);
    }

}
