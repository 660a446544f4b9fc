/*
 * Adds two things to AppCompatActivity: one call that writes a whole sign-in reply into
 * preferences, and an int view id that BaseFragment uses as the Snackbar anchor.
 */
package com.cydeno.util;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;

import com.cydeno.models.data.UserResponse;

/**
 * Base of the signed-in screens: stores the signed-in player's profile in the "vst_*"
 * preferences the screens read, and keeps the id of the view on which fragments show their
 * messages.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Stays 0 until a subclass calls setId, and a Snackbar anchored on a missing view cannot be
     * shown.
     */
    private int id;

    /**
     * Both getUser() and getUserProfile() must be non-null, or a NullPointerException stops the
     * writes partway through. Each write is applied separately and asynchronously, but reads in
     * this process see the values at once.
     */
    public void setToSharedPreferences(Context context, UserResponse userResponse, boolean facebookUser) {
        SharedPreferencesUtil.setIntPreferences(context, "vst_user_id", userResponse.getUser().getUserId());
        SharedPreferencesUtil.setStringPreferences(context, "vst_user_name", userResponse.getUser().getUsername());
        SharedPreferencesUtil.setStringPreferences(context, "vst_user_email", userResponse.getUser().getUserEmail());
        SharedPreferencesUtil.setIntPreferences(context, "vst_market_id", userResponse.getUserProfile().getUserMarketId());
        SharedPreferencesUtil.setIntPreferences(context, "vst_user_rank", userResponse.getUserProfile().getUserRank());
        SharedPreferencesUtil.setFloatPreferences(context, "vst_user_cash", userResponse.getUserProfile().getCashAmount());
        SharedPreferencesUtil.setFloatPreferences(context, "vst_credit_balance", userResponse.getUserProfile().getUserCredit());
        SharedPreferencesUtil.setFloatPreferences(context, "vst_total_wealth", userResponse.getUserProfile().getTotalWealth());
        SharedPreferencesUtil.setStringPreferences(context, "vst_share_value", userResponse.getUserProfile().getShareValue());
        // Written last and taken from the argument rather than from the reply.
        SharedPreferencesUtil.setBooleanPreferences(context, "vst_facebook_user", facebookUser);
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
