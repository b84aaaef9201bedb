/*
 * Holds static screen helpers. The single method builds and shows a modal alert whose OK button,
 * having a null listener, does nothing beyond dismissing it.
 */
package com.example.council_app;

import android.app.AlertDialog;
import android.content.Context;

/**
 * Shared helpers of the screens.
 */
public class Utils {
    /**
     * Shows the message in an alert whose only button closes it. The context must be an Activity.
     */
    public static void alertDialogShow(Context context, String message) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton("OK", null)
                .show();
    }
}
