/*
 * Static wrapper around a single Google Analytics tracker. init creates and configures the
 * tracker, tags it with the device id, and sends a screen view that starts a new session. The send
 * and lifecycle methods do nothing until init has run. Transactions and items are always reported
 * in HKD.
 */
package com.garlavia;

import android.app.Activity;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class GoogleAnalyticsController {
    /**
     * Set at the start of init and never cleared. It gates every other method.
     */
    private static boolean isInit =  false;
    /**
     * Created once in init and shared by all send methods.
     */
    private static Tracker tracker = null;

    public static boolean init(Activity activity, String trackingId) {
        boolean isFirstTime = false;

        if(!isInit) {
            isFirstTime = true;
            isInit = true;

            // Hits are dispatched every 5 seconds.
            GoogleAnalytics.getInstance(activity).setLocalDispatchPeriod(5);
            GoogleAnalytics.getInstance(activity).enableAutoActivityReports(activity.getApplication());

            tracker = GoogleAnalytics.getInstance(activity).newTracker(trackingId);
            tracker.enableAdvertisingIdCollection(true);
            tracker.enableAutoActivityTracking(true);
            tracker.enableExceptionReporting(true);

            // "&uid" is the Analytics user-id parameter. Setting it to the device id ties all hits
            // from this tracker to the device.
            tracker.set("&uid", GarlaviaSdk.getDeviceId(activity));

            tracker.setScreenName(activity.getPackageName());
            // setNewSession makes this first screen view open a fresh session.
            tracker.send(new HitBuilders.ScreenViewBuilder().setNewSession().build());

            Log.v("GOOGLE ANALYTICS V6 INIT: " + trackingId);
        }


        return isFirstTime;
    }

    /**
     * Revenue is the full total price, with tax and shipping fixed at zero.
     */
    static void sendTransactionRecord(Activity activity, String transactionId, String affiliation, Double totalPrice) {
        if(isInit) {
            tracker.send(new HitBuilders.TransactionBuilder()
                    .setTransactionId(transactionId)
                    .setAffiliation(affiliation)
                    .setRevenue(totalPrice)
                    .setTax(0)
                    .setShipping(0)
                    .setCurrencyCode("HKD")
                    .build());
        }
    }

    /**
     * Each item is recorded with quantity 1. It is linked to its transaction through the shared
     * transactionId.
     */
    static void sendGoogleItemRecord(Activity activity, String transactionId, String name, String sku, Double price) {
        if(isInit) {
            tracker.send(new HitBuilders.ItemBuilder()
                    .setTransactionId(transactionId)
                    .setName(name)
                    .setSku(sku)
                    .setPrice(price)
                    .setQuantity(1)
                    .setCurrencyCode("HKD")
                    .build());
        }
    }

    static void sendEvent(Activity activity, String category, String action, String label, Long value) {
        if(isInit) {
            // Build and send an Event.
            HitBuilders.EventBuilder eventBuilder = new HitBuilders.EventBuilder();

            eventBuilder.setCategory(category);
            eventBuilder.setAction(action);
            // Label and value are optional; a null leaves that field unset on the event.
            if (label != null) {
                eventBuilder.setLabel(label);
            }
            if (value != null) {
                eventBuilder.setValue(value);
            }

            tracker.send(eventBuilder.build());
        }
    }

    /**
     * Activity start and stop are reported manually, and only after init.
     */
    static void onStop(Activity activity) {
        if(isInit) {
            GoogleAnalytics.getInstance(activity).reportActivityStop(activity);
        }
    }

    static void onStart(Activity activity) {
        if(isInit) {
            GoogleAnalytics.getInstance(activity).reportActivityStart(activity);
        }
    }
}
