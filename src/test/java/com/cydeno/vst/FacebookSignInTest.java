/*
 * Drives Facebook sign-in on LoginActivity under Robolectric, picking the Facebook account through
 * the system property vst.facebook.account, which the @After method clears so no test inherits
 * another's account. pressFacebook clicks the button and waits for either a dialog or a started
 * activity, and answer types a name into that dialog and reports the field's error text or null.
 * Results are checked against the stub web service through ServiceCalls, so steps wait with
 * App.waitFor for asynchronous replies.
 */
package com.cydeno.vst;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.EditText;

import com.cydeno.controllers.TestVstApplication;
import com.cydeno.stub.ServiceCalls;
import com.cydeno.util.SharedPreferencesUtil;
import com.google.gson.JsonObject;

import java.io.IOException;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Facebook sign-in through the Facebook stand-in (the account named by vst.facebook.account). */
@RunWith(RobolectricTestRunner.class)
public class FacebookSignInTest {

    @After
    public void signOutOfFacebook() {
        System.clearProperty("vst.facebook.account");
    }

    private static JsonObject userInfo(int userId) {
        // Asks the stub server directly rather than the app, so assertions see what the server
        // stored; the fields sit under the reply's user member.
        return ServiceCalls.call(TestVstApplication.server().url(), "getUserInfo?userId=" + userId, null).getAsJsonObject("user");
    }

    /** Presses the Facebook button; returns the user-name dialog when one is asked. */
    private static Dialog pressFacebook(LoginActivity login) {
        login.findViewById(R.id.registration_facebook_button).performClick();
        // Both outcomes are awaited because a known account goes straight to the next activity
        // with no dialog, as the second half of the first test relies on; the caller then ignores
        // the return value.
        App.waitFor(() -> App.latestDialog() != null && App.latestDialog().isShowing()
                || shadowOf(login).peekNextStartedActivity() != null);
        return App.latestDialog();
    }

    private static String answer(Dialog dialog, String name) {
        EditText field = dialog.findViewById(R.id.dialog_username_editText);
        field.setText(name);
        // Clearing the error first lets the wait below tell a fresh rejection from the previous
        // answer's error when one dialog is reused, as the second test does three times in a row.
        field.setError(null);
        dialog.findViewById(R.id.dialog_username_okBtn).performClick();
        App.waitFor(() -> field.getError() != null || !dialog.isShowing());
        // Null means the dialog closed and the name was accepted.
        return field.getError() == null ? null : field.getError().toString();
    }

    @Test
    public void newFacebookPlayerIsRegisteredWithPictureThenKnown() throws IOException {
        LoginActivity login = App.startToLogin();
        System.setProperty("vst.facebook.account", "1234567890:Jane Doe");
        assertNull(answer(pressFacebook(login), "jane"));
        MainActivity main = App.open(App.nextActivity(login));
        int id = SharedPreferencesUtil.getIntPreferences(main, "vst_user_id");
        JsonObject user = userInfo(id);
        assertEquals("jane", user.get("username").getAsString());
        assertEquals(1234567890L, user.get("facebookId").getAsLong());
        // The picture arrives after registration, so this polls until userImage is no longer
        // NO_IMAGE, then fetches that path relative to the server URL.
        App.waitFor(() -> !"NO_IMAGE".equals(userInfo(id).get("userImage").getAsString()));
        byte[] picture = ServiceCalls.fetch(TestVstApplication.server().url() + userInfo(id).get("userImage").getAsString(), null);
        // Joins the first two bytes big-endian, masking each to 0..255 because Java bytes are
        // signed; bytes 0xFF and 0xD8 give 0xFFD8.
        assertEquals(0xFFD8, (picture[0] & 0xFF) << 8 | picture[1] & 0xFF);

        // Item 7 leads back to a LoginActivity; pressing Facebook again with the same account must
        // reach MainActivity without asking a name and keep the stored user id.
        main.onItemClick(null, 7);
        login = App.open(shadowOf(main).getNextStartedActivity());
        pressFacebook(login);
        assertEquals(MainActivity.class, App.classOf(App.nextActivity(login)));
        assertEquals(id, SharedPreferencesUtil.getIntPreferences(login, "vst_user_id"));
    }

    @Test
    public void noInternetUserNameRulesAndCancel() {
        LoginActivity login = App.startToLogin();
        ConnectivityManager connectivity = (ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // Keeps the active network so it can be restored; with none, the click shows the
        // connection error dialog at once, so no wait is needed.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        login.findViewById(R.id.registration_facebook_button).performClick();
        assertEquals("Connection Error: " + login.getString(R.string.no_internet), App.dialogText());
        App.latestDialog().dismiss();
        shadowOf(connectivity).setActiveNetworkInfo(network);

        System.setProperty("vst.facebook.account", "42:Joe");
        Dialog dialog = pressFacebook(login);
        // Each rejected name leaves the same dialog open with a different error.
        assertEquals(login.getString(R.string.required), answer(dialog, ""));
        assertEquals(login.getString(R.string.invalid_username), answer(dialog, "jo"));
        assertEquals(login.getString(R.string.error_username_format), answer(dialog, "joe doe"));
        dialog.findViewById(R.id.dialog_username_cancelBtn).performClick();
        // After cancelling, no activity starts and the server is asked about id 42 directly; its
        // status must be 0007.
        assertEquals("Error: " + login.getString(R.string.try_again), App.dialogText());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertEquals("0007", ServiceCalls.call(TestVstApplication.server().url(), "checkFacebookUserAvailability?facebookId=42", null)
                .get("status").getAsString());
    }
}
