package com.garlavia;

import android.app.Activity;

/**
 * Base of every offer on the offer wall. Subclasses fill the fields from one server JSON object
 * and set offerValid only when every key they read was present.
 */
public abstract class Offer {

	protected String imageUrl = "";
	protected String title = "";
	protected String subTitle1 = "";
	protected String subTitle2 = "";
	protected String description = "";
	protected int prize = 0;
	protected String status = "";
	protected String type = "";
	protected boolean highlight = false;
	/**
	 * False until the constructor has read every key, so an offer that failed to parse is hidden.
	 */
	protected boolean offerValid = false;

	/**
	 * Opens the offer's own screen from the list (or from an alert hint).
	 */
	public abstract void onClickInList(Activity activity);

	public String getImageUrl() {
		return imageUrl;
	}

	public String getTitle() {
		return title;
	}

	public String getSubTitle1() {
		return subTitle1;
	}

	public String getSubTitle2() {
		return subTitle2;
	}

	public String getDescription() {
		return description;
	}

	public int getPrize() {
		return prize;
	}

	/**
	 * The prize abbreviated plus the SDK unit. For example, 12345 gives "12.3K" and the unit.
	 */
	public String getPrizeTag() {
		return Util.coinAbbreviation(getPrize()) + " " + GarlaviaSdk.getUnit();
	}

	public String getStatus() {
		return status;
	}

	/**
	 * "complete" shows the done label; any other status the do label. Subclasses replace the
	 * statuses they know.
	 */
	public String getStatusText(Activity activity) {
		if (getStatus().compareTo("complete") == 0) {
			return Language.show(R.string.offer_wall_status_complete);
		}
		return Language.show(R.string.btn_do);
	}

	/**
	 * Grey for "complete", green otherwise (ARGB, alpha FF).
	 */
	public int getStatusBackgroundColor(Activity activity) {
		if (getStatus().compareTo("complete") == 0) {
			return 0xFFBBBBBB;
		}
		return 0xFF11BA00;
	}

	/**
	 * Parsed offers are listed until the server marks them "complete".
	 */
	public boolean canShowInList(Activity activity) {
		return offerValid && status.compareTo("complete") != 0;
	}
}
