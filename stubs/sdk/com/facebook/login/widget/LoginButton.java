// Stand-in for the Facebook SDK's com.facebook.login.widget.LoginButton (the sign-in service is not reachable here).
// A Button: a click first runs the listener the app set (as the real one does), then signs in the Facebook
// account named by the system property "vst.facebook.account" ("<id>:<name>", e.g. "1234567890:Jane Doe"):
// the registered callback gets onSuccess with a LoginResult whose token carries that id, or onCancel when
// no account is set. The result is delivered on the main looper, like the real sign-in that returns later.
package com.facebook.login.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.login.LoginResult;

public class LoginButton extends Button {
    private OnClickListener externalOnClickListener;
    private FacebookCallback<LoginResult> callback;

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (getText().length() == 0) {
            setText("Log in with Facebook");
        }
        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (externalOnClickListener != null) {
                    externalOnClickListener.onClick(v);
                }
                signIn();
            }
        });
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        externalOnClickListener = l;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    private void signIn() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback == null) {
                    return;
                }
                String account = System.getProperty("vst.facebook.account", "");
                int colon = account.indexOf(':');
                String id = colon < 0 ? account : account.substring(0, colon);
                if (id.isEmpty()) {
                    callback.onCancel();
                } else {
                    callback.onSuccess(new LoginResult(new AccessToken(id)));
                }
            }
        });
    }
}
