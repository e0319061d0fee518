/*
 * Stand-in for the OpenIAB billing library, which no registry here serves, and for the store
 * behind it. Setup succeeds. The store lists only the products that a test lists, and holds no
 * purchases. It answers unpaid: a purchase finishes with a failure once launchPurchaseFlow has
 * returned, as the store's own screen would; only a test's own call makes it pay. Results reach the
 * listeners on the main thread.
 */
package org.onepf.oms;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.onepf.oms.appstore.googleUtils.IabHelper;
import org.onepf.oms.appstore.googleUtils.IabResult;
import org.onepf.oms.appstore.googleUtils.Inventory;
import org.onepf.oms.appstore.googleUtils.Purchase;
import org.onepf.oms.appstore.googleUtils.SkuDetails;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OpenIabHelper {
    private static final String TAG = "OpenIabHelper";
    private static final int RESULT_OK = 0;
    private static final int RESULT_USER_CANCELED = 1;
    private static final Map<String, SkuDetails> listedProducts = new HashMap<String, SkuDetails>();
    private static boolean paying;

    /** For tests only: the store lists this product. */
    public static void listProductForTests(String sku, String title, String price) {
        listedProducts.put(sku, new SkuDetails(sku, title, price));
    }

    /** For tests only: purchases are paid from now on. */
    public static void setPayingForTests(boolean pay) {
        paying = pay;
    }

    private final Handler mainThread = new Handler(Looper.getMainLooper());

    /**
     * Context and options are dropped. OpenIAB uses them to choose a store and to verify purchases
     * with the given keys.
     */
    public OpenIabHelper(Context context, Options options) {
    }

    public void startSetup(final IabHelper.OnIabSetupFinishedListener listener) {
        mainThread.post(new Runnable() {
            @Override
            public void run() {
                listener.onIabSetupFinished(new IabResult(RESULT_OK, "Setup successful."));
            }
        });
    }

    public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus,
                                    final IabHelper.QueryInventoryFinishedListener listener) {
        final Map<String, SkuDetails> details = new HashMap<String, SkuDetails>();
        if (querySkuDetails && moreSkus != null) {
            for (String sku : moreSkus) {
                if (listedProducts.containsKey(sku)) {
                    details.put(sku, listedProducts.get(sku));
                }
            }
        }
        mainThread.post(new Runnable() {
            @Override
            public void run() {
                listener.onQueryInventoryFinished(new IabResult(RESULT_OK, "Inventory refresh successful."), new Inventory(details));
            }
        });
    }

    public void consumeAsync(final List<Purchase> purchases, final IabHelper.OnConsumeMultiFinishedListener listener) {
        final List<IabResult> results = new ArrayList<IabResult>();
        for (Purchase purchase : purchases) {
            // Only logs, while OpenIAB's consume asks the store to consume the purchase and can
            // fail for each purchase.
            consume(purchase);
            results.add(new IabResult(RESULT_OK, "Successful consume of sku " + purchase.getSku()));
        }
        mainThread.post(new Runnable() {
            @Override
            public void run() {
                listener.onConsumeMultiFinished(purchases, results);
            }
        });
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
                                   final IabHelper.OnIabPurchaseFinishedListener listener, String extraData) {
        Log.d(TAG, "Purchase of " + sku + (paying ? ": paid" : ": not paid"));
        final IabResult result = paying ? new IabResult(RESULT_OK, "Success")
                : new IabResult(RESULT_USER_CANCELED, "User canceled.");
        final Purchase purchase = paying
                ? new Purchase(sku, "{\"productId\":\"" + sku + "\",\"developerPayload\":\"" + extraData + "\"}", "")
                : null;
        mainThread.post(new Runnable() {
            @Override
            public void run() {
                listener.onIabPurchaseFinished(result, purchase);
            }
        });
    }

    /** No store screen is started for result here, so no result is ours to handle. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void consume(Purchase purchase) {
        Log.d(TAG, "Consumed " + purchase.getSku());
    }

    public static class Options {
        public static class Builder {
            /**
             * Ignored, so no verify mode or store key reaches setup, unlike OpenIAB.
             */
            public Builder setVerifyMode(int verifyMode) {
                return this;
            }

            public Builder addStoreKey(String storeName, String publicKey) {
                return this;
            }

            public Options build() {
                return new Options();
            }
        }
    }
}
