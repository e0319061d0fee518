/*
 * Wraps OpenIAB in-app billing for native game code. Native code works with feature indexes, which
 * are mapped to store product ids, and all purchases and price queries go through one shared
 * OpenIabHelper. Every outcome is queued back to native code on the Cocos2dx GL thread. init must
 * run first with the Activity; it builds the helper and, on the UI thread, starts setup, queries
 * the inventory and consumes leftover purchases. buyFeature starts a purchase flow whose result
 * arrives through onActivityResult and then onIabPurchaseFinished, while updateStore requests
 * prices that arrive in onQueryInventoryFinished.
 */
package com.torvenia.dynasty;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.appsflyer.AppsFlyerLib;
import com.dev2dev.anticheat.D2DAntiCheaterSDK;
import com.dev2dev.anticheat.D2DPaymentVerifyingStatus;

import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.onepf.oms.OpenIabHelper;
import org.onepf.oms.appstore.googleUtils.IabHelper;
import org.onepf.oms.appstore.googleUtils.IabResult;
import org.onepf.oms.appstore.googleUtils.Inventory;
import org.onepf.oms.appstore.googleUtils.Purchase;
import org.onepf.oms.appstore.googleUtils.SkuDetails;

public class PaymentHelper implements IabHelper.QueryInventoryFinishedListener, IabHelper.OnIabPurchaseFinishedListener, IabHelper.OnConsumeFinishedListener, IabHelper.OnConsumeMultiFinishedListener   {

    protected static final String TAG = "PaymentHelper";
	/**
	 * Request code passed to launchPurchaseFlow; handleActivityResult uses it to recognise the
	 * purchase result forwarded through onActivityResult.
	 */
	private static final int RC_REQUEST        = 10001;
	/**
	 * Store key registered with OpenIAB for Google Play and also passed to the payment verifier in
	 * onIabPurchaseFinished.
	 */
	private static final String GOOGLE_PLAY_KEY  = "YOUR_GOOGLE_PLAY_LICENSE_KEY";
	/**
	 * A product id is this prefix followed by the decimal feature index, and both conversion
	 * methods below depend on it exactly.
	 */
	private static final String INAPP_ANDROID_PRODUCT_IDENTIFIER_PREFIX = "ru.torvenia.kapitalist.";

	// Whether a purchase flow is currently in progress
	private static boolean _isProcessing = false;

	// The helper object
	private static OpenIabHelper _helper;
	// Static Activity
	private static Activity _context = null;
	/**
	 * The one listener passed to every OpenIAB async call; it holds no state of its own because
	 * every field is static.
	 */
	static private PaymentHelper _instance = null;

    public static PaymentHelper getInstance()
    {
        if (_instance == null)
        {
            _instance = new PaymentHelper();
        }
        return _instance;
    }


    public static void init(Activity context) {
        _context = context;

        // Creates the singleton before any async call, so the _instance reference passed as a
        // listener is never null.
        getInstance();

        OpenIabHelper.Options.Builder builder = new OpenIabHelper.Options.Builder();
        builder.setVerifyMode(0);
        builder.addStoreKey("com.google.play", GOOGLE_PLAY_KEY);

        // Each init call builds a new helper, and setupHelper then runs on that helper.
        _helper = new OpenIabHelper(context, builder.build());
        setupHelper();
    }

    private static void setupHelper() {
         // Without an Activity from init there is no UI thread to post to, so setup is skipped
         // silently.
         if (_context != null)
         {
             // Setup starts on the UI thread and OpenIAB invokes its listeners later. Every
             // exception is only printed, so a billing setup problem is never signalled to native
             // code.
             _context.runOnUiThread(new Runnable() {
                 @Override
                 public void run() {
                     try {
                         _helper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                             public void onIabSetupFinished(IabResult result) {
                                 try {
                                     if (!result.isSuccess()) {
                                         Log.d(TAG, "Problem setting up in-app billing: " + result);
                                     } else {
                                         Log.d(TAG, "Setup successful. Querying inventory.");
                                         // Queries with SKU details enabled and no extra SKUs, so
                                         // this pass only looks at purchases already owned.
                                         _helper.queryInventoryAsync(true, null, new IabHelper.QueryInventoryFinishedListener() {
                                             @Override
                                             public void onQueryInventoryFinished(IabResult result, Inventory inv) {
                                                 try {
                                                     Log.d(TAG, "Query inventory finished.");

                                                     if (result == null || result.isFailure()) {
                                                         Log.d(TAG, "Failed to query inventory: " + result);
                                                     } else {
                                                         Log.d(TAG, "Query inventory was successful.");

                                                         // Consume any leftover purchases of this game's products
                                                         List<Purchase> allPurchases = new ArrayList<Purchase>();
                                                         for (Purchase p : inv.getAllPurchases()) {
                                                             // Matches any SKU that contains the prefix without
                                                             // its trailing dot, so owned items that were never
                                                             // consumed are consumed now and can be bought again.
                                                             if (p.getSku().contains("ru.torvenia.kapitalist")) {
                                                                 allPurchases.add(p);
                                                             }
                                                         }

                                                         if (allPurchases.size() > 0) {
                                                             // Results go to onConsumeMultiFinished, which does
                                                             // nothing, so failures here are not reported.
                                                             _helper.consumeAsync(allPurchases, _instance);
                                                         }
                                                     }
                                                 }
                                                 catch (Exception e)
                                                 {
                                                     e.printStackTrace();
                                                 }
                                             }
                                         });

                                     }
                                 } catch (Exception e) {
                                     e.printStackTrace();
                                 }
                             }
                         });
                     } catch (Exception e) {
                         e.printStackTrace();
                     }
                 }
             });
         }
    }

    public static void buyFeature(int featureIndex) {
		// Before init there is no helper, so the call does nothing and sends no error signal.
		if (_helper != null) {
		    // A second call while a flow is open fails at once with an error signal instead of
		    // launching another flow.
		    if (!_isProcessing) {
                // Empty developer payload; nothing reads it back in onIabPurchaseFinished.
                String payload = "";
                String productCode = convertFeatureIdToProductId(featureIndex);
                _helper.launchPurchaseFlow(_context, productCode, RC_REQUEST, _instance, payload);
                // Set after the launch call, so an exception from launchPurchaseFlow leaves the
                // flag clear. Once set, it is cleared only in onIabPurchaseFinished.
                _isProcessing = true;
		    }
            else
            {
                Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        nativeDidFailWithErrorSignal("PaymentHelper _isProcessing == true");
                    }
                });
            }
		}
    }

	public static void updateStore() {
        // Feature indexes come from native code. A null or empty list means no query is made and
        // no price signal is sent.
        ArrayList<Integer> featuredMap = nativeGetFeaturedMap();
        if (featuredMap != null && featuredMap.size() > 0) {
            List<String> productSkus = new ArrayList<String>();
            for (Integer productIndex : featuredMap)
            {
                productSkus.add(convertFeatureIdToProductId(productIndex));
            }
            try {
                // Prices arrive in onQueryInventoryFinished. If the query throws, setup is
                // restarted instead, and this call delivers no price signal.
                _helper.queryInventoryAsync(true, productSkus, _instance);
            } catch (Exception e) {
                e.printStackTrace();
                setupHelper();
            }
        }
	}

	protected static boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		// True only when a helper exists and it recognised and handled this result; otherwise
		// false, leaving the result to the caller.
		return _helper != null && _helper.handleActivityResult(requestCode, resultCode, data);
	}


    @Override
    public void onQueryInventoryFinished(IabResult result, Inventory inv) {
        Log.d(TAG, "Query inventory finished.");

        // On failure the update signal is still sent, so native code learns the query ended, but
        // no feature data is sent.
        if (result == null || result.isFailure()) {
            Log.d(TAG, "Failed to query inventory: " + result);

            Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
                @Override
                public void run() {
                    nativeDidUpdatePricesSignal();
                }
            });
            return;

        } else {
            Log.d(TAG, "Query inventory was successful.");

            // Fetched again instead of reused from updateStore, so it reflects whatever native
            // code returns at this moment.
            ArrayList<Integer> featuredMap = nativeGetFeaturedMap();


            for (Integer featureId : featuredMap)
            {
                // Features the store returned no details for are skipped and get no update call.
                SkuDetails skuDetails = inv.getSkuDetails(convertFeatureIdToProductId(featureId));
                if (skuDetails != null) {
                    String title = skuDetails.getTitle();
                    // Strip the trailing "(App name)" part of the store title
                    int bracketIndex = title.indexOf("(");
                    // Cuts at the first bracket anywhere, not only a trailing one: "Gold Pack
                    // (Game)" becomes "Gold Pack", and a title with no bracket stays whole.
                    if (bracketIndex >= 0) {
                        title = title.substring(0, bracketIndex).trim();
                    }
                    final String finalTitle = title;
                    final String price = skuDetails.getPrice();
                    Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
                        @Override
                        public void run() {
                            nativeUpdateFeatureData(featureId, finalTitle, price);
                        }
                    });
                }
            }

            // Queued after every per-feature update, and the GL queue runs events in order, so
            // native code receives all prices before this signal.
            Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
                @Override
                public void run() {
                    nativeDidUpdatePricesSignal();
                }
            });
        }
    }

    @Override
    public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
        // Stays INVALID when there is no purchase or the verifier throws; only VALID enables the
        // revenue tracking below.
        D2DPaymentVerifyingStatus d2DPaymentStatus = D2DPaymentVerifyingStatus.INVALID;
        if (purchase != null) {
            try {
                String originalJson = purchase.getOriginalJson();
                String signature = purchase.getSignature();
                d2DPaymentStatus = D2DAntiCheaterSDK.verifyPayment(originalJson, signature, GOOGLE_PLAY_KEY);
                Log.d(TAG, "Verify Purchase STATUS: " + d2DPaymentStatus);
            } catch (Exception e) {
                Log.d(TAG, "Verify Purchase error: " + e);
                e.printStackTrace();
            }
        }

        Log.d(TAG, "Purchase finished.");

        // On failure the result text goes to native code as an error, and the flag is cleared so
        // another purchase can start.
        if (result == null || result.isFailure()) {
            Log.d(TAG, "Failed to purchase: " + result);

            Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
                @Override
                public void run() {
                    nativeDidFailWithErrorSignal("Failed to purchase: " + result);
                }
            });

            _isProcessing = false;
            return;
        }
        else {

            Log.d(TAG, "Purchase was successful.");

            // A SKU that does not parse gives feature 0; see convertProductIdToFeatureId.
            final int featureId = transactionFeatureId(purchase);

            Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
                @Override
                public void run() {
                    // Sent whatever the verification status is; verification only decides whether
                    // revenue is tracked.
                    nativeDidPurchaseFeatureSignal(featureId);
                }
            });

            if (d2DPaymentStatus == D2DPaymentVerifyingStatus.VALID)
            {
                // Example: 199 cents is passed as 199 to KontagentHelper and formatted by %f as
                // "1.990000" for AppsFlyer. %f uses the default locale, so the decimal separator
                // may be a comma.
                int centsPrice = nativeGetFeaturePriceInCents(featureId);
                KontagentHelper.trackRevenue(centsPrice);
                AppsFlyerLib.sendTrackingWithEvent(_context, "purchase",
                        String.format("%f", centsPrice / 100.0f));
            }

            if (purchase != null) {
                try {
                    // Consumes the item so it can be bought again; an error is only logged, and
                    // the flag is still cleared below.
                    _helper.consume(purchase);
                } catch (Exception e) {
                    Log.d(TAG, "Consume error: " + e);
                }
            }

            _isProcessing = false;
        }
    }

    /**
     * Results of single consumes are ignored.
     */
    @Override
    public void onConsumeFinished(Purchase purchase, IabResult result) {
    }

    /**
     * Ignores the results of the consumeAsync batch started during setup.
     */
    @Override
    public void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results) {

    }

    private static String convertFeatureIdToProductId(int featureId) {
        return INAPP_ANDROID_PRODUCT_IDENTIFIER_PREFIX + featureId;
    }

    private static int convertProductIdToFeatureId(String productId) {
        int result = 0;
        // Example: the prefix followed by "12" yields 12. An id without the prefix, or with a
        // non-numeric tail, logs a message and yields 0.
        String numStr = productId.replace(INAPP_ANDROID_PRODUCT_IDENTIFIER_PREFIX, "");
        try {
            result = Integer.parseInt(numStr);
        }
        catch (Exception e)
        {
            Log.d(TAG, "convertProductIdToFeatureId number error");
        }
        return result;
    }

    private static int transactionFeatureId(Purchase transaction) {
        return convertProductIdToFeatureId(transaction.getSku());
    }

    private static int transactionPriceInCents(Purchase transaction) {
        return nativeGetFeaturePriceInCents(transactionFeatureId(transaction));
    }

    // native callbacks

    private static native ArrayList<Integer> nativeGetFeaturedMap();

    private static native int nativeUpdateFeatureData(int featureId, String featureTitle, String featurePrice);

    private static native void nativeDidUpdatePricesSignal();

    private static native void nativeDidPurchaseFeatureSignal(int featureId);

    private static native void nativeDidRestoreFeatureSignal(int featureId);

    private static native void nativeDidFailWithErrorSignal(String error);

    /**
     * Price of a feature in cents, used for revenue tracking after a purchase verified as VALID.
     */
    private static native int nativeGetFeaturePriceInCents(int featureId);
}
