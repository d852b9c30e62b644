/* Stand-in for the Google Play Billing library (com.android.billingclient): only the members this project calls. */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * A client of one small in-memory store: its catalogue is empty and every billing flow is unpaid
 * until a test's own call adds a product or says that the buyer pays.
 */
public class BillingClient {

    public interface BillingResponseCode {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_NOT_OWNED = 8;
    }

    public interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    private static final Map<String, SkuDetails> catalogue = new LinkedHashMap<>();
    private static final Map<String, Purchase> owned = new LinkedHashMap<>();
    private static boolean buyerPays;

    /** A test's own call: the store sells this product, of type "inapp" or "subs". */
    public static void addProduct(String sku, String type) {
        catalogue.put(sku, new SkuDetails(sku, type));
    }

    /** A test's own call: whether the billing flows that follow are paid. */
    public static void setBuyerPays(boolean pays) {
        buyerPays = pays;
    }

    /** A test's own call: an empty catalogue, nothing owned, unpaid flows. */
    public static void reset() {
        catalogue.clear();
        owned.clear();
        buyerPays = false;
    }

    private final PurchasesUpdatedListener listener;
    private boolean connected;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /**
     * The context is ignored here.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /**
     * Calls back before returning and never reports a disconnect, unlike the library, which
     * connects asynchronously.
     */
    public void startConnection(BillingClientStateListener stateListener) {
        connected = true;
        stateListener.onBillingSetupFinished(result(BillingResponseCode.OK, ""));
    }

    public void endConnection() {
        connected = false;
    }

    /**
     * Answers before returning, unlike the library, which calls back later.
     */
    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        List<SkuDetails> found = new ArrayList<>();
        for (String sku : params.skus) {
            SkuDetails skuDetails = catalogue.get(sku);
            if (skuDetails != null && skuDetails.getType().equals(params.type)) {
                found.add(skuDetails);
            }
        }
        responseListener.onSkuDetailsResponse(result(BillingResponseCode.OK, ""), connected ? found : null);
    }

    /**
     * The purchase reaches the listener before this returns and the activity is ignored, whereas
     * the library opens a purchase screen and delivers the update later.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        BillingResult billingResult = buyerPays
                ? result(BillingResponseCode.OK, "")
                : result(BillingResponseCode.USER_CANCELED, "User canceled");
        List<Purchase> purchases = null;
        if (billingResult.getResponseCode() == BillingResponseCode.OK) {
            Purchase purchase = new Purchase(params.skuDetails, UUID.randomUUID().toString(), params.obfuscatedAccountId);
            owned.put(purchase.getPurchaseToken(), purchase);
            purchases = Collections.singletonList(purchase);
        }
        listener.onPurchasesUpdated(billingResult, purchases);
        return billingResult;
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        Purchase purchase = connected ? owned.get(params.purchaseToken) : null;
        if (purchase != null) {
            purchase.acknowledged = true;
        }
        responseListener.onAcknowledgePurchaseResponse(ownedResult(purchase));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        Purchase purchase = connected ? owned.remove(params.purchaseToken) : null;
        responseListener.onConsumeResponse(ownedResult(purchase), params.purchaseToken);
    }

    public Purchase.PurchasesResult queryPurchases(String type) {
        return new Purchase.PurchasesResult(result(BillingResponseCode.OK, ""), ownedOf(type));
    }

    public void queryPurchasesAsync(String type, PurchasesResponseListener responseListener) {
        responseListener.onQueryPurchasesResponse(result(BillingResponseCode.OK, ""), ownedOf(type));
    }

    private List<Purchase> ownedOf(String type) {
        if (!connected) {
            return null;
        }
        List<Purchase> purchases = new ArrayList<>();
        for (Purchase purchase : owned.values()) {
            if (purchase.type.equals(type)) {
                purchases.add(purchase);
            }
        }
        return purchases;
    }

    private BillingResult ownedResult(Purchase purchase) {
        return purchase != null
                ? result(BillingResponseCode.OK, "")
                : result(BillingResponseCode.ITEM_NOT_OWNED, "Item not owned");
    }

    private BillingResult result(int responseCode, String debugMessage) {
        return connected
                ? new BillingResult(responseCode, debugMessage)
                : new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "Service disconnected");
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Does nothing here, while the library's build() throws unless pending purchases were
         * enabled.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
