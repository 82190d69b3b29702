package com.evveza.androidmatkaa;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * A plain progress dialog shown while a server call runs. hideDialog may be called more than once.
 */
public class ViewDialog {
    private final ProgressDialog dialog;

    public ViewDialog(Activity activity) {
        dialog = new ProgressDialog(activity);
        dialog.setMessage("Please wait...");
        dialog.setCancelable(false);
    }

    public void showDialog() {
        dialog.show();
    }

    public void hideDialog() {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
