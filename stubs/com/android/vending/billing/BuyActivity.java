/*
 * Plain stand-in for the Google Play buy screen that IInAppBillingService's BUY_INTENT opens,
 * written from this project's callers (GoogleBillingPurchaseActivity, GoogleBillingSubscribeActivity),
 * not the real Play Store. Nobody pays here: it comes back RESULT_CANCELED. Only test code may set
 * answerPaid, which makes it come back RESULT_OK with INAPP_PURCHASE_DATA and INAPP_DATA_SIGNATURE
 * and records the purchase as owned in the store.
 */
package com.android.vending.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;

import org.json.JSONObject;

import java.security.MessageDigest;
import java.util.UUID;

public class BuyActivity extends Activity {

    /** Test code only: the next buy screens answer paid. serviceBinder() sets it back to false. */
    public static volatile boolean answerPaid = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent in = getIntent();
        String productId = in.getStringExtra("productId");
        Intent result = new Intent();
        if (!answerPaid) {
            Log.i(IInAppBillingService.Stub.TAG, "buy " + productId + ": cancelled");
            result.putExtra("RESPONSE_CODE", 1);
            setResult(RESULT_CANCELED, result);
        } else {
            try {
                JSONObject purchase = new JSONObject()
                        .put("orderId", "GPA.STANDIN-" + UUID.randomUUID())
                        .put("packageName", in.getStringExtra("packageName"))
                        .put("productId", productId)
                        .put("purchaseTime", System.currentTimeMillis())
                        .put("purchaseState", 0)
                        .put("developerPayload", in.getStringExtra("developerPayload"))
                        .put("purchaseToken", UUID.randomUUID().toString());
                synchronized (IInAppBillingService.Stub.owned) {
                    IInAppBillingService.Stub.owned.add(purchase);
                }
                Log.i(IInAppBillingService.Stub.TAG, "buy " + productId + ": paid " + purchase);
                result.putExtra("RESPONSE_CODE", 0)
                        .putExtra("INAPP_PURCHASE_DATA", purchase.toString())
                        .putExtra("INAPP_DATA_SIGNATURE", sign(purchase.toString()));
                setResult(RESULT_OK, result);
            } catch (Exception e) {
                result.putExtra("RESPONSE_CODE", 6);
                setResult(RESULT_CANCELED, result);
            }
        }
        finish();
    }

    /** Stand-in signature: Base64 of the SHA-256 of the purchase data (no store key here). */
    static String sign(String data) {
        try {
            return Base64.encodeToString(MessageDigest.getInstance("SHA-256").digest(data.getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (Exception e) {
            return "";
        }
    }
}
