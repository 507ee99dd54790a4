package com.branelin;

import com.base.IPublic;

/**
 * Rewarded video callbacks. Each receives the game entry, plus either ad details or an error
 * code and message.
 */
public interface BraneLinRewardedVideoListener extends IPublic {
	/**
	 * 视频广告加载成功的回调
	 * @param entry
	 * @param info
	 */
	void onRewardedVideoLoadSuccess(String entry,BranelinAdInfo info);
	/**
	 * 视频广告加载失败的回调
	 * @param entry
	 * @param errorCode 错误码
	 * @param errorMsg 错误信息
	 */
	void onRewardedVideoLoadFailure(String entry,int errorCode,String errorMsg);
	/**
	 * 视频广告播放成功回调
	 * @param entry
	 * @param info
	 */
	void onRewardedVideoStarted(String entry,BranelinAdInfo info);
	/**
	 * 视频广告播放失败的回调
	 * @param entry
	 * @param errorCode 错误码
	 * @param errorMsg 错误信息
	 */
	void onRewardedVideoPlaybackError(String entry,int errorCode,String errorMsg);
	/**
	 * 视频广告点击回调
	 * @param entry
	 * @param info
	 */
	void onRewardedVideoClicked(String entry,BranelinAdInfo info);
	/**
	 * 视频广告完成时的回调
	 * @param entry
	 * @param info
	 */
	void onRewardedVideoCompleted(String entry,BranelinAdInfo info);
	/**
	 * 视频广告关闭时的回调
	 * @param entry
	 * @param info
	 */
	void onRewardedVideoClosed(String entry,BranelinAdInfo info);
}
