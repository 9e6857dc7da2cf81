package com.garlavia;

/**
 * Subscription state of one product id. Starts as given (inactive, 0 seconds) and is filled in
 * from the server's "purchase_subscription_status" answer.
 */
public class GoogleBillingSubscriptionItemStatus {
    private String productId;
    private boolean active;
    private int secondsToExpiration;

    public GoogleBillingSubscriptionItemStatus(String productId, boolean active, int secondsToExpiration) {
        this.productId = productId;
        this.active = active;
        this.secondsToExpiration = secondsToExpiration;
    }

    public String getProductId() {
        return productId;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public int getSecondsToExpiration() {
        return secondsToExpiration;
    }

    public void setSecondsToExpiration(int secondsToExpiration) {
        this.secondsToExpiration = secondsToExpiration;
    }
}
