/* Stand-in for the Google Play Billing library (com.android.billingclient): only the members this project calls. */
package com.android.billingclient.api;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Purchase {

    public interface PurchaseState {
        int PURCHASED = 1;
    }

    public static class PurchasesResult {
        private final BillingResult billingResult;
        private final List<Purchase> purchasesList;

        PurchasesResult(BillingResult billingResult, List<Purchase> purchasesList) {
            this.billingResult = billingResult;
            this.purchasesList = purchasesList;
        }

        public BillingResult getBillingResult() {
            return billingResult;
        }

        public List<Purchase> getPurchasesList() {
            return purchasesList;
        }
    }

    final String type;
    private final String purchaseToken;
    private final String originalJson;
    boolean acknowledged;

    Purchase(SkuDetails skuDetails, String purchaseToken, String obfuscatedAccountId) {
        this.type = skuDetails.getType();
        this.purchaseToken = purchaseToken;
        Map<String, Object> fields = new LinkedHashMap<>();
        fields.put("productId", skuDetails.getSku());
        fields.put("type", type);
        fields.put("purchaseToken", purchaseToken);
        fields.put("purchaseTime", System.currentTimeMillis());
        fields.put("purchaseState", PurchaseState.PURCHASED);
        fields.put("obfuscatedAccountId", obfuscatedAccountId);
        fields.put("acknowledged", false);
        this.originalJson = new JSONObject(fields).toString();
    }

    /**
     * Always PURCHASED here; the library reads it from the purchase JSON, which can give PENDING.
     */
    public int getPurchaseState() {
        return PurchaseState.PURCHASED;
    }

    /**
     * Reads a flag that acknowledgePurchase sets while the JSON keeps false; the library reads
     * this from its JSON.
     */
    public boolean isAcknowledged() {
        return acknowledged;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public String getOriginalJson() {
        return originalJson;
    }
}
