/*
 * Wraps a context to show a single reusable non-cancelable loading spinner and simple one-button
 * alert dialogs.
 */
package com.obmevio.android.utility;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.obmevio.android.R;

public class DialogHelper {
    private Context context;
    private ProgressDialog progressDialog;

    public DialogHelper(Context context) {
        this.context = context;
    }

    /**
     * The spinner is built on first use and kept, so repeated calls neither stack dialogs nor show
     * it twice.
     */
    public void showLoading() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage("Loading...");
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
        }

        if (!progressDialog.isShowing())
            progressDialog.show();
    }

    public void showAlert(String message) {
        showAlert(message, null);
    }

    public void showAlert(String message, DialogInterface.OnClickListener onConfirmListener) {
        showAlert(null, message, onConfirmListener);
    }

    /**
     * Each call builds a new dialog. The shorter overloads pass a null title and a null listener,
     * and the confirm button then just closes the dialog.
     */
    public void showAlert(String title, String message, DialogInterface.OnClickListener onConfirmListener) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.wgstring_confirm, onConfirmListener)
                .show();
    }

    /**
     * Safe to call before showLoading or more than once, since it dismisses only a dialog that is
     * showing.
     */
    public void hideLoading() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
