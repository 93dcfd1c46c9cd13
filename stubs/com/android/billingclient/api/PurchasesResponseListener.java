// Stand-in for com.android.billingclient.api.PurchasesResponseListener (Google Play Billing
// Library), which no registry serves here: receives the products the user owns.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesResponseListener {
    void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases);
}
