package com.mopub;

import android.app.Activity;
import android.content.Context;

/**
 * The host activity, kept for the game's plugin calls; UnityPlayerActivity sets both on create.
 */
public class MopubUnityPlugin {
    public static Context mContext;
    public static Activity mActivity;
}
