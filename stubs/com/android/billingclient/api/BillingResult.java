// Stand-in for com.android.billingclient.api.BillingResult (Google Play Billing Library), which no
// registry serves here: the response code of a store call.
package com.android.billingclient.api;

public class BillingResult {
    private final int responseCode;

    BillingResult(int responseCode) {
        this.responseCode = responseCode;
    }

    public int getResponseCode() {
        return responseCode;
    }
}
