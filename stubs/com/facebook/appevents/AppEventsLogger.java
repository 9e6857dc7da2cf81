// Plain stand-in for the Facebook SDK (AppEventsLogger), written from this project's callers, not the real SDK.
package com.facebook.appevents;

import android.content.Context;
import android.util.Log;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Currency;
import java.util.List;

/**
 * Records every app event (app activations and purchases, e.g. "purchase 1.99 HKD") in events,
 * in order, and logs it.
 */
public class AppEventsLogger {
    public static final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    private AppEventsLogger() {
    }

    private static void record(String event) {
        events.add(event);
        Log.v("FacebookStandIn", "app event: " + event);
    }

    public static void activateApp(Context context, String applicationId) {
        record("activateApp " + applicationId);
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logPurchase(BigDecimal purchaseAmount, Currency currency) {
        record("purchase " + purchaseAmount.toPlainString() + " " + currency.getCurrencyCode());
    }
}
