package com.branelin;

import com.base.IPublic;

/**
 * Splash ad callbacks. Each receives the entry ("splash"), plus either ad details or an error
 * code and message.
 */
public interface BraneLinSplashAdListener extends IPublic {
	void onSplashLoaded(String entry,BranelinAdInfo info);
	void onSplashFailed(String entry,int errorCode,String errorMsg);
	void onSplashShown(String entry,BranelinAdInfo info);
	void onSplashDismissed(String entry,BranelinAdInfo info);
}
