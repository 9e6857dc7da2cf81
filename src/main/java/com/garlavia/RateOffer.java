/*
 * Models a rate-the-app offer parsed from a server JSON object. It maps the offer's status and the
 * shared isDone flag to the list button's label and colour, and a click on it opens the rate-offer
 * screen.
 */
package com.garlavia;

import android.app.Activity;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

public class RateOffer extends Offer{
	protected String packageName = "";
	protected String actionStep = "";
	protected static int typeNameResource = R.string.offer_rate_type;
	/**
	 * Static, so one flag is shared by every RateOffer instance rather than stored per offer.
	 */
	static boolean isDone = false;
	
	public RateOffer(JSONObject dict){
		// Keys are read in order, and the first missing one throws. Fields not yet read keep their
		// defaults, and offerValid stays false.
		try{
			imageUrl = dict.getString("logo_url");
			title = dict.getString("name");
			subTitle1 = dict.getString("short_description");
			subTitle2 = "";
			prize = dict.getInt("prize");
			actionStep = dict.getString("action_step");
			status = dict.getString("status");
			type = dict.getString("type");
			highlight = dict.getString("is_highlight").compareTo("true") == 0 ? true : false;
			packageName = dict.getString("package_id");
			offerValid = true;
		}catch (JSONException e) {
			// handle null data
		}
	}
	
	public String getActionStep(){
		return actionStep;
	}
	
	@Override
	public void onClickInList(Activity activity){
		Intent intent = new Intent(activity, OfferWallRateOfferActivity.class);
		activity.startActivity(intent);
	}
	
	@Override
	public String getStatusText(Activity activity){
		String text = super.getStatusText(activity);
		// An "accept" status shows redeem once isDone is set and rate before that. An "available"
		// status shows do. Any other status keeps the label from the base class.
		if(getStatus().compareTo("accept") == 0){
			if(isDone){
				text = Language.show(R.string.btn_redeem);
			}else{
				text = Language.show(R.string.btn_rate);
			}
		}else if(getStatus().compareTo("available") == 0){
			text = Language.show(R.string.btn_do);
		}
		return text;
	}
	
	@Override
	public int getStatusBackgroundColor(Activity activity){
		int color = super.getStatusBackgroundColor(activity);
		if(getStatus().compareTo("accept") == 0){
			if(isDone){
				color = 0xFF49B3D8;
			}else{
				color = 0xFF11BA00;
			}
		}else if(getStatus().compareTo("available") == 0){
			color = 0xFF11BA00;
		}
		return color;
	}
	
	public String getPackageName(){return packageName;}
	public static String getTypeName(){return Language.show(RateOffer.typeNameResource);}
}
