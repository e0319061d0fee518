/*
 * Shows a confirmation dialog for leaving the app. setup may replace the default texts before the
 * runnable is posted, and the Yes button finishes the main activity and ends the process.
 */
package com.torvenia.dynasty;

import android.app.AlertDialog;
import android.content.DialogInterface;

class ShowExitRunnable implements Runnable {

    private String title = "Exit";
    private String message = "Are you sure?";
    private String yes = "Yes";
    private String no = "No";

    public void setup(String a_title, String a_message, String a_yes, String a_no) {
        // An empty string keeps the default text. Arguments must be non-null, because equals is
        // called on each one.
        if ( !a_title.equals("")) {
            title = a_title;
        }
        if ( !a_message.equals("")) {
            message = a_message;
        }
        if ( !a_yes.equals("")) {
            yes = a_yes;
        }
        if ( !a_no.equals("")) {
            no = a_no;
        }
    }

    @Override
    public void run() {
        // Must run on the UI thread, since building and showing a dialog needs a thread with a
        // Looper. The No button has a null listener, so it only dismisses the dialog.
        new AlertDialog.Builder(DynastyMainActivity.getInstance())
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            DynastyMainActivity.getInstance().finish();
                            // Ends the process right after finish is requested, without waiting
                            // for the activity's remaining lifecycle calls.
                            System.exit(0);
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                })
                .setNegativeButton(no, null)
                .show();
    }

}
