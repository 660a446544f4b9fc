package com.cydeno.util;

import android.content.Context;

import cn.pedant.SweetAlert.SweetAlertDialog;

/**
 * The app's message dialogs: error, warning and success, each with a title and a message.
 */
public class AlertDialogUtility {

    public static void showErrorDialog(Context context, String title, String message) {
        show(context, SweetAlertDialog.ERROR_TYPE, title, message);
    }

    public static void showWarningDialog(Context context, String title, String message) {
        show(context, SweetAlertDialog.WARNING_TYPE, title, message);
    }

    public static void showSuccessDialog(Context context, String title, String message) {
        show(context, SweetAlertDialog.SUCCESS_TYPE, title, message);
    }

    /** Shows a warning dialog and hands it back, for callers that change it further. */
    public static SweetAlertDialog getWarningDialog(Context context, String title, String message) {
        return show(context, SweetAlertDialog.WARNING_TYPE, title, message);
    }

    private static SweetAlertDialog show(Context context, int type, String title, String message) {
        SweetAlertDialog dialog = new SweetAlertDialog(context, type)
                .setTitleText(title)
                .setContentText(message);
        dialog.show();
        return dialog;
    }
}
