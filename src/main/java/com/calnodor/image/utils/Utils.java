package com.calnodor.image.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.prowatermark.imageapp.R;

/**
 * Dialog helpers; the dialog is returned unshown, so the caller must call show().
 */
public class Utils {

    /**
     * Builds a non-cancelable alert dialog with optional positive and negative buttons.
     *
     * @param context the context
     * @param message the message
     * @param okText the OK text
     * @param cancelText the cancel text
     * @param okListener the ok listener
     * @param cancelListener the cancel listener
     * @return the alert dialog
     */
    public static AlertDialog showAlertWithListener(Context context, String message, String okText, String cancelText, DialogInterface.OnClickListener okListener, DialogInterface.OnClickListener cancelListener) {
        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setIcon(R.mipmap.ic_launcher).setTitle(context.getString(R.string.app_name))
                .setMessage(message);

        // A button is added only when both its text and listener are given.
        if (okText != null && okListener != null) {
            alertDialogBuilder.setPositiveButton(okText, okListener);
        }
        if (cancelText != null && cancelListener != null) {
            alertDialogBuilder.setNegativeButton(cancelText, cancelListener);
        }
        // With no listeners a plain OK button is added, since the dialog cannot otherwise be
        // dismissed.
        if (okListener == null && cancelListener == null) {
            alertDialogBuilder.setNegativeButton(android.R.string.ok, null);
        }

        AlertDialog alertDialog = alertDialogBuilder.create();

        alertDialog.setCanceledOnTouchOutside(false);
        // Back and outside touches do not close it; only a button does.
        alertDialog.setCancelable(false);
        return alertDialog;
    }


}
