/*
 * Represents a code-redeem offer in the offer wall, built from one JSON object from the server.
 * The constructor fills the inherited Offer fields and sets offerValid to true only after every
 * key has parsed. canShowInList returns that flag, and a click opens
 * OfferWallCodeRedeemOfferActivity.
 */
package com.garlavia;

import android.app.Activity;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

public class CodeRedeemOffer extends Offer {
    protected String actionStep = "";
    protected int completeCount = 0;
    protected String prizeTag = "";

    protected static int typeNameResource = R.string.offer_code_redeem_type;

    /**
     * A missing or mistyped key stops parsing at that point. Earlier fields stay set, later ones
     * keep their defaults, and offerValid is not set.
     */
    public CodeRedeemOffer(JSONObject offerObj) {
        try{
            imageUrl = offerObj.getString("logo_url");
            title = offerObj.getString("name");
            subTitle1 = offerObj.getString("short_description");
            subTitle2 = "";
            prize = offerObj.getInt("prize");
            prizeTag = offerObj.getString("prize_tag");
            status = offerObj.getString("status");
            actionStep = offerObj.getString("action_step");
            description = offerObj.getString("description");
            type = offerObj.getString("type");
            // Only the exact string "true" marks the offer as highlighted, and the key must be
            // present or parsing stops here.
            highlight = offerObj.getString("is_highlight").compareTo("true")==0;

            completeCount = offerObj.getInt("complete_count");

            offerValid = true;
        }catch (JSONException e) {
        }
    }

    public void onClickInList(Activity activity){
        Intent intent = new Intent(activity, OfferWallCodeRedeemOfferActivity.class);
        activity.startActivity(intent);
    }

    public String getSubTitle2(){
        // Builds the text from the completion count: a complete_count of 12 fills the localized
        // template with "12". This replaces the empty subTitle2 set in the constructor.
        return Language.show(R.string.offer_code_redeem_subtitle, new String[] {Integer.toString(getCompleteCount())});
    }
    public String getStatusText(Activity activity){
        return Language.show(R.string.btn_do);
    }

    public boolean canShowInList(Activity activity) {
        return offerValid;
    }

    public int getStatusBackgroundColor(Activity activity) {
        // The parent is still called, but its value is discarded in favor of the fixed color
        // below.
        super.getStatusBackgroundColor(activity);
        return 0xFF11BA00;
    }

    public String getActionStep() {
        return actionStep;
    }

    public String getPrizeTag() {
        // Appends the SDK's unit after one space; a prize_tag of "100" and a unit "U" give "100
        // U".
        return prizeTag + " " + GarlaviaSdk.getUnit();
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
}
