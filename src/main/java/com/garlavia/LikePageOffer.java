package com.garlavia;

import android.app.Activity;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Offer asking the user to like a Facebook page, built from server JSON. It can be redeemed once.
 */
public class LikePageOffer extends Offer {
	protected int id = 0;
	protected String pageId = "";
	protected String actionStep = "";
	protected String prizeTag = "";
	protected int completeCount = 0;
	protected static int typeNameResource = R.string.offer_like_page_type;

	/**
	 * A missing or mistyped key stops parsing and leaves offerValid false. Fields assigned before
	 * the failure keep their values.
	 */
	public LikePageOffer(JSONObject dict) {
		try {
			id = dict.getInt("id");
			imageUrl = dict.getString("logo_url");
			title = dict.getString("name");
			subTitle1 = dict.getString("short_description");
			subTitle2 = "";
			prize = dict.getInt("prize");
			prizeTag = dict.getString("prize_tag");
			status = dict.getString("status");
			actionStep = dict.getString("action_step");
			description = dict.getString("description");
			type = dict.getString("type");
			// Only the exact string "true" counts as highlighted.
			highlight = dict.getString("is_highlight").compareTo("true") == 0;
			pageId = dict.getString("page_id");
			completeCount = dict.getInt("complete_count");
			offerValid = true;
		} catch (JSONException e) {
			// handle null data
		}
	}

	@Override
	public void onClickInList(Activity activity) {
		Intent intent = new Intent(activity, OfferWallLikePageOfferActivity.class);
		// The like page screen reads its offer id from "like_page_id".
		intent.putExtra("like_page_id", getId());
		activity.startActivity(intent);
	}

	/**
	 * Only "available" is listed: a like page is redeemed once, then becomes "complete".
	 */
	@Override
	public boolean canShowInList(Activity activity) {
		return offerValid && status.compareTo("available") == 0;
	}

	/**
	 * The server's prize tag plus the SDK unit. The screen shows the real prize only after liking.
	 */
	@Override
	public String getPrizeTag() {
		return prizeTag + " " + GarlaviaSdk.getUnit();
	}

	@Override
	public String getDescription() {
		return description;
	}

	public int getId() {
		return id;
	}

	public String getPageId() {
		return pageId;
	}

	public String getActionStep() {
		return actionStep;
	}

	public static String getTypeName() {
		return Language.show(typeNameResource);
	}
}
