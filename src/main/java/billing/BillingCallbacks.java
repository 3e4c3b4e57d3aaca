package billing;

import com.android.billingclient.api.ProductDetails;

import java.util.Map;

import callbacks.ResultCallback;

/**
 * Implemented by the host activity: prices for the premium dialog and the purchase flow.
 */
public interface BillingCallbacks {
    void queryProductDetails(ResultCallback<Map<String, ProductDetails>> callback);

    void purchaseProduct(String productId);
}
