package com.cydeno.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Patterns;

/**
 * Network state and the form rules the screens check: e-mail format, user-name length and
 * user-name characters (strings invalid_email, invalid_username and error_username_format).
 */
public class GeneralController {

    public static final int USERNAME_MIN_LENGTH = 3;
    public static final int USERNAME_MAX_LENGTH = 15;

    private Context context;

    public GeneralController() {
    }

    public GeneralController(Context context) {
        this.context = context;
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    public boolean isValidEmail(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public boolean lengthUsername(String username) {
        return username.length() >= USERNAME_MIN_LENGTH && username.length() <= USERNAME_MAX_LENGTH;
    }

    /** A letter first, then letters, digits, '_' or '.'. */
    public boolean isValidUsername(String username) {
        return username.matches("[A-Za-z][A-Za-z0-9_.]*");
    }
}
