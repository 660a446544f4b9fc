/*
 * Drives the registration screen under Robolectric through the shared App helpers. Results are
 * read back from field errors, saved preferences, started activities and dialogs. Each test
 * reaches the form from the login screen, either after a fresh start or after logging a player
 * out, and then acts on the views as a user would. The name check answers later than the UI, so
 * tests wait on flagName or on the username error before going on. Network loss is simulated by
 * clearing the shadow ConnectivityManager's active network.
 */
package com.cydeno.vst;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.CheckBox;
import android.widget.TextView;

import com.cydeno.util.SharedPreferencesUtil;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Register: the name check on leaving the field, the form rules, the terms screen, the birth-date picker. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {

    /**
     * Returns the view's error as a String, or null when none is set, so assertEquals and
     * assertNull can compare it directly.
     */
    private static String error(Activity activity, int id) {
        CharSequence error = ((TextView) activity.findViewById(id)).getError();
        return error == null ? null : error.toString();
    }

    @Test
    public void goodInputRegistersAndOpensMain() {
        MainActivity main = App.newPlayer("frank");
        assertEquals("frank", SharedPreferencesUtil.getStringPreferences(main, "vst_user_name"));
        assertEquals("frank@example.com", SharedPreferencesUtil.getStringPreferences(main, "vst_user_email"));
        assertEquals("10000", ((TextView) main.findViewById(R.id.cashTxt)).getText().toString());
    }

    @Test
    public void takenNameIsReportedWhenItsFieldLosesFocusAndBlocksRegistration() {
        MainActivity main = App.newPlayer("gina");
        // Item 7 logs the player out; the next started activity is the login screen, where the
        // same name is tried again.
        main.onItemClick(null, 7);
        LoginActivity login = App.open(shadowOf(main).getNextStartedActivity());
        RegistrationActivity registration = App.fillRegistration(login, "gina", "other@example.com", "secret1");
        // The taken-name error only appears once the check has answered, so the test waits for it
        // rather than asserting at once.
        App.waitFor(() -> error(registration, R.id.registration_username_editText) != null);
        assertEquals(registration.getString(R.string.username_taken), error(registration, R.id.registration_username_editText));
        // Register pressed while the name is marked taken must not start any activity.
        App.awaitReplies(() -> registration.findViewById(R.id.registerBtn).performClick());
        assertNull(shadowOf(registration).getNextStartedActivity());

        // a name with URL separators is checked whole; one changed after its check is checked again at Register
        App.type(registration, R.id.registration_username_editText, "gina&co");
        // Moving focus from the name field to the email field makes the name field lose focus,
        // which starts the check of "gina&co"; the test then waits for flagName to be set.
        registration.findViewById(R.id.registration_username_editText).requestFocus();
        registration.findViewById(R.id.registration_email_editText).requestFocus();
        App.waitFor(() -> registration.flagName);
        // The name is changed back to the taken "gina" after its check passed, so only the check
        // rerun at Register can catch it; the test waits for flagName to clear and then reads the
        // taken error.
        App.type(registration, R.id.registration_username_editText, "gina");
        registration.findViewById(R.id.registerBtn).performClick();
        App.waitFor(() -> !registration.flagName);
        assertEquals(registration.getString(R.string.username_taken), error(registration, R.id.registration_username_editText));
        assertNull(shadowOf(registration).getNextStartedActivity());
    }

    @Test
    public void formRules() {
        // "9lives", "not-an-email", the five-character "12345" and the unticked terms box each
        // break a rule, so one press of Register must set all four errors together.
        RegistrationActivity registration = App.fillRegistration(App.startToLogin(), "9lives", "not-an-email", "12345");
        ((CheckBox) registration.findViewById(R.id.register_iAgree_checkbox)).setChecked(false);
        registration.findViewById(R.id.registerBtn).performClick();
        assertEquals(registration.getString(R.string.accept_terms), error(registration, R.id.i_agreeTxt));
        assertEquals(registration.getString(R.string.invalid_email), error(registration, R.id.registration_email_editText));
        assertEquals(registration.getString(R.string.error_username_format), error(registration, R.id.registration_username_editText));
        // This message is a literal, not a string resource; 5 characters is one short of the 6
        // required.
        assertEquals("password must be at least 6 characters", error(registration, R.id.registration_password_editText));

        // Second round: "ab" gets invalid_username rather than the format error, an empty email
        // gets required, and secret1 against secret2 is a mismatch.
        App.type(registration, R.id.registration_username_editText, "ab");
        App.type(registration, R.id.registration_email_editText, "");
        App.type(registration, R.id.registration_password_editText, "secret1");
        App.type(registration, R.id.registration_confirmPassword_editText, "secret2");
        registration.findViewById(R.id.registerBtn).performClick();
        assertEquals(registration.getString(R.string.invalid_username), error(registration, R.id.registration_username_editText));
        assertEquals(registration.getString(R.string.required), error(registration, R.id.registration_email_editText));
        assertEquals(registration.getString(R.string.invalid_password), error(registration, R.id.registration_password_editText));
        // On a mismatch the error goes on the password field and the confirmation field is
        // emptied.
        assertEquals("", ((TextView) registration.findViewById(R.id.registration_confirmPassword_editText)).getText().toString());
        assertNull(shadowOf(registration).getNextStartedActivity());
    }

    @Test
    public void termsScreenTicksTheBoxAndThePickerFillsTheBirthDate() {
        RegistrationActivity registration = App.fillRegistration(App.startToLogin(), "hanna", "hanna@example.com", "secret1");
        ((CheckBox) registration.findViewById(R.id.register_iAgree_checkbox)).setChecked(false);
        // Tapping the terms text starts TermsActivity for a result; the test opens that intent
        // itself and later delivers the terms screen's result code and intent with receiveResult.
        registration.findViewById(R.id.i_agreeTxt).performClick();
        Intent termsIntent = shadowOf(registration).getNextStartedActivityForResult().intent;
        TermsActivity terms = App.open(termsIntent);
        terms.findViewById(R.id.terms_i_agreeCheckbox).performClick();
        terms.findViewById(R.id.terms_nextBtn).performClick();
        shadowOf(registration).receiveResult(termsIntent, shadowOf(terms).getResultCode(), shadowOf(terms).getResultIntent());
        assertTrue(((CheckBox) registration.findViewById(R.id.register_iAgree_checkbox)).isChecked());

        // The birth-date field opens the picker as a fragment tagged "Datepickerdialog"; idling
        // 500 ms lets it be added before it is looked up.
        registration.findViewById(R.id.registration_birthDate_editText).performClick();
        App.idle(500);
        DatePickerDialog picker = (DatePickerDialog) registration.getFragmentManager().findFragmentByTag("Datepickerdialog");
        assertTrue(picker.isAdded());
        // onDateSet takes a zero-based month: 2000, 2, 5 is shown day first as "5/3/2000", month
        // index 2 becoming 3.
        registration.onDateSet(picker, 2000, 2, 5);
        assertEquals("5/3/2000", ((TextView) registration.findViewById(R.id.registration_birthDate_editText)).getText().toString());
    }

    @Test
    public void withoutInternetRegistrationSaysSo() {
        RegistrationActivity registration = App.fillRegistration(App.startToLogin(), "ivan", "ivan@example.com", "secret1");
        // The name check is awaited first, so the later failure at Register comes from the missing
        // network rather than from the check.
        App.waitFor(() -> registration.flagName);
        ConnectivityManager cm = (ConnectivityManager) registration.getSystemService(Activity.CONNECTIVITY_SERVICE);
        // With no active network, Register must show the Connection Error dialog with the
        // no_internet text.
        shadowOf(cm).setActiveNetworkInfo(null);
        registration.findViewById(R.id.registerBtn).performClick();
        assertEquals("Connection Error: " + registration.getString(R.string.no_internet), App.dialogText());
    }
}
