/*
 * Models an app-download offer built from a server JSON object and decides how it appears in the
 * offer list. The constructor fills the inherited Offer fields plus download-specific ones, and
 * sets offerValid only after every key has parsed. The status text, the button color and list
 * visibility all depend on the status string and on whether the target package is already
 * installed on the device. onClickInList opens OfferWallDownloadOfferActivity with the offer id
 * passed as wall_id.
 */
package com.garlavia;

import android.app.Activity;
import android.content.Intent;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class DownloadOffer extends Offer implements Serializable {

	protected int id = 0;
	protected String packageName = "";
	protected int timeLeft = 0;
	protected int buffTimeLeft = 0;
	protected int buffEndTime = 0;
	protected int completeCount = 0;
	protected String actionStep = "";
	protected String downloadAlert = "";
	protected boolean recommend = false;
	protected static int typeNameResource = R.string.offer_download_type;
	
	/**
	 * Any missing or mistyped key throws JSONException, which is swallowed; fields after that key
	 * keep their defaults and offerValid is never set here, so canShowInList hides the offer.
	 */
	public DownloadOffer(JSONObject json) {
		
		try {
			id = json.getInt("id");
			imageUrl = json.getString("logo_url");
			title = json.getString("name");
			subTitle1 = json.getString("short_description");
			subTitle2 = "";
			actionStep = json.getString("action_step");
			description = json.getString("description");
			prize = json.getInt("prize");
			status = json.getString("status");
			type = json.getString("type");
			highlight = json.getString("is_highlight").compareTo("true") == 0 ? true : false;
			packageName = json.getString("package_id");
			timeLeft = json.getInt("time_left");
			completeCount = json.getInt("complete_count");
			downloadAlert = json.getString("download_alert");
			recommend = json.getString("is_recommend").compareTo("true") == 0 ? true : false;
			buffTimeLeft = json.getInt("buff_time_left");
			// Turns the server's relative buff seconds into an absolute timestamp for later clock
			// checks, e.g. now 1000 plus buff_time_left 300 gives 1300.
			buffEndTime = Util.getCurrentTimeStamp() + buffTimeLeft;
			offerValid = true;
		} catch (JSONException e) {
			
		}
	}
	
	@Override
	public void onClickInList(Activity sourceActivity) {
		Intent intent = new Intent(sourceActivity, OfferWallDownloadOfferActivity.class);
		intent.putExtra("wall_id", getId());
		sourceActivity.startActivity(intent);
	}
	
	/**
	 * Stays true up to and including the exact end second.
	 */
	public boolean hasBuffTime() {
		return buffEndTime >= Util.getCurrentTimeStamp();
	}
	
	/**
	 * For "accept" the text is redeem when the package is installed and install when it is not;
	 * "available" gives start; any other status keeps the base class text.
	 */
	@Override
	public String getStatusText(Activity activity) {
        String text = super.getStatusText(activity);
        
		if (getStatus().compareTo("accept") == 0) {
			if (Util.isAppInstalled(activity, getPackageName())) {
				text = Language.show(R.string.btn_redeem);
			}
			else {
				text = Language.show(R.string.btn_install);
			}
		}
		else if (getStatus().compareTo("available") == 0) {
			text = Language.show(R.string.btn_start);
		}
		
		return text;
	}
	
	/**
	 * Accepted-but-not-installed and available share one color, accepted-and-installed uses the
	 * other, and any other status keeps the base class color.
	 */
	public int getStatusBackgroundColor(Activity activity) {
		int statusColor = super.getStatusBackgroundColor(activity);
		
		if (getStatus().compareTo("accept") == 0) {
			if (Util.isAppInstalled(activity, getPackageName())) {
				statusColor = 0xFF49B3D8;
			}
			else {
				statusColor = 0xFF11BA00;
			}
		}
		else if (getStatus().compareTo("available") == 0) {
			statusColor = 0xFF11BA00;
		}
		
		return statusColor;
	}
	
	public String getSubTitle2() {
		return Language.show(R.string.offer_download_subtitle, new String[]{Integer.toString(getCompleteCount())});
	}
	
	/**
	 * Accepted offers show whenever they are valid; available ones show only while the package is
	 * not installed, so an app installed some other way drops off the list.
	 */
	public boolean canShowInList(Activity activity) {
		return offerValid && (status.compareTo("accept") == 0 || (status.compareTo("available") == 0 && !Util.isAppInstalled(activity, packageName)));
	}
	
	public int getId() {
		return id;
	}
	
	public String getPackageName() {
		return packageName;
	}
	
	public int getTimeLeft() {
		return timeLeft;
	}
	
	public int getCompleteCount() {
		return completeCount;
	}
	
	public String getActionStep() {
		return actionStep;
	}
	
	public String getDescription() {
		return description;
	}
	
	public String getDownloadAlert() {
		return downloadAlert;
	}
	
	public void setTimeLeft(int timeLeft) {
		this.timeLeft = timeLeft;
	}
	
	public static String getTypeName() {
		return Language.show(typeNameResource);
	}
	
	public boolean isRecommend() {
        return recommend;
    }
}
