/*
 * Models a Facebook invite-friends offer built from server JSON, whose list visibility depends on
 * Facebook having been initialised and on a share cooldown. The constructor turns the relative
 * cooldown into an absolute next-rewarded time; canShowInList shows "redeem" offers right away and
 * "available" ones only once that time is reached. A positive prize switches the status text, the
 * color and the prize tag to their collect forms; with a zero or negative prize the tag is the
 * server's prizeTag followed by the unit.
 */
package com.garlavia;

import android.app.Activity;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookInviteFriendOffer extends Offer {

    protected String actionStep = "";
    protected int completeCount = 0;
    protected String prizeTag = "";
    protected String shareTitle = "";
    protected String shareMessage = "";
    protected int rewardedShareCD = 0;
    protected int nextRewardedShareTime = 0;
    protected String appLinkUrl = "";
    protected String previewImageUrl = "";
    protected static int typeNameResource = R.string.offer_facebook_invite_friend_type;

    /**
     * A missing or mistyped key stops parsing at that key and offerValid is not set here, so the
     * offer stays hidden.
     */
    public FacebookInviteFriendOffer(JSONObject json) {

        try {
            imageUrl = json.getString("logo_url");
            title = json.getString("name");
            subTitle1 = json.getString("short_description");
            subTitle2 = "";
            prize = json.getInt("prize");
            prizeTag = json.getString("prize_tag");
            status = json.getString("status");
            actionStep = json.getString("action_step");
            description = json.getString("description");
            type = json.getString("type");
            highlight = json.getString("is_highlight").compareTo("true") == 0 ? true : false;
            completeCount = json.getInt("complete_count");
            shareTitle = json.getString("share_title");
            shareMessage = json.getString("share_message");
            rewardedShareCD = json.getInt("rewarded_share_cd");
            appLinkUrl = json.getString("app_link_url");
            previewImageUrl = json.getString("preview_image_url");

            // For example, now 5000 with rewarded_share_cd 600 gives 5600; until then an available
            // offer is not listed.
            nextRewardedShareTime = Util.getCurrentTimeStamp() + rewardedShareCD;

            offerValid = true;
        }
        catch (JSONException e) {
            // Do nothing
        }
    }

    /**
     * Opens the invite screen without passing any offer data in the intent.
     */
    @Override
    public void onClickInList(Activity sourceActivity) {
        Intent intent = new Intent(sourceActivity, OfferWallFacebookInviteFriendOfferActivity.class);
        sourceActivity.startActivity(intent);
    }

    public String getSubTitle2() {
        return Language.show(R.string.offer_facebook_invite_friend_subtitle, new String[]{Integer.toString(getCompleteCount())});
    }

    /**
     * Depends only on prize, never on status.
     */
    public String getStatusText(Activity activity) {
        return prize > 0 ? Language.show(R.string.btn_collect) : Language.show(R.string.btn_do);
    }

    public boolean canShowInList(Activity activity) {
        return offerValid && GarlaviaSdk.isFacebookInit && (status.equals("redeem") || (status.equals("available") && Util.getCurrentTimeStamp() >= nextRewardedShareTime));
    }

    public int getStatusBackgroundColor(Activity activity) {
        // The base class result is discarded; only prize picks one of the two colors.
        super.getStatusBackgroundColor(activity);

        return prize > 0 ? 0xFF49B3D8 : 0xFF11BA00;
    }

    public String getActionStep() {
        return actionStep;
    }

    public String getPrizeTag() {
        // With prize 0 and prizeTag "Up to 50", the result is "Up to 50" plus a space and the
        // unit; with a positive prize the base class tag is used instead.
        return getPrize() > 0 ? super.getPrizeTag() : prizeTag + " " + GarlaviaSdk.getUnit();
    }

    public int getCompleteCount() {
        return completeCount;
    }

    public String getDescription() {
        return description;
    }

    public static String getTypeName() {
        return Language.show(typeNameResource);
    }

    public String getShareTitle() {
        return shareTitle;
    }

    public String getShareMessage() {
        return shareMessage;
    }

    public int getRewardedShareCD() {
        return rewardedShareCD;
    }

    public int getNextRewardedShareTime() {
        return nextRewardedShareTime;
    }

    public String getAppLinkUrl() {
        return appLinkUrl;
    }

    public String getPreviewImageUrl() {
        return previewImageUrl;
    }
}
