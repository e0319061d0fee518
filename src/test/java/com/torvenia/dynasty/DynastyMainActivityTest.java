/*
 * Checks that one full start leaves every bridge in its expected state, and that the exit dialog
 * fills in defaults for empty texts. Each test starts the app through AndroidHost, so the bridge
 * state and the recorded native calls come from that start.
 */
package com.torvenia.dynasty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.facebook.FacebookSdk;
import com.torvenia.nativegame.NativeGame;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class DynastyMainActivityTest {
    @Test
    public void startInitialisesEveryBridge() throws Exception {
        // The activity from the returned controller must be the one stored as the static instance.
        DynastyMainActivity activity = AndroidHost.start().get();

        assertTrue(RuntimeEnvironment.getApplication() instanceof DynastyApplication);
        assertSame(activity, DynastyMainActivity.getInstance());
        // The content view being the Cocos2dx surface shows the base activity set up the game's
        // view.
        assertSame(Cocos2dxGLSurfaceView.getInstance(), shadowOf(activity).getContentView());
        assertTrue(FacebookSdk.isInitialized());
        // Start alone leaves the Google client unconnected; a sign-in waits for an explicit login.
        assertFalse(GooglePlayAdapter.getGoogleApiClient().isConnected());
        // Exactly one availability change is reported during start.
        assertEquals(1, NativeGame.callsOf("nativeChangeAvailabilityAd").size());
        assertTrue(IronSourceAdapter.isAdAvailable());
        // The log line shows the session start and its mode, which is production in a build that
        // is not debuggable.
        assertTrue(AndroidHost.logged("Kontagent", "startSession KONTAGENT_API_KEY_PLACEHOLDER mode=production"));
        assertTrue(AndroidHost.logged("PaymentHelper", "Query inventory was successful."));
    }

    @Test
    public void exitDialogShowsGivenTextsAndDefaultsForEmptyOnes() throws Exception {
        AndroidHost.start();
        // The empty title and empty yes text are to be replaced, while the given message and no
        // text are used as passed.
        DynastyMainActivity.showExitDialog("", "Leave the dynasty?", "", "Stay");

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // "Exit" and, below, "Yes" are the defaults that replace the two empty strings.
        assertEquals("Exit", shadowOf(dialog).getTitle().toString());
        assertEquals("Leave the dynasty?", shadowOf(dialog).getMessage().toString());
        assertEquals("Yes", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals("Stay", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        // Yes calls System.exit, so only No is pressed.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Dismissal is posted, so the looper is idled before the check.
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
    }
}
