/*
 * Plain stand-in for the Google Play In-app Billing service (IInAppBillingService and its Stub),
 * written from this project's callers (GoogleBillingController and the two billing activities),
 * not the real service or its AIDL.
 *
 * It is a store: products come from the "products" array of standin-server.json on the class path,
 * owned purchases are kept in memory and consumePurchase removes them. It answers unpaid: the buy
 * intent opens BuyActivity, which comes back cancelled unless test code sets BuyActivity.answerPaid.
 */
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public interface IInAppBillingService extends IInterface {

    /** In: "ITEM_ID_LIST". Out: "RESPONSE_CODE", "DETAILS_LIST" (product JSON strings of that type). */
    Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) throws RemoteException;

    /** Out: "RESPONSE_CODE" and, when 0, "BUY_INTENT" (a PendingIntent opening BuyActivity). */
    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) throws RemoteException;

    /** Out: "RESPONSE_CODE", "INAPP_PURCHASE_ITEM_LIST", "INAPP_PURCHASE_DATA_LIST", "INAPP_DATA_SIGNATURE", "INAPP_CONTINUATION_TOKEN". */
    Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException;

    /** 0 when the token was owned (now removed), 8 (not owned) otherwise. */
    int consumePurchase(int apiVersion, String packageName, String purchaseToken) throws RemoteException;

    /** The store itself; register serviceBinder(context) as the binder bindService hands out. */
    class Stub extends Binder implements IInAppBillingService {
        static final String TAG = "StandInBilling";
        static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";
        static final int OK = 0, ITEM_UNAVAILABLE = 4, DEVELOPER_ERROR = 5, ALREADY_OWNED = 7, NOT_OWNED = 8;

        /** Purchase data (JSON) of every purchase not consumed yet. */
        static final List<JSONObject> owned = new ArrayList<JSONObject>();
        private static Map<String, JSONObject> products;

        private final Context context;

        public Stub(Context context) {
            this.context = context.getApplicationContext();
            attachInterface(this, DESCRIPTOR);
        }

        /** A fresh store (nothing owned, unpaid) to register as the billing service's binder. */
        public static IBinder serviceBinder(Context context) {
            synchronized (owned) {
                owned.clear();
            }
            BuyActivity.answerPaid = false;
            return new Stub(context);
        }

        public static IInAppBillingService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            // A binder with no local interface gives null in this stub, unlike a generated AIDL
            // Stub, whose asInterface wraps a binder from another process in a proxy; this class
            // also does not override onTransact, so only a binder from serviceBinder in the same
            // process works.
            return local instanceof IInAppBillingService ? (IInAppBillingService) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /** productId -> product JSON, read once from standin-server.json. */
        static synchronized Map<String, JSONObject> products() {
            if (products == null) {
                products = new LinkedHashMap<String, JSONObject>();
                try {
                    InputStream in = Stub.class.getClassLoader().getResourceAsStream("standin-server.json");
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buf = new byte[8192];
                    for (int n; (n = in.read(buf)) > 0; ) {
                        out.write(buf, 0, n);
                    }
                    in.close();
                    JSONArray list = new JSONObject(out.toString("UTF-8")).getJSONArray("products");
                    for (int i = 0; i < list.length(); i++) {
                        products.put(list.getJSONObject(i).getString("productId"), list.getJSONObject(i));
                    }
                } catch (Exception e) {
                    Log.e(TAG, "cannot read products from standin-server.json", e);
                }
            }
            return products;
        }

        private static boolean isType(String productId, String type) {
            JSONObject product = products().get(productId);
            return product != null && product.optString("type").equals(type);
        }

        @Override
        public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
            Bundle answer = new Bundle();
            ArrayList<String> ids = skusBundle == null ? null : skusBundle.getStringArrayList("ITEM_ID_LIST");
            if (ids == null || !("inapp".equals(type) || "subs".equals(type))) {
                answer.putInt("RESPONSE_CODE", DEVELOPER_ERROR);
                return answer;
            }
            ArrayList<String> details = new ArrayList<String>();
            for (String id : ids) {
                if (isType(id, type)) {
                    details.add(products().get(id).toString());
                }
            }
            Log.i(TAG, "getSkuDetails " + type + " " + ids + " -> " + details.size());
            answer.putInt("RESPONSE_CODE", OK);
            answer.putStringArrayList("DETAILS_LIST", details);
            return answer;
        }

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
            Bundle answer = new Bundle();
            int code = !isType(sku, type) ? ITEM_UNAVAILABLE : owns(sku) ? ALREADY_OWNED : OK;
            Log.i(TAG, "getBuyIntent " + sku + " " + type + " -> " + code);
            answer.putInt("RESPONSE_CODE", code);
            if (code == OK) {
                Intent intent = new Intent(context, BuyActivity.class)
                        .putExtra("packageName", packageName)
                        .putExtra("productId", sku)
                        .putExtra("developerPayload", developerPayload);
                answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
            }
            return answer;
        }

        private static boolean owns(String productId) {
            synchronized (owned) {
                for (JSONObject purchase : owned) {
                    if (purchase.optString("productId").equals(productId)) {
                        return true;
                    }
                }
            }
            return false;
        }

        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
            ArrayList<String> items = new ArrayList<String>();
            ArrayList<String> data = new ArrayList<String>();
            ArrayList<String> signatures = new ArrayList<String>();
            synchronized (owned) {
                for (JSONObject purchase : owned) {
                    if (isType(purchase.optString("productId"), type)) {
                        items.add(purchase.optString("productId"));
                        data.add(purchase.toString());
                        // Each signature here is the Base64 SHA-256 digest from BuyActivity.sign,
                        // unlike Google Play, whose signatures are RSA signatures made with the
                        // app's key and checked with its public key, so code that verifies them
                        // against that key rejects these.
                        signatures.add(BuyActivity.sign(purchase.toString()));
                    }
                }
            }
            Bundle answer = new Bundle();
            answer.putInt("RESPONSE_CODE", OK);
            answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", items);
            answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
            answer.putStringArrayList("INAPP_DATA_SIGNATURE", signatures);
            // All owned purchases of the type come back in one answer with a null continuation
            // token, and the continuationToken argument is ignored, unlike the real service, which
            // can split a long list over several calls that pass the token back.
            answer.putString("INAPP_CONTINUATION_TOKEN", null);
            return answer;
        }

        @Override
        public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
            synchronized (owned) {
                for (Iterator<JSONObject> it = owned.iterator(); it.hasNext(); ) {
                    if (it.next().optString("purchaseToken").equals(purchaseToken)) {
                        it.remove();
                        Log.i(TAG, "consumed " + purchaseToken);
                        return OK;
                    }
                }
            }
            return NOT_OWNED;
        }
    }
}
