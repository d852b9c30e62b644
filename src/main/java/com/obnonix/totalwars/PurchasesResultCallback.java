/*
 * Receives a list of owned purchases from a query, or an error message.
 */
package com.obnonix.totalwars;

import com.android.billingclient.api.Purchase;

import java.util.List;

public interface PurchasesResultCallback {
    void onBillingSetupFinished(List<Purchase> list);

    void onError(String msg);
}
