// Stand-in for com.android.billingclient.api.Purchase (Google Play Billing Library), which no
// registry serves here: one owned product of an app.
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

public class Purchase {
    private final String packageName;
    private final String productId;

    Purchase(String packageName, String productId) {
        this.packageName = packageName;
        this.productId = productId;
    }

    public String getPackageName() {
        return packageName;
    }

    public List<String> getProducts() {
        return Collections.singletonList(productId);
    }
}
