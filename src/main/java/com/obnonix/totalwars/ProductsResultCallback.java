/*
 * Receives the product details found by a lookup, or an error message.
 */
package com.obnonix.totalwars;

import com.android.billingclient.api.SkuDetails;

import java.util.List;

public interface ProductsResultCallback {
    void onBillingSetupFinished(List<SkuDetails> list);

    void onError(String msg);
}
