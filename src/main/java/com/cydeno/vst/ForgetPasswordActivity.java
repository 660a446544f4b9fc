/*
 * Screen where a user enters a username and asks the server to send a password reset, with the
 * result shown in a dialog. A click checks that the field is not blank and the network is up,
 * swaps the button for a progress bar, then posts the username. Both callbacks restore the button.
 */
package com.cydeno.vst;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.cydeno.controllers.ServerManager;
import com.cydeno.interfaces.OnResponseListener;
import com.cydeno.models.data.Response;
import com.cydeno.util.AlertDialogUtility;
import com.cydeno.util.BaseActivity;
import com.cydeno.util.GeneralController;

import java.util.HashMap;
import java.util.Map;

public class ForgetPasswordActivity extends BaseActivity implements View.OnClickListener {

    private EditText username;
    private Button retrivePassword;
    private ProgressBar progressBar_forgetPassword;
    private GeneralController generalController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forgetpassword);
        initializeViews();
    }

    private void initializeViews() {
        username = (EditText) findViewById(R.id.forgetPass_editText);
        // Built with the application context and used only for the network check on click.
        generalController = new GeneralController(getApplicationContext());


        retrivePassword = (Button) findViewById(R.id.forget_passwordBtn);
        progressBar_forgetPassword = (ProgressBar) findViewById(R.id.progressBar_forgetPassword);
        retrivePassword.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Blankness is tested on trimmed text, but the request later sends the untrimmed text.
        if (!(TextUtils.isEmpty(username.getText().toString().trim()))) {
            if (generalController.isNetworkAvailable()) {
                progressBar_forgetPassword.setVisibility(View.VISIBLE);
                // Hiding the button blocks repeat taps while the request is in flight.
                retrivePassword.setVisibility(View.GONE);

                retrievePassword();
            } else
                AlertDialogUtility.showErrorDialog(ForgetPasswordActivity.this,
                        "Connection Error",
                        getString(R.string.no_internet));
        } else
            username.setError("Username must be filled");
    }

    private void retrievePassword() {

        String url = "http://203.0.113.1:8080/smartTradeWS/resources/VstService/forgotPassword";
        Map<String, String> requestParams = new HashMap<>();

        // Sent as a form parameter exactly as typed, surrounding spaces included.
        requestParams.put("username", username.getText().toString());
        ServerManager serverManager = ServerManager.getInstance(ForgetPasswordActivity.this);
        serverManager.forgetPassword(url, requestParams, new OnResponseListener() {
            @Override
            public void onSuccess(Response response) {
                Log.i("forgetPassword", "onSuccess");
                AlertDialogUtility.getWarningDialog(ForgetPasswordActivity.this, "Success",
                        getString(R.string.check_your_email));
                // The button is restored on success and on failure, so the user can try again.
                progressBar_forgetPassword.setVisibility(View.GONE);
                retrivePassword.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFailure(Response response) {
                progressBar_forgetPassword.setVisibility(View.GONE);
                retrivePassword.setVisibility(View.VISIBLE);
                // Status "0001" means the username does not exist; any other failure status shows
                // the generic "try again" message.
                if (response.getStatus().equals("0001"))
                    AlertDialogUtility.showErrorDialog(ForgetPasswordActivity.this, "Sorry", getString(R.string.username_does_not_exist));
                else
                    AlertDialogUtility.showErrorDialog(ForgetPasswordActivity.this, "Error", getString(R.string.try_again));
            }
        });
    }
}
