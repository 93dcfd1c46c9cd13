// Stand-in for the Google Play Billing Library client (com.android.billingclient.api.BillingClient),
// which no registry serves here. There is no store behind it: the user owns nothing and every
// purchase is refused (BILLING_UNAVAILABLE).
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BillingClient {

    public static final class BillingResponseCode {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int BILLING_UNAVAILABLE = 3;

        private BillingResponseCode() {
        }
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";

        private ProductType() {
        }
    }

    // Products the user owns in the store, by product type: none, since no purchase goes through.
    private static final Map<String, List<String>> owned = new HashMap<>();

    private final String packageName;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean ready = false;

    public BillingClient(Context context) {
        packageName = context.getPackageName();
    }

    private static synchronized List<String> owned(String productType) {
        List<String> ids = owned.get(productType);
        return ids == null ? new ArrayList<String>() : new ArrayList<>(ids);
    }

    /**
     * Unlike the library, setup always succeeds here, with no store involved, and OK arrives only
     * once the main looper runs the posted task.
     */
    public void startConnection(final BillingClientStateListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                ready = true;
                listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
            }
        });
    }

    public void endConnection() {
        ready = false;
    }

    public void queryPurchasesAsync(final String productType, final PurchasesResponseListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                List<Purchase> purchases = new ArrayList<>();
                if (!ready) {
                    listener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED), purchases);
                    return;
                }
                for (String id : owned(productType)) purchases.add(new Purchase(packageName, id));
                listener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK), purchases);
            }
        });
    }

    /**
     * Unlike the library's BillingFlowParams, this takes a bare product id, and no purchase screen
     * ever opens.
     */
    public BillingResult launchBillingFlow(Activity activity, String productId) {
        if (!ready) return new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED);
        return new BillingResult(BillingResponseCode.BILLING_UNAVAILABLE);
    }
}
