/*
 * Drives GPIAPUtils against the in-memory billing store under Robolectric and checks the exact
 * sequence of outcomes each flow produces. Each test starts from an empty store, no billing client
 * and a freshly created activity. The three callback fields all append their outcomes as strings
 * to one shared list, so a single assertion can check successes and errors across several calls in
 * order. The buy helper stocks a product, makes the flow paid and runs a purchase, then hands back
 * whatever the purchase callback last stored.
 */
package com.obnonix.totalwars;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GPIAPUtilsTest {

    /**
     * A success adds a fixed word and an error adds its code and message, so "1 Good not found!"
     * means code 1 with that message.
     */
    private final List<String> results = new ArrayList<>();
    private SplashPermissionActivity activity;
    /**
     * Set only by gpCallback.onSucceed and null at the start of each test; a failed buy leaves the
     * value from an earlier buy in the same test.
     */
    private Purchase bought;
    /**
     * Holds the list last handed to purchasesCallback; an error leaves it unchanged.
     */
    private List<Purchase> purchases;

    private final GPCallback gpCallback = new GPCallback() {
        @Override
        public void onSucceed(Purchase purchase) {
            bought = purchase;
            results.add("bought");
        }

        @Override
        public void onError(int code, String msg) {
            results.add(code + " " + msg);
        }
    };

    private final ConsumptionCallback consumptionCallback = new ConsumptionCallback() {
        @Override
        public void onSucceed() {
            results.add("consumed");
        }

        @Override
        public void onError(String msg) {
            results.add(msg);
        }
    };

    private final PurchasesResultCallback purchasesCallback = new PurchasesResultCallback() {
        @Override
        public void onBillingSetupFinished(List<Purchase> list) {
            purchases = list;
        }

        @Override
        public void onError(String msg) {
            // An empty message records "error ", which is what the first query in the
            // queryPurchasesList test expects.
            results.add("error " + msg);
        }
    };

    @Before
    public void launch() {
        // The store and GPIAPUtils.billingClient are static and outlive a test, so both are
        // cleared first; otherwise stocked products, owned purchases or a connected client from an
        // earlier test would leak in.
        BillingClient.reset();
        GPIAPUtils.billingClient = null;
        // setup() runs onCreate, which also makes this activity the one
        // SplashPermissionActivity.getInstance returns.
        activity = Robolectric.buildActivity(SplashPermissionActivity.class).setup().get();
    }

    private Purchase buy(String productId, String type) {
        BillingClient.addProduct(productId, type);
        BillingClient.setBuyerPays(true);
        // The test relies on the whole purchase completing before googlePlay returns, so bought is
        // already set when it is read.
        GPIAPUtils.googlePlay(activity, productId, type, gpCallback, "account-7");
        return bought;
    }

    private List<Purchase> ownedInApp() {
        // Reads through the client GPIAPUtils holds; the store gives a null list when that client
        // is disconnected.
        return GPIAPUtils.billingClient.queryPurchases(BillingClient.SkuType.INAPP).getPurchasesList();
    }

    @Test
    public void buyingAProductAcknowledgesItAndSavesItsJson() throws Exception {
        Purchase purchase = buy("gems_100", BillingClient.SkuType.INAPP);

        assertEquals(Arrays.asList("bought"), results);
        JSONObject json = new JSONObject(purchase.getOriginalJson());
        assertEquals("gems_100", json.getString("productId"));
        assertEquals("account-7", json.getString("obfuscatedAccountId"));
        assertTrue(ownedInApp().get(0).isAcknowledged());
        assertEquals(purchase.getOriginalJson(), SharedPreferencesUtils.getParam(activity, GPIAPUtils.SpKey, ""));
    }

    @Test
    public void buyingFailsForAnUnknownProductAnUnpaidFlowOrAVerifiedOrder() {
        // The first call fails because nothing is stocked, the second because flows stay unpaid
        // until setBuyerPays, which the store reports as code 1 with "User canceled".
        GPIAPUtils.googlePlay(activity, "missing", BillingClient.SkuType.INAPP, gpCallback, "account-7");
        BillingClient.addProduct("gems_100", BillingClient.SkuType.INAPP);
        GPIAPUtils.googlePlay(activity, "gems_100", BillingClient.SkuType.INAPP, gpCallback, "account-7");
        assertEquals(Arrays.asList("1 Good not found!", "1 订单未成功User canceled"), results);
        assertEquals(0, ownedInApp().size());

        // Acknowledging a purchase that googlePlay already acknowledged is expected to give code
        // 18; results holds the two errors and then "bought", so this is the fourth entry.
        GPIAPUtils.handleacknowledgePurchase(buy("gems_100", BillingClient.SkuType.INAPP), gpCallback);
        assertEquals("18 Order verified", results.get(3));
    }

    @Test
    public void consumptionRemovesAnOwnedPurchaseAndRefusesAnUnknownToken() {
        // Consuming removes the token from the store, so the unknown token gets the not-owned
        // message and the owned list ends up empty.
        GPIAPUtils.consumption(buy("gems_100", BillingClient.SkuType.INAPP).getPurchaseToken(), consumptionCallback);
        GPIAPUtils.consumption("unknown", consumptionCallback);

        assertEquals(Arrays.asList("bought", "consumed", "Item not owned"), results);
        assertEquals(0, ownedInApp().size());
    }

    @Test
    public void queryPurchasesListAnswersTheOwnedInAppPurchasesOrAnError() {
        // Before any purchase the test expects onError with an empty message, so purchases stays
        // null.
        GPIAPUtils.queryPurchasesList(purchasesCallback);
        assertEquals(Arrays.asList("error "), results);

        String token = buy("gems_100", BillingClient.SkuType.INAPP).getPurchaseToken();
        GPIAPUtils.queryPurchasesList(purchasesCallback);
        assertEquals(token, purchases.get(0).getPurchaseToken());
        assertEquals(1, purchases.size());
    }

    @Test
    public void queryPurchasesAsyncAnswersTheOwnedSubscriptions() {
        // The in-app purchase is there to show that queryPurchasesAsync leaves it out and answers
        // only the subscription.
        buy("gems_100", BillingClient.SkuType.INAPP);
        String token = buy("vip_month", BillingClient.SkuType.SUBS).getPurchaseToken();

        GPIAPUtils.queryPurchasesAsync(purchasesCallback);
        assertEquals(1, purchases.size());
        assertEquals(token, purchases.get(0).getPurchaseToken());
    }

    @Test
    public void queryProductsAsyncAnswersTheCatalogueProductsOfThatType() {
        BillingClient.addProduct("gems_100", BillingClient.SkuType.INAPP);
        BillingClient.addProduct("vip_month", BillingClient.SkuType.SUBS);
        List<String> skus = new ArrayList<>();
        // "vip_month" is stocked as SUBS and "missing" not at all, so only gems_100 matches the
        // INAPP query.
        GPIAPUtils.queryProductsAsync(new String[]{"gems_100", "vip_month", "missing"}, BillingClient.SkuType.INAPP,
                new ProductsResultCallback() {
                    @Override
                    public void onBillingSetupFinished(List<SkuDetails> list) {
                        for (SkuDetails skuDetails : list) {
                            skus.add(skuDetails.getSku());
                        }
                    }

                    @Override
                    public void onError(String msg) {
                        skus.add("error " + msg);
                    }
                });
        assertEquals(Arrays.asList("gems_100"), skus);
    }

    @Test
    public void onDetaDisconnectsBillingUntilTheNextStartConnection() {
        // The setup callback fires before this returns, adding "setup 0", where 0 is OK, ahead of
        // "bought".
        GPIAPUtils.startConnection(activity, new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                results.add("setup " + billingResult.getResponseCode());
            }

            @Override
            public void onBillingServiceDisconnected() {
                results.add("disconnected");
            }
        });
        String token = buy("gems_100", BillingClient.SkuType.INAPP).getPurchaseToken();

        // While disconnected the store leaves the token owned and answers "Service disconnected",
        // so the consumption after reconnecting, even with a null listener, still succeeds.
        GPIAPUtils.onDeta();
        GPIAPUtils.consumption(token, consumptionCallback);
        GPIAPUtils.startConnection(activity, null);
        GPIAPUtils.consumption(token, consumptionCallback);

        assertEquals(Arrays.asList("setup 0", "bought", "Service disconnected", "consumed"), results);
    }
}
