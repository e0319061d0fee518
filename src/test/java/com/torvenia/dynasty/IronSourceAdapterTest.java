/*
 * Checks IronSourceAdapter's video flow after start. Showing an available video completes and
 * changes availability, a show with none available sends nothing, and a pause and resume brings
 * the next video. The counts include the availability change already sent during start.
 */
package com.torvenia.dynasty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.torvenia.nativegame.NativeGame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class IronSourceAdapterTest {
    @Test
    public void shownVideoCompletesWhenItCloses() throws Exception {
        AndroidHost.start();
        assertTrue(IronSourceAdapter.isAdAvailable());
        IronSourceAdapter.showAd();

        // The completion arrives during showAd itself, with no looper run needed.
        assertEquals(1, NativeGame.callsOf("nativeCompleteShowingAd").size());
        // Two changes: the one from start, then the one when the shown video is used up.
        assertEquals(2, NativeGame.callsOf("nativeChangeAvailabilityAd").size());
        assertFalse(IronSourceAdapter.isAdAvailable());
    }

    @Test
    public void showWithNoneAvailableSendsNoCompletionUntilTheNextVideoLoads() throws Exception {
        ActivityController<DynastyMainActivity> app = AndroidHost.start();
        IronSourceAdapter.showAd();
        // The second show finds no video and adds no completion.
        IronSourceAdapter.showAd();
        assertEquals(1, NativeGame.callsOf("nativeCompleteShowingAd").size());

        // The pause and resume cycle makes the next video load, which adds a third availability
        // change.
        app.pause().resume();
        assertEquals(3, NativeGame.callsOf("nativeChangeAvailabilityAd").size());
        assertTrue(IronSourceAdapter.isAdAvailable());
    }

    @Test
    public void debugModeTurnsOnAdapterDebugAndValidatesTheIntegration() throws Exception {
        DynastyMainActivity activity = AndroidHost.start().get();
        // The normal start is not in debug mode, so this line must not be logged yet.
        assertFalse(AndroidHost.logged("IronSource", "Adapters debug"));
        // init runs again on the same activity, this time with debug true.
        IronSourceAdapter.init(activity, true);

        assertTrue(AndroidHost.logged("IronSource", "(ADAPTER_API): Adapters debug: true"));
        assertTrue(AndroidHost.logged("IntegrationHelper", "VERIFIED"));
    }
}
