package com.garlavia;

/**
 * Told by an ad network controller what happened to the ad it showed.
 */
public interface AdCallback {
	void onAdClosed();

	void onAdClicked();

	/**
	 * isGiveReward is true when the rewarded video was watched to the end.
	 */
	void onRewardedAdClosed(boolean isGiveReward);
}
