package com.cydeno.util;

import android.content.Context;

import cn.pedant.SweetAlert.SweetAlertDialog;

/**
 * The app's message dialogs: error, warning and success, each with a title and a message.
 */
public class AlertDialogUtility {

    public static void showErrorDialog(Context context, String title, String message) {
        new SweetAlertDialog(context, SweetAlertDialog.ERROR_TYPE)
                .setTitleText(title)
                .setContentText(message)
                .show();
    }

    public static void showWarningDialog(Context context, String title, String message) {
        getWarningDialog(context, title, message);
    }

    public static void showSuccessDialog(Context context, String title, String message) {
        new SweetAlertDialog(context, SweetAlertDialog.SUCCESS_TYPE)
                .setTitleText(title)
                .setContentText(message)
                .show();
    }

    /** Shows a warning dialog and hands it back, for callers that change it further. */
    public static SweetAlertDialog getWarningDialog(Context context, String title, String message) {
        SweetAlertDialog dialog = new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
                .setTitleText(title)
                .setContentText(message);
        dialog.show();
        return dialog;
    }
}
