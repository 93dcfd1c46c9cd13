package com.dorsatix.util;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks the store which products the user owns and records them in the default preferences the app
 * reads (PREMIUM_SP, SUBSCRIBED_SP, HAS_REPORT_SP, FREE_ADS_SP: 1 = owned, 0 = not owned). The
 * no-ads state behind hasFreeAds() starts from the last answer kept, until the store answers. It
 * also asks the store to buy a product.
 */
public class BillingInfo {
    private static final String TAG = "BillingInfo";

    // Productos de la tienda
    public static final String SKU_PREMIUM = "premium";               // Importar clientes y tareas
    public static final String SKU_SIN_PUBLICIDAD = "sin_publicidad"; // Sin publicidad
    private static final String SKU_INFORME = "informe";
    private static final String SKU_SUSCRIPCION = "suscripcion";

    // Estado de "sin publicidad" segun la ultima consulta a la tienda
    private static boolean freeAds = false;

    private String packageName;
    private Activity activity;
    private BillingClient billingClient;

    public BillingInfo(String packageName, Activity activity) {
        this.packageName = packageName;
        this.activity = activity;
        freeAds = PreferenceManager.getDefaultSharedPreferences(activity).getInt("FREE_ADS_SP", 0) == 1;
        billingClient = new BillingClient(activity);
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    consultarCompras(BillingClient.ProductType.INAPP);
                    consultarCompras(BillingClient.ProductType.SUBS);
                } else
                    Log.e(TAG, "Tienda no disponible: " + billingResult.getResponseCode());
            }
        });
    }

    private void consultarCompras(final String productType) {
        billingClient.queryPurchasesAsync(productType, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    Log.e(TAG, "Error consultando compras: " + billingResult.getResponseCode());
                    return;
                }
                // Solo cuentan las compras de esta aplicacion
                List<String> comprados = new ArrayList<>();
                for (Purchase purchase : purchases) {
                    if (packageName.equals(purchase.getPackageName()))
                        comprados.addAll(purchase.getProducts());
                }
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(activity).edit();
                if (productType.equals(BillingClient.ProductType.SUBS)) {
                    editor.putInt("SUBSCRIBED_SP", comprados.contains(SKU_SUSCRIPCION) ? 1 : 0);
                } else {
                    editor.putInt("PREMIUM_SP", comprados.contains(SKU_PREMIUM) ? 1 : 0);
                    editor.putInt("HAS_REPORT_SP", comprados.contains(SKU_INFORME) ? 1 : 0);
                    freeAds = comprados.contains(SKU_SIN_PUBLICIDAD);
                    editor.putInt("FREE_ADS_SP", freeAds ? 1 : 0);
                }
                editor.commit();
            }
        });
    }

    /**
     * Asks the store to buy the product; returns false when the store refuses.
     */
    public boolean comprar(String sku) {
        BillingResult billingResult = billingClient.launchBillingFlow(activity, sku);
        Log.w(TAG, "Compra de " + sku + ": " + billingResult.getResponseCode());
        return billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK;
    }

    public void destroy() {
        billingClient.endConnection();
    }

    public static boolean hasFreeAds() {
        return freeAds;
    }

    /**
     * Shows an ad at the bottom of the activity unless the no-ads product is owned. Returns the ad
     * view, or null when none is shown, so the screen can destroy it.
     */
    public static AdView AdShowOnActivity(Activity activity) {
        if (hasFreeAds())
            return null;
        AdView adView = new AdView(activity);
        activity.addContentView(adView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        return adView;
    }
}
