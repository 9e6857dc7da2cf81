/*
 * Models a retention offer parsed from server JSON. On top of the usual fields it keeps a
 * cooldown, a package id and a URL. The cooldown gives an absolute next-available timestamp at
 * parse time, which switches the list label and colour between cooldown and start. A click opens
 * the retention screen and passes the offer id.
 */
package com.garlavia;

import android.app.Activity;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

public class RetentionOffer extends Offer{
	protected String packageName = "";
	protected String actionStep = "";
	protected String url = "";
	protected String prizeTag = "";
	protected int completeCount = 0;
	protected int id = 0;
	protected int retentionCD = 0;
	protected int nextRetentionTime = 0;
	protected static int typeNameResource = R.string.offer_retention_type;
	
	public RetentionOffer(JSONObject dict){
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
			id = dict.getInt("id");
			// The cd value is read as a number of timestamp units and is added to the current time
			// below.
			retentionCD = dict.getInt("cd");
			packageName = dict.getString("package_id");
			url = dict.getString("url");
			// The deadline is fixed when the offer is parsed, not when it is shown. For example, a
			// parse at 1000 with cd 3600 gives 4600, and the cooldown shows until the clock
			// reaches 4600.
			nextRetentionTime = Util.getCurrentTimeStamp() + retentionCD;
			offerValid = true;
		}catch (JSONException e) {
			// handle null data
			//invalid OfferWall
		}
	}
	
	@Override
	public void onClickInList(Activity activity){
		Intent intent = new Intent(activity, OfferWallRetentionOfferActivity.class);
		intent.putExtra("retention_id", getId());
		activity.startActivity(intent);
	}
	
	public String getActionStep(){
		return actionStep;
	}
	
	@Override
	public String getPrizeTag(){
		// With no positive prize, the server's prize tag is shown with the SDK unit appended.
		if (getPrize() > 0) return super.getPrizeTag();
		return prizeTag + " " + GarlaviaSdk.getUnit();
	}
	
	public int getCompleteCount(){return completeCount;}
	
	@Override
	public String getDescription(){return description;}
	
	@Override
	public String getSubTitle2(){
		return Language.show(
				R.string.offer_retention_subtitle,
				new String[]{Integer.toString(getCompleteCount())});
	}
	
	public static String getTypeName(){return Language.show(RetentionOffer.typeNameResource);}
	public int getRetentionCD(){return retentionCD;}
	public int getNextRetentionTime(){return nextRetentionTime;}
	@Override
	public String getStatusText(Activity activity){
		String text;
		// Status comes only from the cooldown clock: a time before nextRetentionTime shows the
		// cooldown label, and any later time shows the start label.
		if(Util.getCurrentTimeStamp() < getNextRetentionTime()){
			text = Language.show(R.string.btn_cd);
		}else{
			text = Language.show(R.string.btn_start);
		}
		return text;
	}
	
	@Override
	public boolean canShowInList(Activity activity){
		// Listed only when parsing completed and the status is "redeem" or "available".
		return offerValid && (status.equals("redeem") || status.equals("available"));
	}
	
	@Override
	public int getStatusBackgroundColor(Activity activity){
		// The base colour is computed but discarded; only the cooldown decides between grey and
		// green.
		super.getStatusBackgroundColor(activity);
		int color;
		if(Util.getCurrentTimeStamp() < getNextRetentionTime()){
			color = 0xFFBBBBBB;
		}else{
			color = 0xFF11BA00;
		}
		return color;
	}

	public String getPackageName(){return packageName;}
	public String getUrl() {return url;}
	public int getId(){return id;}
}
