/*
 * Tests GooglePlayAdapter's sign-in against Robolectric's account manager. A Google account leads
 * to success with the account's name, no account leads to failure, and resolution results and
 * connection failures are checked through the activity. Tests add accounts themselves, so each one
 * starts with none.
 */
package com.torvenia.dynasty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;

import com.google.android.gms.common.ConnectionResult;
import com.torvenia.nativegame.NativeGame;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GooglePlayAdapterTest {
    /**
     * The native callbacks for sign-in success and failure, matched by name in the recorded calls.
     */
    private static final String SUCCESS = "nativeDidAuthenticateLocalPlayerSuccessSignal";
    private static final String FAIL = "nativeDidAuthenticateLocalPlayerFailSignal";
    private DynastyMainActivity activity;

    @Before
    public void setUp() throws Exception {
        activity = AndroidHost.start().get();
    }

    private void addGoogleAccount() {
        // An account of another type is added first, so the test shows that only the com.google
        // account is reported.
        shadowOf(AccountManager.get(activity)).addAccount(new Account("player@example.org", "com.example"));
        shadowOf(AccountManager.get(activity)).addAccount(new Account("anna@example.com", "com.google"));
    }

    @Test
    public void signInReportsTheGoogleAccount() throws Exception {
        addGoogleAccount();
        GooglePlayAdapter.login();

        assertEquals(Arrays.asList(SUCCESS + "(anna@example.com)"), AndroidHost.await(SUCCESS));
    }

    @Test
    public void signInWithoutGoogleAccountFails() throws Exception {
        GooglePlayAdapter.login();

        assertEquals(1, AndroidHost.await(FAIL).size());
        assertEquals(0, NativeGame.callsOf(SUCCESS).size());
    }

    @Test
    public void loginWhileConnectedOnlyWarnsAndLogoutAllowsAnotherSignIn() throws Exception {
        addGoogleAccount();
        GooglePlayAdapter.login();
        // Waits for the first success, so the second login really happens while connected.
        AndroidHost.await(SUCCESS);
        GooglePlayAdapter.login();
        // A short run shows no second success comes, since a missing call can't be awaited.
        AndroidHost.runFor(200);
        assertEquals(1, NativeGame.callsOf(SUCCESS).size());

        GooglePlayAdapter.logout();
        // After logout, a new login connects again and reports a second success.
        GooglePlayAdapter.login();
        assertEquals(2, AndroidHost.await(SUCCESS, 2).size());
    }

    @Test
    public void resolutionResultLogsInAgainOnlyWhenOk() throws Exception {
        addGoogleAccount();
        // 9001 is the code the adapter starts resolutions with, as the last test shows; a
        // cancelled result with it, or an OK result with another code, must not sign in.
        activity.onActivityResult(9001, Activity.RESULT_CANCELED, null);
        activity.onActivityResult(1234, Activity.RESULT_OK, null);
        AndroidHost.runFor(200);
        assertEquals(0, NativeGame.callsOf(SUCCESS).size());

        // Only an OK result with 9001 logs in again.
        activity.onActivityResult(9001, Activity.RESULT_OK, null);
        assertEquals(1, AndroidHost.await(SUCCESS).size());
    }

    @Test
    public void failedConnectionSignalsFailAndStartsAResolution() {
        // The same code 4, first without and then with a pending intent: both report failure, but
        // only the second has something to start.
        new GooglePlayAdapter().onConnectionFailed(new ConnectionResult(4, null));
        assertEquals(1, NativeGame.callsOf(FAIL).size());
        // Nothing was started for the first failure.
        assertNull(shadowOf(activity).getLastIntentSenderRequest());

        // The pending intent gives the adapter an intent sender to start as the resolution.
        PendingIntent signIn = PendingIntent.getActivity(activity, 0, new Intent("sign-in"), PendingIntent.FLAG_IMMUTABLE);
        new GooglePlayAdapter().onConnectionFailed(new ConnectionResult(4, signIn));
        assertEquals(2, NativeGame.callsOf(FAIL).size());
        // The resolution is started with 9001, the code onActivityResult then matches.
        assertEquals(9001, shadowOf(activity).getLastIntentSenderRequest().requestCode);
        assertEquals(0, NativeGame.offGlThread.size());
    }
}
