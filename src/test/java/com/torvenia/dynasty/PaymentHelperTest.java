package com.torvenia.dynasty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dev2dev.anticheat.D2DAntiCheaterSDK;
import com.dev2dev.anticheat.D2DPaymentVerifyingStatus;
import com.torvenia.nativegame.NativeGame;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.onepf.oms.OpenIabHelper;
import org.onepf.oms.appstore.googleUtils.IabResult;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PaymentHelperTest {
    @Before
    public void setUp() throws Exception {
        AndroidHost.start();
        // The paid test expects this price back twice: revenueTracking 499, and 499 / 100 = 4.99,
        // which AppsFlyer receives as 4.990000.
        NativeGame.featurePricesInCents.put(1, 99);
        NativeGame.featurePricesInCents.put(2, 499);
        NativeGame.featurePricesInCents.put(3, 999);
    }

    @After
    public void tearDown() {
        OpenIabHelper.setPayingForTests(false);
        D2DAntiCheaterSDK.setAnswerForTests(D2DPaymentVerifyingStatus.INVALID);
    }

    @Test
    public void listedPricesReachNativeCodeWithoutTheTitlesBracketPart() throws Exception {
        // The SKU's last number is the feature id. "Gold coins (Dynasty)" must arrive as "Gold
        // coins", while "Crown" has no bracket to drop.
        OpenIabHelper.listProductForTests("ru.torvenia.kapitalist.1", "Gold coins (Dynasty)", "$0.99");
        OpenIabHelper.listProductForTests("ru.torvenia.kapitalist.2", "Crown", "$4.99");
        PaymentHelper.updateStore();

        AndroidHost.await("nativeDidUpdatePricesSignal");
        assertEquals(Arrays.asList("nativeUpdateFeatureData(1, Gold coins, $0.99)", "nativeUpdateFeatureData(2, Crown, $4.99)"),
                NativeGame.callsOf("nativeUpdateFeatureData"));
    }

    @Test
    public void failedQueryStillSignalsPrices() {
        // Called directly with a failing result and a null inventory. Prices are still signalled
        // once, and no feature data is sent.
        PaymentHelper.getInstance().onQueryInventoryFinished(new IabResult(6, "Error refreshing inventory"), null);

        assertEquals(1, NativeGame.callsOf("nativeDidUpdatePricesSignal").size());
        assertEquals(0, NativeGame.callsOf("nativeUpdateFeatureData").size());
    }

    @Test
    public void unpaidPurchaseFailsAndASecondBuyMeanwhileIsRefused() throws Exception {
        PaymentHelper.buyFeature(2);
        // Runs before the main looper delivers the first buy's cancel, so PaymentHelper is still
        // busy and its refusal is the first failure recorded.
        PaymentHelper.buyFeature(3);

        assertEquals(Arrays.asList("nativeDidFailWithErrorSignal(PaymentHelper _isProcessing == true)",
                        "nativeDidFailWithErrorSignal(Failed to purchase: IabResult: User canceled. (response: 1))"),
                AndroidHost.await("nativeDidFailWithErrorSignal", 2));
        assertEquals(0, NativeGame.callsOf("nativeDidPurchaseFeatureSignal").size());
    }

    @Test
    public void paidPurchaseTracksRevenueOnlyWhenVerified() throws Exception {
        // Paid, but the anti-cheat answer is still the INVALID default, so the feature is granted
        // and no revenue is tracked.
        OpenIabHelper.setPayingForTests(true);
        PaymentHelper.buyFeature(2);
        assertEquals(Arrays.asList("nativeDidPurchaseFeatureSignal(2)"), AndroidHost.await("nativeDidPurchaseFeatureSignal"));
        assertFalse(AndroidHost.logged("Kontagent", "revenueTracking"));

        D2DAntiCheaterSDK.setAnswerForTests(D2DPaymentVerifyingStatus.VALID);
        PaymentHelper.buyFeature(2);
        // Waits for two signals in all, the first buy's included, so in effect it waits only for
        // the second.
        assertEquals(2, AndroidHost.await("nativeDidPurchaseFeatureSignal", 2).size());
        assertTrue(AndroidHost.logged("Kontagent", "revenueTracking 499"));
        assertTrue(AndroidHost.logged("AppsFlyerLib", "sendTrackingWithEvent purchase 4.990000"));
    }
}
