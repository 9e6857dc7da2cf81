/*
 * Runs the subscription step of the billing flow. It launches the "pendingIntent" extra and sends
 * payload and signature to "purchase_complete", like the one-time purchase activity. After the
 * server confirms, it asks GoogleBillingController.getSubscriptionItemsStatus for the purchased
 * product alone. It reports success to GoogleBillingController.subscribeCallback only if that
 * product's status is active, passing seconds to expiration, order id and product id. Every
 * failure, including an inactive or missing status, calls subscribeCallback with (false, null,
 * null, null) and finishes the activity. Unlike the purchase flow, nothing is consumed here, and
 * the analytics calls run after the caller's callback rather than before it.
 */
package com.garlavia;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hosts one subscription round trip. It is finished only once the server reply and the status
 * lookup have both arrived.
 */
public class GoogleBillingSubscribeActivity extends GarlaviaSdkBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        // Without SDK initialisation the activity closes, and subscribeCallback is not called.
        if(!GarlaviaSdk.isInit) {
            finish();
            return;
        }

        Log.v("GoogleBillingSubscribeActivity");
        final Intent activityIntent = getIntent();
        PendingIntent pendingIntent = activityIntent.getParcelableExtra("pendingIntent");
        if (pendingIntent != null) {
            try {
                // Request code 1001 must match the check in onActivityResult. The zero flags leave
                // the launched Intent's flags unchanged.
                startIntentSenderForResult(pendingIntent.getIntentSender(),
                        1001, new Intent(),
                        Integer.valueOf(0), Integer.valueOf(0),
                        Integer.valueOf(0));
            } catch (IntentSender.SendIntentException e) {
                Log.v("startIntentSenderForResult error");
                e.printStackTrace();
                //Failed
                GoogleBillingController.subscribeCallback.onFinished(false, null, null, null);
                finish();
            }
        }
        else{
            //Failed
            GoogleBillingController.subscribeCallback.onFinished(false, null, null, null);
            finish();
        }
    }


    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {

        Log.v("GoogleBillingSubscribeActivity onActivityResult: " + resultCode);

        //Complete Purchase
        if(requestCode == 1001) {
            if (intent != null) {
                // RESPONSE_CODE defaults to 0 when missing. Success is decided by resultCode, not
                // by this value.
                int responseCode = intent.getIntExtra("RESPONSE_CODE", 0);
                String purchaseData = intent.getStringExtra("INAPP_PURCHASE_DATA");
                String dataSignature = intent.getStringExtra("INAPP_DATA_SIGNATURE");

                Log.v("responseCode: " + responseCode);
                Log.v("purchaseData: " + purchaseData);
                Log.v("dataSignature: " + dataSignature);

                if(resultCode == RESULT_OK){

                    try {
                        JSONObject data = new JSONObject();
                        // A null extra makes put drop the key, so the server receives only the
                        // fields that are present.
                        data.put("billing_payload", purchaseData);
                        data.put("billing_signature", dataSignature);
                        API api = new API();
                        // objects[0] is expected to be the response JSONObject with result,
                        // resultCode and data. A missing key throws and is reported as a failure.
                        api.request("purchase_complete", data, new APICallback(){
                            @Override
                            public void onFinished(Object... objects) {
                                JSONObject jsonObject = (JSONObject)objects[0];
                                try{
                                    boolean result = jsonObject.getBoolean("result");
                                    String resultCode = jsonObject.getString("resultCode");
                                    JSONObject resultData = jsonObject.getJSONObject("data");
                                    if(result) {

                                        //Get purchase data
                                        Double price = resultData.getDouble("price");
                                        // All four fields must be present in data. If one is
                                        // missing, a JSONException fails the subscription even
                                        // though the server returned result true.
                                        String purchaseItemName = resultData.getString("name");
                                        // These are final because the status callback below
                                        // captures them.
                                        final String purchaseOrderId = resultData.getString("order_id");
                                        final String purchaseItemId = resultData.getString("product_id");


                                        //Get subscribable status and countdown
                                        final ArrayList<String> productIds = new ArrayList<String>(){{add(purchaseItemId);}};
                                        // The final copies let the anonymous status callback
                                        // capture the name and price.
                                        final String finalPurchaseItemName = purchaseItemName;
                                        final Double finalPrice = price;
                                        // The status lookup is asynchronous, so finish() is
                                        // deferred until its callback runs. The list holds only
                                        // the purchased id, so at most that one product is
                                        // checked.
                                        GoogleBillingController.getSubscriptionItemsStatus(GoogleBillingSubscribeActivity.this, productIds, new GetSubscriptionItemsStatusCallback() {
                                            @Override
                                            public void onGetSubscriptionItemsStatus(ArrayList<GoogleBillingSubscriptionItemStatus> subscriptionItemStatuses) {

                                                // A null status list counts as failure and is
                                                // handled by the final fallback at the end of this
                                                // callback.
                                                if (subscriptionItemStatuses != null) {
                                                    for (int i = 0; i < subscriptionItemStatuses.size(); i++) {
                                                        // The first entry whose product id equals the
                                                        // purchased id decides the outcome. The return after
                                                        // it means later entries are never read.
                                                        if (subscriptionItemStatuses.get(i).getProductId().equals(purchaseItemId)) {
                                                            if(subscriptionItemStatuses.get(i).isActive()) {
                                                                // The value is passed to the caller unchanged. For
                                                                // example, a status reporting 3600 is forwarded as
                                                                // secondsToExpiration 3600.
                                                                int secondsToExpiration = subscriptionItemStatuses.get(i).getSecondsToExpiration();
                                                                GarlaviaSdk.userPurchaseCount++;
                                                                // The caller hears of success before the analytics
                                                                // calls run. Those calls are made only for an active
                                                                // status.
                                                                GoogleBillingController.subscribeCallback.onFinished(true, secondsToExpiration, purchaseOrderId, purchaseItemId);

                                                                FacebookController.logPurchase(finalPrice);
                                                                GoogleAnalyticsController.sendTransactionRecord(GoogleBillingSubscribeActivity.this, purchaseOrderId, "google_billing", finalPrice);
                                                                GoogleAnalyticsController.sendGoogleItemRecord(GoogleBillingSubscribeActivity.this, purchaseOrderId, finalPurchaseItemName, purchaseItemId, finalPrice);
                                                                GameAnalyticsController.onPurchase(GoogleBillingSubscribeActivity.this, finalPurchaseItemName, purchaseItemId, finalPrice);
                                                                AppsFlyerController.onPurchase(GoogleBillingSubscribeActivity.this, finalPurchaseItemName, purchaseItemId, finalPrice);
                                                                Bundle params = new Bundle();
                                                                params.putDouble("PRICE", finalPrice);
                                                                FirebaseController.logEvent("PURCHASE", params);
                                                            }
                                                            else{
                                                                // A server-confirmed purchase whose subscription is
                                                                // not active is still reported as a failure.
                                                                GoogleBillingController.subscribeCallback.onFinished(false, null, null, null);
                                                            }

                                                            finish();
                                                            return ;
                                                        }
                                                    }
                                                    // The list was non-null, but no entry matched the
                                                    // purchased product id.
                                                    GoogleBillingController.subscribeCallback.onFinished(false, null, null, null);
                                                    finish();
                                                    return ;
                                                }
                                                // Reached only when the status list is null.
                                                GoogleBillingController.subscribeCallback.onFinished(false, null, null, null);
                                                finish();
                                                return ;
                                            }
                                        });
                                    }
                                    else{
                                        //Failed
                                        GoogleBillingController.subscribeCallback.onFinished(false, null, null, null);
                                        finish();
                                    }
                                }
                                catch (JSONException e){
                                    //Failed
                                    GoogleBillingController.subscribeCallback.onFinished(false, null, null, null);
                                    finish();
                                }
                            }
                        });
                    }
                    catch (JSONException e){
                        //Failed
                        GoogleBillingController.subscribeCallback.onFinished(false, null, null, null);
                        finish();
                    }
                }
                else{
                    //Failed
                    GoogleBillingController.subscribeCallback.onFinished(false, null, null, null);
                    finish();
                }
            }
            else{
                //Failed
                GoogleBillingController.subscribeCallback.onFinished(false, null, null, null);
                finish();
            }
        }
    }
}
