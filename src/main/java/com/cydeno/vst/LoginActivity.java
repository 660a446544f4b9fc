/*
 * Signs a user in, either with a username and password checked by a web service or through
 * Facebook login. On success it saves the returned user with setToSharedPreferences, registers the
 * username for push notifications and replaces itself with MainActivity. On the Facebook path, the
 * Graph API supplies the user's id and picture, and the server is asked whether that id already
 * has an account. Status "0007" there leads to a username dialog and then a registration call.
 * Facebook results only arrive because onActivityResult passes them to the CallbackManager that
 * onCreate creates.
 */
package com.cydeno.vst;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cydeno.controllers.ServerManager;
import com.cydeno.interfaces.OnResponseListener;
import com.cydeno.models.data.Response;
import com.cydeno.models.data.User;
import com.cydeno.models.data.UserResponse;
import com.cydeno.util.AlertDialogUtility;
import com.cydeno.util.BaseActivity;
import com.cydeno.util.DialogHandler;
import com.cydeno.util.GeneralController;
import com.cydeno.util.GeneralHandler;
import com.cydeno.util.SharedPreferencesUtil;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
    private Button login;
    private TextView forgetPassword;
    private EditText username, password;
    private ServerManager serverManager;
    private ProgressBar progressBar;
    /**
     * Created in onCreate before any Facebook callback is registered, and fed every activity
     * result in onActivityResult; without that forwarding the FacebookCallback below would never
     * be invoked.
     */
    private CallbackManager callbackManager;
    /**
     * userID is stored by the login callback and read later inside the Graph request callback,
     * where it becomes the facebookId.
     */
    private String userID, name;
    private LoginButton facebookLoginButton;
    private GeneralController generalController;
    private GeneralHandler generalHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before the views so it already exists when getFacebookData registers its
        // callback.
        callbackManager = CallbackManager.Factory.create();
        // Clears any earlier Facebook session, so each visit to this screen starts signed out of
        // Facebook.
        LoginManager.getInstance().logOut();
        setContentView(R.layout.login);

        initializeViews();

        SpannableString content = new SpannableString(getString(R.string.forgetPassword));
        // Underlines the whole text (start 0 to full length) so the link-like label looks
        // clickable.
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        forgetPassword.setText(content);
    }

    private void initializeViews() {
        // The "vst_login" flag is set to true every time the views are initialized.
        SharedPreferencesUtil.setBooleanPreferences(this, "vst_login", true);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        generalController = new GeneralController(getApplicationContext());
        generalHandler = GeneralHandler.getInstance(this);
        username = (EditText) findViewById(R.id.username_editText);
        password = (EditText) findViewById(R.id.password_editText);

        forgetPassword = (TextView) findViewById(R.id.forget_password);
        CheckBox rememberMe = (CheckBox) findViewById(R.id.rememberMe_checkbox);
        login = (Button) findViewById(R.id.loginBtn);
        Button register = (Button) findViewById(R.id.registerBtn);
        facebookLoginButton = (LoginButton) findViewById(R.id.registration_facebook_button);
        serverManager = ServerManager.getInstance(this);

        // All five controls share this activity's onClick, which dispatches on view id.
        facebookLoginButton.setOnClickListener(this);
        forgetPassword.setOnClickListener(this);
        login.setOnClickListener(this);
        register.setOnClickListener(this);
        rememberMe.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rememberMe_checkbox:
                // Inverts the stored "vst_remember_me" flag on each click; the checkbox's own
                // checked state is never read.
                if (SharedPreferencesUtil.getBooleanPreferences(this, "vst_remember_me")) {
                    SharedPreferencesUtil.setBooleanPreferences(this, "vst_remember_me", false);
                } else {
                    SharedPreferencesUtil.setBooleanPreferences(this, "vst_remember_me", true);
                }
                break;
            case R.id.forget_password:
                startActivity(new Intent(this, ForgetPasswordActivity.class));
                break;
            case R.id.loginBtn:
                checkForLogin();
                break;
            case R.id.registerBtn:
                startActivity(new Intent(this, RegistrationActivity.class));
                break;
            // Clicking the Facebook button registers the login callback; the result comes back
            // through onActivityResult.
            case R.id.registration_facebook_button:
                getFacebookData();
                break;
        }
    }

    private void login() {
        // The button stays disabled while the request is pending; only onFailure enables it again,
        // because onSuccess finishes the activity.
        login.setEnabled(false);
        progressBar.setVisibility(View.VISIBLE);
        String url = "http://203.0.113.10:8080/smartTradeWS/resources/VstService/authenticateUser?username=%s&password=%s";
        // Credentials are encoded so characters such as '&' or '#' stay inside their query parameter
        url = String.format(url, Uri.encode(username.getText().toString().trim()),
                Uri.encode(password.getText().toString().trim()));
        // Both callbacks hide the progress bar.
        serverManager.login(url, new OnResponseListener() {
            @Override
            public void onSuccess(Response response) {
                // The username used for push registration comes from the server's response, not
                // from the text field.
                String name = ((UserResponse) response.getDataObj()).getUser().getUsername();
                PushNotificationActivity.registerUser(name);
                // false marks a password login; both Facebook paths pass true.
                setToSharedPreferences(LoginActivity.this, (UserResponse) response.getDataObj(), false);
                progressBar.setVisibility(View.GONE);
                startActivity(new Intent(LoginActivity.this, MainActivity.class));
                finish();
            }

            @Override
            public void onFailure(Response response) {
                progressBar.setVisibility(View.GONE);
                login.setEnabled(true);
                // "0001" and "0003" get their own messages; any other status shows the generic
                // try-again dialog.
                if (response.getStatus().equals("0001"))
                    AlertDialogUtility.showErrorDialog(LoginActivity.this, "Sorry", getString(R.string.username_does_not_exist));
                else if (response.getStatus().equals("0003"))
                    AlertDialogUtility.showErrorDialog(LoginActivity.this, "Sorry", getString(R.string.wrong_password));
                else
                    AlertDialogUtility.showErrorDialog(LoginActivity.this, "Error", getString(R.string.try_again));
            }
        });
    }

    private void checkForLogin() {
        // Inputs are trimmed, so whitespace-only text counts as empty. The username is checked
        // first, so only one error is shown at a time.
        if (username.getText().toString().trim().equals("")) {
            username.setError("Username must be filled");
        } else if (password.getText().toString().trim().equals("")) {
            password.setError("password must be filled");
        } else {
            if (generalController.isNetworkAvailable()) {
                login();
            } else {
                AlertDialogUtility.showErrorDialog(LoginActivity.this, "Connection Error", getString(R.string.no_internet));
            }
        }
    }

    private void getFacebookData() {
        // With no network, nothing is registered, the error dialog is shown and any Facebook
        // session is logged out.
        if (generalController.isNetworkAvailable()) {
            facebookLoginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult loginResult) {

                    // Kept in a field because the asynchronous Graph callback below needs it;
                    // Long.parseLong there throws NumberFormatException if the id is not numeric.
                    userID = loginResult.getAccessToken().getUserId();
                    Log.i("userID", userID);
                    Bundle parameters = new Bundle();
                    // Asks for id, names and picture, but only the picture URL is read from the
                    // reply.
                    parameters.putString("fields", "id,first_name,last_name,picture");
                    GraphRequest graphRequest = new GraphRequest(loginResult.getAccessToken(), userID, parameters,
                            HttpMethod.GET, new GraphRequest.Callback() {
                        @Override
                        public void onCompleted(GraphResponse graphResponse) {
                            Log.i("All", graphResponse.toString());
                            // The profile is used only when the response's string form contains
                            // "200"; otherwise the result is just logged and the login flow stops
                            // here.
                            if (graphResponse.toString().contains("200")) {
                                JSONObject jsonObject = graphResponse.getJSONObject();
                                User user = new User();
                                user.setFacebookId(Long.parseLong(userID));
                                // A missing or malformed "picture" object only prints the stack
                                // trace; the user is still checked, without an image.
                                try {
                                    user.setUserImage(jsonObject.getJSONObject("picture").getJSONObject("data").getString("url"));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                checkFacebookUserAvailability(user);
                            } else {
                                Log.i("error", "Facebook error");
                            }
                        }
                    });
                    graphRequest.executeAsync();
                }

                @Override
                public void onCancel() {

                }

                @Override
                public void onError(FacebookException e) {
                    e.printStackTrace();
                    Log.i("onError", "Facebook error");
                    // Logging out on error leaves no half-finished Facebook session for the next
                    // attempt.
                    LoginManager.getInstance().logOut();
                }
            });
        } else {
            AlertDialogUtility.showErrorDialog(LoginActivity.this, "Connection Error", getString(R.string.no_internet));
            LoginManager.getInstance().logOut();
        }

    }

    private void checkFacebookUserAvailability(final User user) {
        if (generalController.isNetworkAvailable()) {
            Map<String, String> hashMap = new HashMap<>();
            // The Facebook id is formatted into the query string; the map passed along is empty.
            String url = "http://203.0.113.10:8080/smartTradeWS/resources/VstService/checkFacebookUserAvailability?facebookId=%S";
            url = String.format(url, user.getFacebookId());
            progressBar.setVisibility(View.VISIBLE);
            serverManager.checkFacebookUserAvailability(url, hashMap, new OnResponseListener() {
                @Override
                public void onSuccess(Response response) {
                    // true marks this as a Facebook login when the user is stored.
                    setToSharedPreferences(LoginActivity.this, (UserResponse) response.getDataObj(), true);
                    PushNotificationActivity.registerUser(((UserResponse) response.getDataObj()).getUser().getUsername());
                    progressBar.setVisibility(View.GONE);
                    startActivity(new Intent(LoginActivity.this, MainActivity.class));
                    finish();
                }

                @Override
                public void onFailure(Response response) {
                    // "0007" starts the username dialog and registration; any other failure status
                    // logs out of Facebook and shows the generic error. The progress bar stays
                    // visible while the dialog is open and is hidden in every later outcome.
                    if (response.getStatus().equals("0007")) {
                        setUsername(new OnResponseListener() {
                            @Override
                            public void onSuccess(Response response) {
                                // The chosen username arrives as the dialog response's message and
                                // is put on the same User that carries the Facebook id and image.
                                user.setUsername(response.getMessage());
                                // Registers the Facebook user; a success stores the new user and
                                // opens MainActivity, just as an existing account would.
                                generalHandler.registration(LoginActivity.this, user, true, new
                                        OnResponseListener() {
                                            @Override
                                            public void onSuccess(Response response) {
                                                progressBar.setVisibility(View.GONE);
                                                setToSharedPreferences(LoginActivity.this, (UserResponse) response.getDataObj(), true);
                                                PushNotificationActivity.registerUser(user.getUsername());
                                                startActivity(new Intent(LoginActivity.this, MainActivity.class));
                                                finish();
                                            }

                                            @Override
                                            public void onFailure(Response response) {
                                                progressBar.setVisibility(View.GONE);
                                                AlertDialogUtility.showErrorDialog(LoginActivity.this, "Error", getString(R.string.try_again));
                                                // Each registration or dialog failure also logs out
                                                // of Facebook, so the next click starts a fresh
                                                // login.
                                                LoginManager.getInstance().logOut();
                                            }
                                        });
                            }

                            @Override
                            public void onFailure(Response response) {
                                progressBar.setVisibility(View.GONE);
                                AlertDialogUtility.showErrorDialog(LoginActivity.this, "Error", getString(R.string.try_again));
                                LoginManager.getInstance().logOut();
                            }
                        });
                    } else {
                        progressBar.setVisibility(View.GONE);
                        LoginManager.getInstance().logOut();
                        AlertDialogUtility.showErrorDialog(LoginActivity.this, "Error", getString(R.string.try_again));
                    }
                }
            });
        } else {
            AlertDialogUtility.showErrorDialog(LoginActivity.this, "Connection Error", getString(R.string.no_internet));
            LoginManager.getInstance().logOut();
        }
    }

    private void setUsername(final OnResponseListener onResponseListener) {
        // Forwards both outcomes of the username dialog unchanged to the caller's listener.
        DialogHandler dialogHandler = new DialogHandler();
        dialogHandler.setUsernameDialog(this, new OnResponseListener() {
            @Override
            public void onSuccess(Response response) {
                onResponseListener.onSuccess(response);
            }

            @Override
            public void onFailure(Response response) {
                onResponseListener.onFailure(response);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Hands every result to the Facebook SDK so it can finish the login and call the callback
        // registered in getFacebookData.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }
}
