/*
 * Receives the result of a purchase: the purchase on success, or a code and message on failure.
 */
package com.obnonix.totalwars;

import com.android.billingclient.api.Purchase;

public interface GPCallback {
    void onSucceed(Purchase purchase);

    void onError(int code, String msg);
}
