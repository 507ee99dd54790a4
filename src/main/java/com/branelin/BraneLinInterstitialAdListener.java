package com.branelin;

import com.base.IPublic;

/**
 * Interstitial callbacks. Each receives the game entry, plus either ad details or an error code
 * and message.
 */
public interface BraneLinInterstitialAdListener extends IPublic {
	void onInterstitialLoaded(String entry,BranelinAdInfo info);
	void onInterstitialFailed(String entry,int errorCode,String errorMsg);
	void onInterstitialShown(String entry,BranelinAdInfo info);
	void onInterstitialClicked(String entry,BranelinAdInfo info);
	void onInterstitialDismissed(String entry,BranelinAdInfo info);
}
