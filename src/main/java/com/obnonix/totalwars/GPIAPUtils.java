/*
 * Wraps the Play Billing client in one lazily built static instance that every method shares.
 * googlePlay saves the caller's callback and product type in static fields, connects, looks up the
 * product and launches the billing flow. The user's result then comes back through the purchases
 * listener attached when the client was built. That listener acknowledges purchased orders and
 * saves their JSON under SpKey. The consume and query methods reach the same client through
 * SplashPermissionActivity.getInstance() and report through their own callback interfaces.
 */
package com.obnonix.totalwars;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GPIAPUtils {

    /**
     * Callback of the latest googlePlay call, read only when a purchase update arrives. A second
     * call before the first finishes makes the second caller receive both results. While it is
     * null, updates are dropped.
     */
    public static GPCallback gPCallback;

    /**
     * Built on the first getBillingClient call and never reassigned afterwards, even after onDeta
     * ends its connection.
     */
    public static BillingClient billingClient;

    /**
     * Product type that queryShopp uses for the lookup; googlePlay sets it before connecting.
     */
    public static String type = "";

    /**
     * Preference key under which the update listener saves a purchase's JSON; each save replaces
     * the previous one.
     */
    public static String SpKey = "play_json";
    private static final int SHOPP = 0;
    /**
     * Code reported when a purchase update is not OK or when the product lookup returns nothing.
     */
    private static final int ORDERERROR = 1;

    /**
     * Only the first call's activity counts, because the listener keeps it for writing
     * preferences; later calls ignore their argument and return the cached client.
     */
    public static BillingClient getBillingClient(Activity activity) {
        if (billingClient == null) {
            billingClient = BillingClient.newBuilder(activity)
                    .setListener(new PurchasesUpdatedListener() {
                        @Override
                        public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
                            // Both an OK code and a non-null list are needed; any other code, for
                            // example a user cancel, goes to the else branch as ORDERERROR with
                            // the debug message appended.
                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                                    && purchases != null) {
                                for (Purchase purchase : purchases) {
                                    // Returning here skips every remaining purchase in the list,
                                    // not only the current one.
                                    if (gPCallback == null) {
                                        return;
                                    }
                                    // When the play_verify flag is false, the purchase is neither
                                    // acknowledged nor saved, and the caller gets no callback at
                                    // all.
                                    if (getPlayVerify()) {
                                        handleacknowledgePurchase(purchase, gPCallback);
                                        // Runs right after the acknowledge request is sent, not
                                        // after it succeeds, so the JSON is stored even if
                                        // acknowledgement later fails.
                                        SharedPreferencesUtils.setParam(activity, SpKey, purchase.getOriginalJson());
                                    }
                                }
                            } else {
                                if (gPCallback == null) {
                                    return;
                                }
                                gPCallback.onError(ORDERERROR, "订单未成功" + billingResult.getDebugMessage());
                            }
                        }
                    }).enablePendingPurchases().build();
        }
        return billingClient;
    }

    /**
     * Sends its result to the callback asynchronously. A connection or lookup failure goes to
     * onError here; otherwise the result comes from the purchases listener once the user leaves
     * the billing flow. accountId is attached to the flow params as the account identifier.
     */
    public static void googlePlay(
            Activity activity,
            String shopid,
            String type,
            GPCallback gPCallback,
            String accountId
    ) {
        GPIAPUtils.gPCallback = gPCallback;
        GPIAPUtils.type = type;
        getBillingClient(activity).startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // Passes the shared field rather than the parameter; they match unless another
                    // googlePlay call ran before setup finished.
                    queryShopp(shopid, GPIAPUtils.gPCallback, activity, accountId);
                } else {
                    GPIAPUtils.gPCallback.onError(billingResult.getResponseCode(), billingResult.getDebugMessage());
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // A disconnect is reported with code 17, and this path makes no reconnect attempt.
                GPIAPUtils.gPCallback.onError(17, "onBillingServiceDisconnected");
            }
        });
    }

    /**
     * When given null, connects with a listener that ignores both events; the query methods use
     * this to reconnect after a disconnect.
     */
    public static void startConnection(Activity activity, BillingClientStateListener billingClientStateListener) {
        getBillingClient(activity)
                .startConnection(
                        billingClientStateListener == null ? new BillingClientStateListener() {
                            @Override
                            public void onBillingSetupFinished(BillingResult billingResult) {
                            }

                            @Override
                            public void onBillingServiceDisconnected() {
                            }
                        } : billingClientStateListener
                );

    }

    /**
     * Needs billingClient to be built already, so it is only reached after getBillingClient. It
     * queries the single id with the stored type and launches one billing flow for each returned
     * entry.
     */
    private static void queryShopp(
            String shopid,
            GPCallback gPCallback,
            Activity activity,
            String accountId
    ) {
        List<String> skuids = new ArrayList<>();
        skuids.add(shopid);
        SkuDetailsParams.Builder builder = SkuDetailsParams.newBuilder();
        builder.setSkusList(skuids).setType(type);
        billingClient.querySkuDetailsAsync(builder.build(), new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list) {
                // A null or empty list is reported as not found whatever the billingResult code
                // was.
                if (list == null || list.size() == 0) {
                    gPCallback.onError(ORDERERROR, "Good not found!" + billingResult.getDebugMessage());
                } else {
                    for (int i = 0; i < list.size(); i++) {
                        SkuDetails skuDetails = list.get(i);
                        BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                                .setSkuDetails(skuDetails)
                                .setObfuscatedAccountId(accountId)
                                .build();
                        billingClient.launchBillingFlow(activity, flowParams);
                    }
                }
            }
        });
    }

    /**
     * Consumes the purchase by token so the item can be bought again. It starts no connection, so
     * it relies on one already being open.
     */
    public static void consumption(String purchaseToken, ConsumptionCallback consumptionCallback) {
        ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchaseToken).build();
        ConsumeResponseListener listener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String s) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    consumptionCallback.onSucceed();
                } else {
                    consumptionCallback.onError(billingResult.getDebugMessage());
                }
            }
        };
        getBillingClient(SplashPermissionActivity.getInstance())
                .consumeAsync(consumeParams, listener);
    }

    /**
     * Ends the shared connection, but the field keeps the ended client, so getBillingClient will
     * return it rather than build a new one.
     */
    public static void onDeta() {
        getBillingClient(SplashPermissionActivity.getInstance()).endConnection();
    }

    /**
     * Consumes a purchased, unacknowledged order and reports through the shared gPCallback.
     * Pending or already acknowledged orders produce no callback.
     */
    private static void handlePurchase(Purchase purchase) {
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            // Consume the purchase if it hasn't already been acknowledged.
            if (!purchase.isAcknowledged()) {
                ConsumeParams consumeParams =
                        ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();

                getBillingClient(SplashPermissionActivity.getInstance())
                        .consumeAsync(consumeParams, new ConsumeResponseListener() {
                            @Override
                            public void onConsumeResponse(BillingResult billingResult, String s) {
                                // 0 is BillingResponseCode.OK.
                                if (billingResult.getResponseCode() == 0) {
                                    gPCallback.onSucceed(purchase);
                                } else {
                                    gPCallback.onError(billingResult.getResponseCode(), billingResult.getDebugMessage());
                                }
                            }
                        });
            }

        }
    }

    /**
     * Reports through the callback it is given, not the shared field. A purchased order that is
     * already acknowledged is reported as error 18 with "Order verified". A pending order calls
     * neither method.
     */
    public static void handleacknowledgePurchase(Purchase purchase, GPCallback gPCallback) {
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            // Acknowledge the purchase if it hasn't already been acknowledged.
            if (!purchase.isAcknowledged()) {

                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();
                getBillingClient(SplashPermissionActivity.getInstance())
                        .acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
                            @Override
                            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                                // 0 is BillingResponseCode.OK, so only a successful
                                // acknowledgement reaches onSucceed.
                                if (billingResult.getResponseCode() == 0) {
                                    gPCallback.onSucceed(purchase);
                                } else {
                                    gPCallback.onError(billingResult.getResponseCode(), billingResult.getDebugMessage());
                                }
                            }
                        });
            } else {
                gPCallback.onError(18,"Order verified");
            }
        }
    }

    /**
     * Connects first, then queries owned in-app purchases with the synchronous call. A non-empty
     * list goes to onBillingSetupFinished and an empty one to onError with the debug message. A
     * failed setup goes to onError with the numeric code as text, for example "3".
     */
    public static void queryPurchasesList(PurchasesResultCallback purchasesResultCallback) {
        getBillingClient(SplashPermissionActivity.getInstance()).startConnection(
                new BillingClientStateListener() {
                    @Override
                    public void onBillingSetupFinished(BillingResult billingResult) {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            Purchase.PurchasesResult query =
                                    getBillingClient(SplashPermissionActivity.getInstance()).queryPurchases(BillingClient.SkuType.INAPP);
                            if (query != null
                                    && query.getPurchasesList() != null
                                    && query.getPurchasesList().size() != 0) {
                                purchasesResultCallback.onBillingSetupFinished(query.getPurchasesList());
                            } else {
                                purchasesResultCallback.onError(query.getBillingResult().getDebugMessage());
                            }
                        } else {
                            purchasesResultCallback.onError("" + billingResult.getResponseCode());
                        }
                    }

                    @Override
                    public void onBillingServiceDisconnected() {
                        // Reconnects with the no-op listener after reporting, so the caller's
                        // callback gets exactly one result for this request.
                        purchasesResultCallback.onError("onBillingServiceDisconnected");
                        startConnection(SplashPermissionActivity.getInstance(), null);
                    }
                });
    }

    /**
     * Queries subscriptions (SUBS), not in-app items. Whatever the inner result code, the list is
     * passed on as received, including null or empty, so the caller must check it.
     */
    public static void queryPurchasesAsync(PurchasesResultCallback purchasesResultCallback) {
        getBillingClient(SplashPermissionActivity.getInstance()).startConnection(
                new BillingClientStateListener() {
                    @Override
                    public void onBillingSetupFinished(BillingResult billingResult) {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            getBillingClient(SplashPermissionActivity.getInstance())
                                    .queryPurchasesAsync(BillingClient.SkuType.SUBS, new PurchasesResponseListener() {
                                        @Override
                                        public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                                            if (list == null) {
                                                Log.e("TWS", "subs null");
                                            } else {
                                                Log.e("TWS", "" + list.size());
                                            }
                                            // Runs for every inner result, so an empty or null
                                            // list here may mean either no subscriptions or a
                                            // failed query.
                                            purchasesResultCallback.onBillingSetupFinished(list);
                                        }
                                    });

                        } else {
                            Log.e("TWS", "" + billingResult.getResponseCode());
                            Log.e("TWS", "" + billingResult.getDebugMessage());
                            purchasesResultCallback.onError("" + billingResult.getResponseCode());
                        }
                    }

                    @Override
                    public void onBillingServiceDisconnected() {
                        purchasesResultCallback.onError("onBillingServiceDisconnected");
                        startConnection(SplashPermissionActivity.getInstance(), null);
                    }
                });
    }

    /**
     * Looks up details for every id in pids with the given productType, following the same
     * connect, log and report pattern as queryPurchasesAsync. The list is passed on even when it
     * is null.
     */
    public static void queryProductsAsync(
            final String[] pids,
            final String productType,
            ProductsResultCallback productsResultCallback) {
        getBillingClient(SplashPermissionActivity.getInstance()).startConnection(
                new BillingClientStateListener() {

                    @Override
                    public void onBillingSetupFinished(BillingResult billingResult) {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            //strings to sku info
                            SkuDetailsParams skuDetailsParams = SkuDetailsParams.newBuilder()
                                    .setSkusList(Arrays.asList(pids)).setType(productType).build();
                            getBillingClient(SplashPermissionActivity.getInstance())
                                    .querySkuDetailsAsync(
                                            skuDetailsParams,
                                            new SkuDetailsResponseListener() {
                                                @Override
                                                public void onSkuDetailsResponse(BillingResult result, List<SkuDetails> list) {
                                                    if (list == null) {
                                                        Log.e("TWS", productType.toString() + " is null");
                                                    } else {
                                                        Log.e("TWS", "" + list.size());
                                                    }
                                                    // The inner result code is not passed along, so the
                                                    // caller only sees the list, which may be null or
                                                    // shorter than pids.
                                                    productsResultCallback.onBillingSetupFinished(list);
                                                }
                                            });
                        } else {
                            Log.e("TWS", "" + billingResult.getResponseCode());
                            Log.e("TWS", "" + billingResult.getDebugMessage());
                            productsResultCallback.onError("" + billingResult.getResponseCode());
                        }
                    }

                    @Override
                    public void onBillingServiceDisconnected() {
                        productsResultCallback.onError("onBillingServiceDisconnected");
                        // Reconnects with the no-op listener after the error; no callback fires
                        // for that reconnection.
                        startConnection(SplashPermissionActivity.getInstance(), null);
                    }
                });
    }

    /**
     * Reads the boolean manifest meta-data "play_verify". A missing key makes Bundle.getBoolean
     * return false, so purchases are skipped. A missing package makes the method return true.
     */
    private static boolean getPlayVerify() {
        PackageManager pm = SplashPermissionActivity.getInstance().getPackageManager();
        ApplicationInfo applicationInfo = null;
        try {
            applicationInfo = pm.getApplicationInfo(
                    SplashPermissionActivity.getInstance().getPackageName(),
                    PackageManager.GET_META_DATA);
            Bundle metaData = applicationInfo.metaData;
            return metaData.getBoolean("play_verify");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return true;
        }
    }
}
