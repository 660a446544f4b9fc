/*
 * Covers sign-in, remember-me, forgotten password and log-out by driving LoginActivity,
 * ForgetPasswordActivity and MainActivity under Robolectric. Most tests start from
 * signUpThenLogOut, which registers a name and then logs out from the main screen. That leaves
 * them on a login screen whose saved profile has been cleared while the account still exists on
 * the server. Results are read from EditText errors, dialog text, saved preferences and the
 * activity the splash routes to.
 */
package com.cydeno.vst;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import com.cydeno.util.SharedPreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Sign in, the splash's remember-me route, forgotten password, log out. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    /**
     * Returns the EditText's error as a String, or null when no error is set.
     */
    private static String error(Activity activity, int id) {
        CharSequence error = ((EditText) activity.findViewById(id)).getError();
        return error == null ? null : error.toString();
    }

    private LoginActivity signUpThenLogOut(String name) {
        MainActivity main = App.newPlayer(name);
        // Position 7 logs out: main must be finishing, and its next started activity is the login
        // screen returned here.
        main.onItemClick(null, 7);
        assertTrue(main.isFinishing());
        return App.open(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void goodCredentialsOpenMainAndSaveTheProfile() {
        LoginActivity login = signUpThenLogOut("alice");
        // Log-out left the saved name empty; a good sign-in must write it back along with cash
        // 10000 and rank 1.
        assertEquals("", SharedPreferencesUtil.getStringPreferences(App.context(), "vst_user_name"));
        App.type(login, R.id.username_editText, "alice");
        App.type(login, R.id.password_editText, "secret1");
        login.findViewById(R.id.loginBtn).performClick();
        assertEquals(MainActivity.class, App.classOf(App.nextActivity(login)));
        assertEquals("alice", SharedPreferencesUtil.getStringPreferences(App.context(), "vst_user_name"));
        assertEquals(10000f, SharedPreferencesUtil.getFloatPreferences(App.context(), "vst_user_cash"), 0);
        assertEquals(1, SharedPreferencesUtil.getIntPreferences(App.context(), "vst_user_rank"));
    }

    @Test
    public void loginErrors() {
        LoginActivity login = App.startToLogin();
        // The checks run in order: an empty name is reported first, the password only once a name
        // is typed, and an unknown name only once both are filled.
        login.findViewById(R.id.loginBtn).performClick();
        assertEquals("Username must be filled", error(login, R.id.username_editText));
        App.type(login, R.id.username_editText, "nobody");
        login.findViewById(R.id.loginBtn).performClick();
        assertEquals("password must be filled", error(login, R.id.password_editText));
        App.type(login, R.id.password_editText, "whatever");
        login.findViewById(R.id.loginBtn).performClick();
        assertEquals("Sorry: " + login.getString(R.string.username_does_not_exist), App.dialogText());
    }

    @Test
    public void wrongPasswordShowsItsDialog() {
        LoginActivity login = signUpThenLogOut("bob");
        App.type(login, R.id.username_editText, "bob");
        App.type(login, R.id.password_editText, "wrong-one");
        login.findViewById(R.id.loginBtn).performClick();
        assertEquals("Sorry: " + login.getString(R.string.wrong_password), App.dialogText());
        // After the wrong-password dialog the login button is enabled again, so the player can
        // retry.
        assertTrue(login.findViewById(R.id.loginBtn).isEnabled());
    }

    @Test
    public void rememberMeSkipsLoginAtTheNextStart() {
        LoginActivity login = signUpThenLogOut("carol");
        // The remember-me box is ticked before signing in; at the next start the splash must go
        // straight to MainActivity.
        login.findViewById(R.id.rememberMe_checkbox).performClick();
        App.type(login, R.id.username_editText, "carol");
        App.type(login, R.id.password_editText, "secret1");
        login.findViewById(R.id.loginBtn).performClick();
        App.nextActivity(login);
        assertEquals(MainActivity.class, App.routeFromSplash());
    }

    @Test
    public void logOutClearsDataAndTheNextStartGoesToLogin() {
        LoginActivity login = signUpThenLogOut("dave");
        // Log-out resets the saved user id to 0, and the next start then goes to the login screen.
        assertEquals(0, SharedPreferencesUtil.getIntPreferences(login, "vst_user_id"));
        assertEquals(LoginActivity.class, App.routeFromSplash());
    }

    @Test
    public void forgottenPassword() {
        LoginActivity login = signUpThenLogOut("erin");
        login.findViewById(R.id.forget_password).performClick();
        ForgetPasswordActivity forget = App.open(shadowOf(login).getNextStartedActivity());
        // Same order as on login: an empty field first, then an unknown name, then a known one,
        // for which the success dialog says to check email.
        forget.findViewById(R.id.forget_passwordBtn).performClick();
        assertEquals("Username must be filled", error(forget, R.id.forgetPass_editText));
        App.type(forget, R.id.forgetPass_editText, "nobody");
        forget.findViewById(R.id.forget_passwordBtn).performClick();
        assertEquals("Sorry: " + forget.getString(R.string.username_does_not_exist), App.dialogText());
        // The error dialog is dismissed so that the success dialog is the one read next.
        App.latestDialog().dismiss();
        App.type(forget, R.id.forgetPass_editText, "erin");
        forget.findViewById(R.id.forget_passwordBtn).performClick();
        assertEquals("Success: " + forget.getString(R.string.check_your_email), App.dialogText());
    }

    @Test
    public void registeredNamePasswordAndEmailAreSentAsTyped() {
        // The name has spaces round it, the email a "+" and the password "&" and "#", all
        // characters with a meaning in a URL query; signing in below as "mona" with the same
        // password must still succeed.
        RegistrationActivity registration = App.fillRegistration(App.startToLogin(), " mona ", "mona+vst@example.com", "p&ss#word");
        App.waitFor(() -> registration.flagName);
        registration.findViewById(R.id.registerBtn).performClick();
        MainActivity main = App.open(App.nextActivity(registration));
        // The "+" must survive the round trip, since form-encoded queries read "+" as a space.
        assertEquals("mona+vst@example.com", SharedPreferencesUtil.getStringPreferences(main, "vst_user_email"));
        main.onItemClick(null, 7);
        LoginActivity login = App.open(shadowOf(main).getNextStartedActivity());
        App.type(login, R.id.username_editText, "mona");
        App.type(login, R.id.password_editText, "p&ss#word");
        login.findViewById(R.id.loginBtn).performClick();
        assertEquals(MainActivity.class, App.classOf(App.nextActivity(login)));
    }
}
