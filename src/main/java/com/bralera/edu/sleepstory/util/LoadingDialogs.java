/*
 * Builds a progress dialog entirely in code: a horizontal LinearLayout holding a spinner followed
 * by the message text.
 */
package com.bralera.edu.sleepstory.util;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class LoadingDialogs {

    /**
     * A dialog with a spinner and the message. It is returned unshown.
     */
    public static Dialog create(Context context, String message) {
        Dialog dialog = new Dialog(context);
        // The no-title feature has to be requested before setContentView, or the platform rejects
        // the request.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout layout = new LinearLayout(context);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        // These paddings are raw pixels, not density-independent units.
        layout.setPadding(40, 40, 40, 40);
        layout.addView(new ProgressBar(context));
        TextView messageView = new TextView(context);
        messageView.setPadding(30, 0, 0, 0);
        messageView.setText(message);
        layout.addView(messageView);
        dialog.setContentView(layout);
        // A tap outside leaves the dialog up; whoever shows it has to dismiss it.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
}
