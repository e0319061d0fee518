/*
 * Stand-in for the native game's side of PaymentHelper (see NativeGame). The featured map and the
 * prices come from NativeGame.featurePricesInCents.
 */
package com.torvenia.nativegame;

import com.torvenia.dynasty.PaymentHelper;

import java.util.ArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(PaymentHelper.class)
public class ShadowPaymentHelper {
    @Implementation
    protected static ArrayList<Integer> nativeGetFeaturedMap() {
        NativeGame.call("nativeGetFeaturedMap");
        return new ArrayList<Integer>(NativeGame.featurePricesInCents.keySet());
    }

    @Implementation
    protected static int nativeUpdateFeatureData(int featureId, String featureTitle, String featurePrice) {
        NativeGame.call("nativeUpdateFeatureData", featureId, featureTitle, featurePrice);
        return 0;
    }

    @Implementation
    protected static void nativeDidUpdatePricesSignal() {
        NativeGame.call("nativeDidUpdatePricesSignal");
    }

    @Implementation
    protected static void nativeDidPurchaseFeatureSignal(int featureId) {
        NativeGame.call("nativeDidPurchaseFeatureSignal", featureId);
    }

    @Implementation
    protected static void nativeDidRestoreFeatureSignal(int featureId) {
        NativeGame.call("nativeDidRestoreFeatureSignal", featureId);
    }

    @Implementation
    protected static void nativeDidFailWithErrorSignal(String error) {
        NativeGame.call("nativeDidFailWithErrorSignal", error);
    }

    @Implementation
    protected static int nativeGetFeaturePriceInCents(int featureId) {
        NativeGame.call("nativeGetFeaturePriceInCents", featureId);
        Integer price = NativeGame.featurePricesInCents.get(featureId);
        return price == null ? 0 : price;
    }
}
