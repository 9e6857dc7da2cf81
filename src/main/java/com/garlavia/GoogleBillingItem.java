package com.garlavia;

/**
 * One product as the billing service describes it (see GoogleBillingController.getItemsDetail).
 * Immutable after construction; the price amount stays the micros string the store sent.
 */
public class GoogleBillingItem {
    private String productId;
    private String type;
    private String price;
    private String priceAmountMicros;
    private String priceCurrencyCode;
    private String title;
    private String description;

    public GoogleBillingItem(String productId, String type, String price, String priceAmountMicros,
                             String priceCurrencyCode, String title, String description) {
        this.productId = productId;
        this.type = type;
        this.price = price;
        this.priceAmountMicros = priceAmountMicros;
        this.priceCurrencyCode = priceCurrencyCode;
        this.title = title;
        this.description = description;
    }

    public String getProductId() {
        return productId;
    }

    /** "inapp" or "subs". */
    public String getType() {
        return type;
    }

    /** Formatted price, e.g. "$0.99". */
    public String getPrice() {
        return price;
    }

    public String getPriceAmountMicros() {
        return priceAmountMicros;
    }

    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }
}
