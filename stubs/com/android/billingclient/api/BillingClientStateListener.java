// Stand-in for com.android.billingclient.api.BillingClientStateListener (Google Play Billing
// Library), which no registry serves here: told when the connection to the store is set up.
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);
}
