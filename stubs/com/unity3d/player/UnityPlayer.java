// Stand-in for the Unity engine (not served): a plain view that records what its host tells it,
// in calls, and tells the lifecycle listener when it quits.
package com.unity3d.player;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer extends FrameLayout {
    /**
     * Each method here only adds its name to calls, with the key or motion action or the focus
     * flag, where the real player drives the Unity engine.
     */
    public final List<String> calls = new ArrayList<>();
    private final IUnityPlayerLifecycleEvents lifecycleEvents;

    public UnityPlayer(Activity activity, IUnityPlayerLifecycleEvents lifecycleEvents) {
        super(activity);
        this.lifecycleEvents = lifecycleEvents;
    }

    public void newIntent(Intent intent) {
        calls.add("newIntent");
    }

    public void destroy() {
        calls.add("destroy");
    }

    public void quit() {
        calls.add("quit");
        lifecycleEvents.onUnityPlayerQuitted();
    }

    public void pause() {
        calls.add("pause");
    }

    public void resume() {
        calls.add("resume");
    }

    public void configurationChanged(Configuration configuration) {
        calls.add("configurationChanged");
    }

    public void lowMemory() {
        calls.add("lowMemory");
    }

    public void windowFocusChanged(boolean hasFocus) {
        calls.add("windowFocusChanged:" + hasFocus);
    }

    public boolean injectEvent(KeyEvent event) {
        calls.add("key:" + event.getAction());
        return true;
    }

    public boolean injectEvent(MotionEvent event) {
        calls.add("motion:" + event.getAction());
        return true;
    }
}
