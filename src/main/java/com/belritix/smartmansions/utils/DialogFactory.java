/*
 * Keeps one progress dialog. Each call first dismisses the one it showed, then, if show is true,
 * opens a new cancelable dialog with the given message and cancel listener. A call with show set
 * to false only closes it.
 */
package com.belritix.smartmansions.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Shows one progress dialog at a time and dismisses the one it showed.
 */
public class DialogFactory {

    private ProgressDialog mProgressDialog;

    public void showProgressDialog(String message, boolean show, Context context,
            DialogInterface.OnCancelListener cancelListener) {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
        if (show) {
            mProgressDialog = new ProgressDialog(context);
            mProgressDialog.setMessage(message);
            mProgressDialog.setCancelable(true);
            mProgressDialog.setOnCancelListener(cancelListener);
            mProgressDialog.show();
        }
    }
}
