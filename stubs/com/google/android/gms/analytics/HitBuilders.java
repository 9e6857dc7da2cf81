// Plain stand-in for Google Analytics' HitBuilders, written from this project's callers
// (GoogleAnalyticsController), not the real SDK. Each builder collects named fields into a map.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {
    public static class HitBuilder<T extends HitBuilder<T>> {
        private final Map<String, String> map = new HashMap<String, String>();

        HitBuilder(String hitType) {
            // This stub keys the map by plain names such as "hitType", "category" and "session",
            // whereas the real SDK's build() keys it by Measurement Protocol parameters such as
            // "&t", "&ec" and "&sc".
            map.put("hitType", hitType);
        }

        @SuppressWarnings("unchecked")
        T put(String key, Object value) {
            map.put(key, String.valueOf(value));
            return (T) this;
        }

        public Map<String, String> build() {
            return new HashMap<String, String>(map);
        }
    }

    public static class ScreenViewBuilder extends HitBuilder<ScreenViewBuilder> {
        public ScreenViewBuilder() {
            super("screenview");
        }

        public ScreenViewBuilder setNewSession() {
            return put("session", "start");
        }
    }

    public static class EventBuilder extends HitBuilder<EventBuilder> {
        public EventBuilder() {
            super("event");
        }

        public EventBuilder setCategory(String category) {
            return put("category", category);
        }

        public EventBuilder setAction(String action) {
            return put("action", action);
        }

        public EventBuilder setLabel(String label) {
            return put("label", label);
        }

        public EventBuilder setValue(long value) {
            return put("value", value);
        }
    }

    public static class TransactionBuilder extends HitBuilder<TransactionBuilder> {
        public TransactionBuilder() {
            super("transaction");
        }

        public TransactionBuilder setTransactionId(String id) {
            return put("transactionId", id);
        }

        public TransactionBuilder setAffiliation(String affiliation) {
            return put("affiliation", affiliation);
        }

        public TransactionBuilder setRevenue(double revenue) {
            return put("revenue", revenue);
        }

        public TransactionBuilder setTax(double tax) {
            return put("tax", tax);
        }

        public TransactionBuilder setShipping(double shipping) {
            return put("shipping", shipping);
        }

        public TransactionBuilder setCurrencyCode(String code) {
            return put("currency", code);
        }
    }

    public static class ItemBuilder extends HitBuilder<ItemBuilder> {
        public ItemBuilder() {
            super("item");
        }

        public ItemBuilder setTransactionId(String id) {
            return put("transactionId", id);
        }

        public ItemBuilder setName(String name) {
            return put("name", name);
        }

        public ItemBuilder setSku(String sku) {
            return put("sku", sku);
        }

        public ItemBuilder setPrice(double price) {
            return put("price", price);
        }

        public ItemBuilder setQuantity(long quantity) {
            return put("quantity", quantity);
        }

        public ItemBuilder setCurrencyCode(String code) {
            return put("currency", code);
        }
    }
}
