/*
 * Runs the one-time purchase step of the billing flow. It launches the purchase screen held in the
 * "pendingIntent" extra, then sends the returned payload and signature to the server through the
 * "purchase_complete" request. When the server confirms, it reports the price to the analytics
 * controllers, starts consumption of the product, increments GarlaviaSdk.userPurchaseCount and
 * passes success, order id and product id to GoogleBillingController.purchaseCallback. Each
 * failure calls that callback with (false, null, null) and finishes the activity. purchaseCallback
 * must be set before this activity starts, and the SDK must already be initialised.
 */
package com.garlavia;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Exists only to host one purchase round trip, so the purchase screen's result has an activity to
 * return to.
 */
public class GoogleBillingPurchaseActivity extends GarlaviaSdkBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        // Without SDK initialisation the activity closes at once, and purchaseCallback is not
        // called on this path.
        if(!GarlaviaSdk.isInit){
            finish();
            return;
        }

        Log.v("GoogleBillingPurchaseActivity");
        final Intent activityIntent = getIntent();
        // A missing extra yields null here and goes to the failure branch below.
        PendingIntent pendingIntent = activityIntent.getParcelableExtra("pendingIntent");
        if (pendingIntent != null) {
            try {
                // Request code 1001 is the value onActivityResult checks. The fill-in Intent is
                // empty, and the three zeros are flagsMask, flagsValues and extraFlags, so no
                // Intent flags are changed.
                startIntentSenderForResult(pendingIntent.getIntentSender(),
                        1001, new Intent(),
                        Integer.valueOf(0), Integer.valueOf(0),
                        Integer.valueOf(0));
            } catch (IntentSender.SendIntentException e) {
                Log.v("startIntentSenderForResult error");
                e.printStackTrace();
                //Failed
                GoogleBillingController.purchaseCallback.onFinished(false, null, null);
                finish();
            }
        }
        else{
            //Failed
            GoogleBillingController.purchaseCallback.onFinished(false, null, null);
            finish();
        }
    }


    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {

        Log.v("GoogleBillingActivity onActivityResult: " + resultCode);

        //Complete Purchase
        if(requestCode == 1001) {
            // Only request code 1001 reaches this point. A null result Intent counts as a failed
            // purchase.
            if (intent != null) {
                // RESPONSE_CODE defaults to 0 when absent. Success is decided by the activity
                // resultCode below, not by this value.
                int responseCode = intent.getIntExtra("RESPONSE_CODE", 0);
                String purchaseData = intent.getStringExtra("INAPP_PURCHASE_DATA");
                String dataSignature = intent.getStringExtra("INAPP_DATA_SIGNATURE");

                Log.v("responseCode: " + responseCode);
                Log.v("purchaseData: " + purchaseData);
                Log.v("dataSignature: " + dataSignature);

                if(resultCode == RESULT_OK){

                    try {
                        // JSONObject.put with a null value removes the key, so a missing payload
                        // or signature extra is simply left out of the request.
                        JSONObject data = new JSONObject();
                        data.put("billing_payload", purchaseData);
                        data.put("billing_signature", dataSignature);
                        API api = new API();
                        // The reply is handled in this callback, not inline. objects[0] is cast to
                        // the response JSONObject, which must hold result, resultCode and data.
                        api.request("purchase_complete", data, new APICallback(){
                            @Override
                            public void onFinished(Object... objects) {
                                JSONObject jsonObject = (JSONObject)objects[0];
                                try{
                                    // getBoolean, getString and getJSONObject throw JSONException
                                    // when a key is missing or has the wrong type. That lands in
                                    // the catch below and is reported as a failure.
                                    boolean result = jsonObject.getBoolean("result");
                                    String resultCode = jsonObject.getString("resultCode");
                                    JSONObject resultData = jsonObject.getJSONObject("data");
                                    if(result) {
                                        // A confirmed reply must carry price, name, order_id and
                                        // product_id inside data. If any is absent, the whole
                                        // purchase is reported as failed.
                                        Double price = resultData.getDouble("price");
                                        String purchaseItemName = resultData.getString("name");
                                        String purchaseOrderId = resultData.getString("order_id");
                                        String purchaseItemId = resultData.getString("product_id");

                                        // The analytics controllers receive the price before the
                                        // caller's callback fires. Each uses this activity as its
                                        // context, so they run before finish().
                                        FacebookController.logPurchase(price);
                                        GoogleAnalyticsController.sendTransactionRecord(GoogleBillingPurchaseActivity.this, purchaseOrderId, "google_billing", price);
                                        GoogleAnalyticsController.sendGoogleItemRecord(GoogleBillingPurchaseActivity.this, purchaseOrderId, purchaseItemName, purchaseItemId, price);
                                        GameAnalyticsController.onPurchase(GoogleBillingPurchaseActivity.this, purchaseItemName, purchaseItemId, price);
                                        AppsFlyerController.onPurchase(GoogleBillingPurchaseActivity.this, purchaseItemName, purchaseItemId, price);
                                        Bundle params = new Bundle();
                                        params.putDouble("PRICE", price);
                                        FirebaseController.logEvent("PURCHASE", params);

                                        //Consume purchase
                                        GoogleBillingController.consumePurchase(GoogleBillingPurchaseActivity.this, purchaseItemId, new ConsumePurchaseCallback(){
                                            @Override
                                            public void onConsumePurchase(Boolean success) {
                                            }
                                        });

                                        // consumePurchase is started with an empty callback, and
                                        // its result is not awaited. The purchase count and the
                                        // success callback follow straight away.
                                        GarlaviaSdk.userPurchaseCount++;

                                        //Success
                                        GoogleBillingController.purchaseCallback.onFinished(true, purchaseOrderId, purchaseItemId);
                                        finish();
                                    }
                                    else{
                                        //Failed
                                        GoogleBillingController.purchaseCallback.onFinished(false, null, null);
                                        finish();
                                    }
                                }
                                catch (JSONException e){
                                    //Failed
                                    GoogleBillingController.purchaseCallback.onFinished(false, null, null);
                                    finish();
                                }
                            }
                        });
                    }
                    catch (JSONException e){
                        //Failed
                        GoogleBillingController.purchaseCallback.onFinished(false, null, null);
                        finish();
                    }
                }
                else{
                    //Failed
                    GoogleBillingController.purchaseCallback.onFinished(false, null, null);
                    finish();
                }
            }
            else{
                //Failed
                GoogleBillingController.purchaseCallback.onFinished(false, null, null);
                finish();
            }
        }
    }
}
