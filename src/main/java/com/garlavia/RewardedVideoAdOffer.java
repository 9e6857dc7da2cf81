/*
 * Models the rewarded-video offer that the list and its detail screen both use. It is parsed from
 * server JSON, and the pending prize decides between the collect and do labels and colours. The
 * offer appears in the list only while the SDK has rewarded video enabled, and a click opens the
 * detail activity.
 */
package com.garlavia;

import android.app.Activity;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

public class RewardedVideoAdOffer extends Offer{
	protected String actionStep = "";
	protected int completeCount = 0;
	protected String prizeTag = "";
	protected static int typeNameResource = R.string.offer_rewarded_video_ad_type;
	
	public RewardedVideoAdOffer(JSONObject dict){
		// The first missing key stops parsing, so a partly filled offer still has offerValid
		// false.
		try{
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
			highlight = dict.getString("is_highlight").compareTo("true") == 0 ? true : false;
			completeCount = dict.getInt("complete_count");
			offerValid = true;
		}catch (JSONException e) {
			// handle null data
			//invalid OfferWall
		}
	}
	
	
	@Override
	public void onClickInList(Activity activity){
		Intent intent = new Intent(activity, OfferWallRewardedVideoAdOfferActivity.class);
		activity.startActivity(intent);
	}
	
	public String getActionStep(){
		return actionStep;
	}
	
	@Override
	public String getPrizeTag(){
		// With no positive prize, the prize tag plus the SDK unit is shown instead, for example a
		// tag "up to 50" gives "up to 50" followed by the unit.
		if (getPrize() > 0) return super.getPrizeTag();
		return prizeTag + " " + GarlaviaSdk.getUnit();
	}
	
	public int getCompleteCount(){
		return completeCount;
	}
	
	@Override
	public String getDescription(){
		return description;
	}
	
	@Override
	public String getSubTitle2(){
		// The subtitle ignores the parsed subTitle2 and is built from the completion count and a
		// localized template.
		return Language.show(
				R.string.offer_rewarded_video_ad_subtitle,
				new String[]{ Integer.toString(getCompleteCount()), });
	}

	@Override
	public String getStatusText(Activity activity){
		String text;
		// A positive prize means coins are waiting, so the label is collect; zero or less gives
		// do.
		if(prize > 0){
			text = Language.show(R.string.btn_collect);
		}else{
			text = Language.show(R.string.btn_do);
		}
		return text;
	}
	
	@Override
	public boolean canShowInList(Activity activity){
		// Even a fully parsed offer stays hidden while the SDK flag for rewarded video is off.
		return offerValid && GarlaviaSdk.isRewardedVideoAdEnable;
	}
	
	@Override
	public int getStatusBackgroundColor(Activity activity){
		super.getStatusBackgroundColor(activity);
		int color;
		if(prize > 0){
			color = 0xFF49B3D8;
		}else{
			color = 0xFF11BA00;
		}
		return color;
	}
	
	public static String getTypeName(){return Language.show(RewardedVideoAdOffer.typeNameResource);}
}
