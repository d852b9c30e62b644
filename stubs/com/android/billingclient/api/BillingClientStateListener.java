/* Stand-in for the Google Play Billing library (com.android.billingclient): only the members this project calls. */
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
