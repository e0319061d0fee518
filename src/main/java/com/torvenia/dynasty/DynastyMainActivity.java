/*
 * Starts the game's service bridges when the activity is created and hands lifecycle and
 * activity-result callbacks on to them. It also keeps itself in a static field so that native code
 * can reach it through static methods.
 */
package com.torvenia.dynasty;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The game's activity. It initialises every bridge and hands the activity's events on to them.
 */
public class DynastyMainActivity extends Cocos2dxActivity {
    /**
     * Set in onCreate and never cleared, so it holds the activity created last; showExitDialog
     * needs onCreate to have run first.
     */
    private static DynastyMainActivity _instance;

    public static DynastyMainActivity getInstance() {
        return _instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        _instance = this;
        // True only for a debuggable build; the flag goes to the IronSourceAdapter and
        // KontagentHelper init calls.
        boolean debug = (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;

        FacebookManager.init(this, getApplicationContext());
        GooglePlayAdapter.init(this);
        IronSourceAdapter.init(this, debug);
        KontagentHelper.init(this, debug);
        // Called right after KontagentHelper.init, in this order.
        KontagentHelper.activateApp();
        PaymentHelper.init(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        IronSourceAdapter.onResume();
    }

    @Override
    protected void onPause() {
        // IronSourceAdapter is paused before the activity itself and resumed after it, the reverse
        // order of the super calls.
        IronSourceAdapter.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The session is stopped before super.onDestroy tears the activity down.
        KontagentHelper.stopSession();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result that PaymentHelper claims goes no further; any other result is passed to both
        // FacebookManager and GooglePlayAdapter.
        if (!PaymentHelper.onActivityResult(requestCode, resultCode, data)) {
            FacebookManager.onActivityResult(requestCode, resultCode, data);
            GooglePlayAdapter.resolutionComplete(requestCode, resultCode, data);
        }
    }

    /**
     * Called by the native game. Empty texts keep the dialog's defaults.
     */
    public static void showExitDialog(String title, String message, String yes, String no) {
        ShowExitRunnable dialog = new ShowExitRunnable();
        dialog.setup(title, message, yes, no);
        // runOnUiThread posts the dialog to the UI thread, or runs it at once if already called
        // there.
        _instance.runOnUiThread(dialog);
    }
}
