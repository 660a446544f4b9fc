package com.cydeno.util;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.cydeno.interfaces.OnDialogOptionClicked;
import com.cydeno.interfaces.OnResponseListener;
import com.cydeno.models.data.Response;
import com.cydeno.vst.R;

/**
 * The app's own dialogs: the user name a new Facebook player picks, and the confirmation before a
 * stock leaves the watch list.
 */
public class DialogHandler {

    /**
     * Asks for a user name and checks it as registration does; onSuccess carries the free name as
     * the response's message, onFailure means the player cancelled.
     */
    public void setUsernameDialog(final Context context, final OnResponseListener onResponseListener) {
        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.dialog_username);
        dialog.setCancelable(false);
        final EditText username = (EditText) dialog.findViewById(R.id.dialog_username_editText);
        Button ok = (Button) dialog.findViewById(R.id.dialog_username_okBtn);
        Button cancel = (Button) dialog.findViewById(R.id.dialog_username_cancelBtn);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String name = username.getText().toString().trim();
                GeneralController generalController = new GeneralController();
                if (generalController.lengthUsername(name) && !generalController.isValidUsername(name)) {
                    username.setError(context.getString(R.string.error_username_format));
                    return;
                }
                GeneralHandler.getInstance(context).checkUserName(name, context, new OnResponseListener() {
                    @Override
                    public void onSuccess(Response response) {
                        dialog.dismiss();
                        response.setMessage(name);
                        onResponseListener.onSuccess(response);
                    }

                    @Override
                    public void onFailure(Response response) {
                        username.setError(response.getMessage());
                    }
                });
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                onResponseListener.onFailure(new Response());
            }
        });
        dialog.show();
    }

    /** Asks before a stock leaves the watch list; the pressed button (remove_btn or cancel) is reported. */
    public void showUnWatchDialog(Context context, final OnDialogOptionClicked onDialogOptionClicked) {
        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.dialog_unwatch);
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                onDialogOptionClicked.onDialogOptionClicked(v, dialog);
            }
        };
        dialog.findViewById(R.id.remove_btn).setOnClickListener(listener);
        dialog.findViewById(R.id.dialog_unwatch_cancelBtn).setOnClickListener(listener);
        dialog.show();
    }
}
