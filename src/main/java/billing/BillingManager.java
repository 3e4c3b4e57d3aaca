/*
 * Wraps one Play Billing client for three subscription products. Every store call goes through
 * connect, which runs the work at once when the client is ready and otherwise after a successful
 * setup. Product details are cached in a map that each query adds to, and launchPurchaseFlow reads
 * that cache, querying first when its product is missing. The client calls onPurchasesUpdated,
 * which hands each completed purchase to the listener stored by the latest purchase flow.
 */
package billing;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import callbacks.ResultCallback;

/**
 * Play Billing for the premium subscriptions: product prices and the purchase flow.
 */
public class BillingManager implements PurchasesUpdatedListener {
    private static final String TAG = "BillingManager";
    private static final String[] PRODUCT_IDS = {"premium_weekly", "premium_monthly", "premium_half_yearly"};

    private final Activity activity;
    private final BillingClient billingClient;
    /**
     * Grows with every query answer and is never cleared; this same map object is what query
     * callbacks receive.
     */
    private final Map<String, ProductDetails> productDetailsMap = new HashMap<>();
    /**
     * Only the listener from the latest launchPurchaseFlow call is kept, so an earlier caller
     * stops hearing purchases.
     */
    private Consumer<Purchase> purchaseListener;

    public BillingManager(Activity activity) {
        this.activity = activity;
        billingClient = BillingClient.newBuilder(activity)
                .setListener(this)
                .enablePendingPurchases()
                .build();
    }

    /**
     * Runs onConnected on the calling thread when the client is ready; otherwise it starts a
     * connection and runs it from the setup callback only when the result code is OK, so on any
     * other code the action is never run.
     */
    private void connect(Runnable onConnected) {
        if (billingClient.isReady()) {
            onConnected.run();
            return;
        }
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                Log.d(TAG, "onBillingSetupFinished: " + billingResult.getResponseCode());
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    onConnected.run();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                Log.d(TAG, "onBillingServiceDisconnected");
            }
        });
    }

    /**
     * The map is keyed by product id and holds the products the store answered for.
     */
    public void queryProductDetails(ResultCallback<Map<String, ProductDetails>> callback) {
        connect(() -> {
            List<QueryProductDetailsParams.Product> products = new ArrayList<>();
            for (String productId : PRODUCT_IDS) {
                products.add(QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(productId)
                        .setProductType(BillingClient.ProductType.SUBS)
                        .build());
            }
            QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                    .setProductList(products)
                    .build();
            // Answers are merged into the cache by product id, so a product from an earlier answer
            // stays even when a later answer omits it; the callback is posted to the UI thread.
            billingClient.queryProductDetailsAsync(params, (billingResult, productDetailsList) -> {
                for (ProductDetails details : productDetailsList) {
                    productDetailsMap.put(details.getProductId(), details);
                }
                activity.runOnUiThread(() -> callback.onResult(productDetailsMap));
            });
        });
    }

    /**
     * The listener hears only a completed purchase; a cancelled or failed flow is logged.
     */
    public void launchPurchaseFlow(String productId, Consumer<Purchase> listener) {
        purchaseListener = listener;
        ProductDetails details = productDetailsMap.get(productId);
        if (details == null) {
            // Missing details trigger a query, and the flow is retried only when the answer holds
            // the product, so the retry finds it cached and cannot loop; an id the store does not
            // answer for ends here with no flow.
            queryProductDetails(map -> {
                if (map.containsKey(productId)) launchPurchaseFlow(productId, listener);
            });
            return;
        }
        connect(() -> {
            BillingFlowParams.ProductDetailsParams productParams = BillingFlowParams.ProductDetailsParams.newBuilder()
                    .setProductDetails(details)
                    .setOfferToken(details.getSubscriptionOfferDetails().get(0).getOfferToken())
                    .build();
            BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                    .setProductDetailsParamsList(Collections.singletonList(productParams))
                    .build();
            BillingResult result = billingClient.launchBillingFlow(activity, flowParams);
            Log.d(TAG, "launchBillingFlow: " + result.getResponseCode());
        });
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        Log.d(TAG, "onPurchasesUpdated: " + billingResult.getResponseCode());
        // A non-OK code, such as a cancelled flow, or a null list ends here after the log line.
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK || purchases == null) {
            return;
        }
        for (Purchase purchase : purchases) {
            // Pending and other non-purchased states are skipped, as is any purchase that arrives
            // while no flow has set a listener.
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && purchaseListener != null) {
                purchaseListener.accept(purchase);
            }
        }
    }

    /**
     * The price of the product's first offer, as the store formats it.
     */
    public static String formatPrice(ProductDetails details) {
        // Reads only the first pricing phase of the first offer; later phases and other offers are
        // not shown.
        return details.getSubscriptionOfferDetails().get(0)
                .getPricingPhases().getPricingPhaseList().get(0).getFormattedPrice();
    }
}
