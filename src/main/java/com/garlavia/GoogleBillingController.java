/*
 * Wraps the Play in-app billing v3 service interface. init binds to the service once through
 * GarlaviaSdk.rootActivity, and the binder is kept in mService. Every billing call checks
 * isAvailable first and reports failure through its callback when the service is not bound.
 * Detail, purchase-list and consume queries run in AsyncTasks, and their callbacks fire from
 * onPostExecute. purchase first consumes any owned copy of the product, then launches
 * GoogleBillingPurchaseActivity with the buy PendingIntent; subscribe launches
 * GoogleBillingSubscribeActivity directly. Their callbacks are kept in static fields rather than
 * called on success. Subscription status comes from the backend API, not from the billing service.
 */
package com.garlavia;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class GoogleBillingController {

    /**
     * Null until onServiceConnected runs, and set back to null on disconnect.
     */
    static IInAppBillingService mService;

    /**
     * Each holds only the latest callback; a new purchase or subscribe call overwrites the
     * previous one.
     */
    static PurchaseCallback purchaseCallback;
    static SubscribeCallback subscribeCallback;

    private static ServiceConnection mServiceConn;

    private static boolean isInit = false;
    /**
     * Stays true until onDestroy. While true, a service disconnect triggers a rebind.
     */
    private static boolean autoConnect = true;

    /**
     * Binds only on the first call. Binding goes through GarlaviaSdk.rootActivity, so that must be
     * set beforehand.
     */
    public static void init(Activity activity) {
        if (!isInit) {
            isInit = true;
            connect();
        }
    }

    /**
     * Each call creates a new ServiceConnection and replaces mServiceConn. onDestroy unbinds
     * whichever connection is current.
     */
    private static void connect() {
        Log.v("GoogleBillingController: Connect");
        mServiceConn = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                Log.v("onServiceDisconnected");
                mService = null;
                // Rebinding creates a new connection; mService stays null until it connects.
                if(autoConnect) {
                    connect();
                }
            }

            @Override
            public void onServiceConnected(ComponentName name,
                                           IBinder service) {
                Log.v("onServiceConnected");
                mService = IInAppBillingService.Stub.asInterface(service);
            }
        };

        Intent serviceIntent =
                new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // The explicit package makes the bind intent target the Play Store billing service;
        // Android 5.0 and later reject implicit intents for bindService.
        serviceIntent.setPackage("com.android.vending");
        GarlaviaSdk.rootActivity.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
    }

    /**
     * Calls made after init but before onServiceConnected fail at once.
     */
    private static boolean isAvailable() {
        return isInit && mService != null;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static void getItemsDetail(final Activity activity, ArrayList<String> items, final GetItemsDetailCallback callback) {
        Log.v("GoogleBillingController: getItemsDetail");

        if (isAvailable()) {
            for(int i = 0; i < items.size(); i++) {
                Log.v(items.get(i));
            }

            class MyAsyncTask extends AsyncTask<Object, Integer, ArrayList<GoogleBillingItem>> {
                Callback callback;

                public MyAsyncTask(Callback pCallback) {
                    callback = pCallback;
                }

                @Override
                protected ArrayList<GoogleBillingItem> doInBackground(Object... params) {

                    ArrayList<GoogleBillingItem> itemsDetail;

                    ArrayList<String> items = (ArrayList<String>)params[0];
                    Bundle querySkus = new Bundle();
                    querySkus.putStringArrayList("ITEM_ID_LIST", items);

                    try {
                        itemsDetail = new ArrayList<GoogleBillingItem>();
                        // The same id list is queried as both in-app products and subscriptions,
                        // and the results are merged. An id found under neither type is simply
                        // absent.
                        String[] itemTypes = new String[] { "inapp", "subs" };
                        for(String itemType : itemTypes) {
                            // The first argument is billing API version 3, used by every service
                            // call in this class.
                            Bundle skuDetails = mService.getSkuDetails(3, GarlaviaSdk.packageName, itemType, querySkus);

                            int response = skuDetails.getInt("RESPONSE_CODE");
                            // Response code 0 means success. Any other code skips that item type
                            // silently.
                            if (response == 0) {
                                ArrayList<String> responseList =
                                        skuDetails.getStringArrayList("DETAILS_LIST");

                                for (String skuDetailsJson : responseList) {
                                    JSONObject object = new JSONObject(skuDetailsJson);
                                    String productId = object.getString("productId");
                                    String type = object.getString("type");
                                    String price = object.getString("price");
                                    String priceAmountMicros = object.getString("price_amount_micros");
                                    String priceCurrencyCode = object.getString("price_currency_code");
                                    String title = object.getString("title");
                                    // Every field is required. One malformed entry throws, and the
                                    // whole result becomes null.
                                    String description = object.getString("description");

                                    GoogleBillingItem item = new GoogleBillingItem(productId, type, price, priceAmountMicros, priceCurrencyCode, title, description);
                                    itemsDetail.add(item);
                                }
                            }
                        }
                    } catch (Exception e1) {
                        // Null here tells the caller the query failed, as distinct from an empty
                        // list, which means no matches.
                        itemsDetail = null;
                    }
                    return itemsDetail;
                }

                @Override
                protected void onPostExecute(ArrayList<GoogleBillingItem> itemsDetail) {
                    Log.v("getItemsDetail callback");
                    // onPostExecute runs on the main thread, so the caller's callback does too.
                    this.callback.onFinished(itemsDetail);
                }
            }

            MyAsyncTask myAsyncTask = new MyAsyncTask(callback);
            // On Honeycomb and later, the thread pool lets this query run in parallel with other
            // AsyncTasks.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                myAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, items);
            }
            else {
                myAsyncTask.execute(items);
            }
        }
        else {
            // When unavailable, null is delivered synchronously on the caller's thread.
            callback.onFinished((ArrayList<GoogleBillingItem>)null);
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static void getPurchasedItems(final Activity activity, final String type, final GetPurchasedItemsCallback callback) {
        Log.v("GoogleBillingController: getPurchasedItems");

        // Only the "inapp" and "subs" types are accepted; any other type yields null at once.
        if(type.equals("inapp") || type.equals("subs")) {
            if (isAvailable()) {
                class MyAsyncTask extends AsyncTask<Object, Integer, ArrayList<JSONObject>> {
                    Callback callback;

                    public MyAsyncTask(Callback pCallback) {
                        callback = pCallback;
                    }

                    @Override
                    protected ArrayList<JSONObject> doInBackground(Object... params) {
                        try {
                            // A null continuation token asks for the first page of owned
                            // purchases. Only that page is parsed.
                            Bundle ownedItems = mService.getPurchases(3, GarlaviaSdk.packageName, type, null);
                            int response = ownedItems.getInt("RESPONSE_CODE");
                            if (response == 0) {
                                ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
                                ArrayList<String> purchaseDataList =
                                        ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                                ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE");
                                ownedItems.getString("INAPP_CONTINUATION_TOKEN");

                                ArrayList<JSONObject> itemsDetail = new ArrayList<JSONObject>();
                                for (int i = 0; i < purchaseDataList.size(); ++i) {
                                    Log.v("purchaseDataList: " + purchaseDataList.get(i));
                                    // Each purchase data string becomes a JSON object.
                                    // consumePurchase reads "productId" and "purchaseToken" from
                                    // it.
                                    itemsDetail.add(new JSONObject(purchaseDataList.get(i)));
                                }
                                return itemsDetail;
                            }
                        } catch (Exception e) {
                        }

                        // A non-zero response code or any exception yields null.
                        return null;
                    }

                    @Override
                    protected void onPostExecute(ArrayList<JSONObject> itemsDetail) {
                        this.callback.onFinished(itemsDetail);
                    }
                }

                MyAsyncTask myAsyncTask = new MyAsyncTask(callback);
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    myAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
                else {
                    myAsyncTask.execute();
                }
            } else {
                callback.onFinished((ArrayList<JSONObject>)null);
            }
        }
        else {
            callback.onFinished((ArrayList<JSONObject>)null);
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static void consumePurchase(final Activity activity, final String productId, final ConsumePurchaseCallback callback) {
        Log.v("GoogleBillingController: consumePurchase");

        if (isAvailable()) {
            getPurchasedItems(activity, "inapp", new GetPurchasedItemsCallback() {
                @Override
                public void onGetPurchasedItems(ArrayList<JSONObject> itemsDetail) {
                    if (itemsDetail != null) {
                        boolean foundProductId = false;
                        for (int i = 0; i < itemsDetail.size(); ++i) {
                            JSONObject data = itemsDetail.get(i);
                            // An entry that lacks productId or purchaseToken is skipped without
                            // ending the loop.
                            try {
                                if (data.getString("productId").equals(productId)) {
                                    foundProductId = true;
                                    final String token = data.getString("purchaseToken");
                                    class ConsumePurchaseTask extends AsyncTask<Object, Integer, Boolean> {
                                        Callback callback;

                                        public ConsumePurchaseTask(Callback pCallback) {
                                            callback = pCallback;
                                        }

                                        @Override
                                        protected Boolean doInBackground(Object... params) {
                                            try {
                                                String token = (String) params[0];
                                                Log.v("Consume with token: " + token);
                                                int response = mService.consumePurchase(3, GarlaviaSdk.packageName, token);
                                                return response == 0 ? true : false;
                                            } catch (Exception e) {
                                                return false;
                                            }
                                        }

                                        @Override
                                        protected void onPostExecute(Boolean result) {
                                            Log.v("Consume: " + (result ? "true" : "false"));
                                            this.callback.onFinished(result);
                                        }
                                    }

                                    ConsumePurchaseTask myAsyncTask = new ConsumePurchaseTask(callback);
                                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                        myAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, token);
                                    }
                                    else {
                                        myAsyncTask.execute(token);
                                    }
                                    // The loop stops at the first match, so at most one purchase
                                    // is consumed per call.
                                    break;
                                }
                            } catch (JSONException jsonException) {
                            }
                        }
                        // When a match is found, the result comes later from ConsumePurchaseTask.
                        // Otherwise false is reported right away.
                        if (!foundProductId) {
                            callback.onFinished(false);
                        }
                    } else {
                        callback.onFinished(false);
                    }
                }
            });
        } else {
            callback.onFinished(false);
        }
    }

    /**
     * On success, the callback is only stored here and is not called by this method.
     */
    public static void purchase(final Activity activity, final String productId, final String custom, final PurchaseCallback callback) {
        Log.v("GoogleBillingController: purchase");

        if (isAvailable()) {
            purchaseCallback = callback;

            Log.v("PURHCASE PRODUCTID: '" + productId + "'");

            // Consuming first clears any owned copy of the product. The buy flow then proceeds
            // whether the consume returned true or false.
            consumePurchase(activity, productId, new ConsumePurchaseCallback() {
                @Override
                public void onConsumePurchase(Boolean result) {
                    try {
                        Log.v("purchase onConsumePurchase: " + (result ? "true" : "false"));
                        // custom is passed as the developer payload of the buy intent.
                        Bundle buyIntentBundle = mService.getBuyIntent(3, GarlaviaSdk.packageName, productId, "inapp", custom);
                        PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");

                        // A null BUY_INTENT is reported as failure with null details.
                        if (pendingIntent != null) {
                            Intent intent = new Intent(activity, GoogleBillingPurchaseActivity.class);
                            intent.putExtra("pendingIntent", pendingIntent);
                            activity.startActivity(intent);
                        }
                        else{
                            Log.v("BUY_INTENT is null");
                            callback.onFinished(false, null, null);
                        }
                    } catch (Exception e1) {
                        Log.v("purchase Expcetion");
                        e1.printStackTrace();
                        callback.onFinished(false, null, null);
                    }
                }
            });
        }
        else {
            callback.onFinished(false, null, null);
        }
    }

    public static void getSubscriptionItemsStatus(final Activity activity, final ArrayList<String> items, final GetSubscriptionItemsStatusCallback callback) {
        // Each id starts as inactive with 0 seconds left, so the callback always gets one entry
        // per requested id, in the same order. For example, if items is [a, b] and the response
        // has info only for a, then b stays false and 0.
        final ArrayList<GoogleBillingSubscriptionItemStatus> itemsStatus = new ArrayList<GoogleBillingSubscriptionItemStatus>();
        try {
            for(int i = 0; i < items.size(); ++i) {
                itemsStatus.add(new GoogleBillingSubscriptionItemStatus(items.get(i), false, 0));
            }

            JSONObject json = new JSONObject();
            json.put("product_ids", Util.implode(",", items.toArray(new String[0])));

            new API().request("purchase_subscription_status", json, new APICallback() {
                @Override
                public void onFinished(Object... args) {
                    JSONObject json = (JSONObject)args[0];
                    try  {
                        boolean result = json.getBoolean("result");
                        // The value is discarded, but a missing "resultCode" throws, which skips
                        // all updates and leaves every entry at its defaults.
                        json.getString("resultCode");
                        JSONObject data = json.getJSONObject("data");
                        // When result is false, all entries keep their default values.
                        if (result) {
                            JSONObject infos = data.getJSONObject("infos");
                            for(int j = 0; j < itemsStatus.size(); ++j) {
                                // The per-item catch means an id missing from "infos" keeps its
                                // defaults while the other ids are still updated.
                                try {
                                    GoogleBillingSubscriptionItemStatus itemStatus = itemsStatus.get(j);
                                    JSONObject info = infos.getJSONObject(itemStatus.getProductId());
                                    itemStatus.setActive(info.getBoolean("is_active"));
                                    itemStatus.setSecondsToExpiration(info.getInt("seconds_to_expiration"));
                                }
                                catch (JSONException jsonException) {

                                }
                            }
                        }
                        callback.onFinished(itemsStatus);
                    }
                    catch (JSONException jsonException) {
                        callback.onFinished(itemsStatus);
                    }
                }
            });
        }
        catch (Exception e1) {
            // Any exception while building the request still delivers the list of entries built so
            // far, with default values.
            callback.onFinished(itemsStatus);
        }
    }

    /**
     * Unlike purchase, this skips the consume step and sends an empty developer payload. The
     * callback is stored in subscribeCallback.
     */
    public static void subscribe(final Activity activity, final String productId, final SubscribeCallback callback) {
        Log.v("GoogleBillingController: subscribe");

        if (isAvailable()) {
            subscribeCallback = callback;
            try {
                Log.v("SUBSCRIBE PRODUCTID: '" + productId + "'");
                Bundle buyIntentBundle = mService.getBuyIntent(3, GarlaviaSdk.packageName, productId, "subs", "");
                PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
                if (pendingIntent != null) {
                    Intent intent = new Intent(activity, GoogleBillingSubscribeActivity.class);
                    intent.putExtra("pendingIntent", pendingIntent);
                    activity.startActivity(intent);
                } else {
                    Log.v("BUY_INTENT is null");
                    callback.onFinished(false, null, null, null);
                }
            } catch (Exception e1) {
                Log.v("subscribe Expcetion");
                e1.printStackTrace();
                callback.onFinished(false, null, null, null);
            }
        }
        else {
            callback.onFinished(false, null, null, null);
        }
    }

    public static void onDestroy(Activity activity) {
        // Cleared before unbinding so that a disconnect during teardown does not rebind.
        autoConnect = false;
        try {
            // Unbinding happens only while the service is connected. isInit is not reset, so a
            // later init does not bind again.
            if (mService != null) {
                GarlaviaSdk.rootActivity.unbindService(mServiceConn);
            }
        } catch (IllegalArgumentException e) {

        }
    }
}
