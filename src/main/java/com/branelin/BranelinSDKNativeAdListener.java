package com.branelin;

import com.base.IPublic;

/**
 * Native ad callbacks. Each receives the game entry, plus either ad details or an error code and
 * message.
 */
public interface BranelinSDKNativeAdListener extends IPublic {
	void onNativeAdLoaded(String entry,BranelinAdInfo info);
	void onNativeAdFailed(String entry,int errorCode,String errorMsg);
	void onNativeAdShown(String entry,BranelinAdInfo info);
	void onNativeAdClosed(String entry,BranelinAdInfo info);
}
