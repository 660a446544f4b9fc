/*
 * Collects a new account's username, email, password, gender and birth date, checks them on the
 * device, and creates the account through GeneralHandler when a network is available. The username
 * is checked with the server each time its field loses focus, and again on Register if the name
 * last confirmed as free differs from the one typed. flagName and checkedName carry that result
 * from the focus listener to the Register button. The terms checkbox can be ticked directly or by
 * returning from TermsActivity under request code 1. A successful registration saves the returned
 * user, registers the name for push notifications and replaces this screen with MainActivity.
 */
package com.cydeno.vst;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.cydeno.interfaces.OnResponseListener;
import com.cydeno.models.data.Response;
import com.cydeno.models.data.User;
import com.cydeno.models.data.UserResponse;
import com.cydeno.util.AlertDialogUtility;
import com.cydeno.util.BaseActivity;
import com.cydeno.util.GeneralController;
import com.cydeno.util.GeneralHandler;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.util.Calendar;

public class RegistrationActivity extends BaseActivity implements View.OnClickListener , DatePickerDialog.OnDateSetListener{

    private TextView terms , birthDate;
    private EditText username , password , confirmPassword , email ;
    private RadioGroup radioGroup;
    private RadioButton gender ;
    private CheckBox agreeTerms ;
    private GeneralController generalController;
    private GeneralHandler generalHandler; //handler object to manges API methods

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.registration);
        initializeViews();
        // Leaving the username field starts the server check, so a taken name is flagged before
        // Register is pressed.
        username.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus) {
                    checkUserNameAvailability();
                }
            }
        });
    }
    /**
     * Only the availability callbacks change this. It tells of checkedName, the name last checked:
     * Register checks the name first when it was never checked (no network when the field lost
     * focus, or the field never lost focus) or has changed since.
     */
    boolean flagName=false;
    /**
     * Holds the exact trimmed name that the last successful check accepted; it stays null until
     * one succeeds, and a failed check leaves it as it was, so only flagName marks the failure.
     */
    private String checkedName;
    // use to check if the User Name is available before creating a new account.
    private void  checkUserNameAvailability(){
        // Without a network nothing is sent, and the flag and checked name keep their old values;
        // Register then reports the missing connection itself.
        if (generalController.isNetworkAvailable()) {
            // Captured as final so the callback records the name that was sent, even if the field
            // is edited before the reply arrives.
            final String name = username.getText().toString().trim();
            generalHandler.checkUserName(name,getApplicationContext() ,new OnResponseListener(){
                @Override
                public void onSuccess(Response response) {
                    //available user Name
                    Log.i("response", "flage true");
                    flagName=true;
                    checkedName=name;
                }

                @Override
                public void onFailure(Response response) {
                    // The server's message is shown on the field itself rather than in a dialog.
                    username.setError(response.getMessage());
                    flagName=false;
                    Log.i("response", "flage false");
                }
            });
        }
    }


    // initialize all views
    private void initializeViews(){
       // Supplies the network check and the email and username format rules used by validation and
       // registration.
       generalController = new GeneralController(getApplicationContext());
        generalHandler= GeneralHandler.getInstance(this); //initialize the GeneralHandler (Singleton class)
        terms = (TextView)findViewById(R.id.i_agreeTxt);
         radioGroup = (RadioGroup)findViewById(R.id.register_genderGroup);
         username = (EditText) findViewById(R.id.registration_username_editText);
          password = (EditText) findViewById(R.id.registration_password_editText);
         confirmPassword = (EditText) findViewById(R.id.registration_confirmPassword_editText);
         birthDate = (TextView) findViewById(R.id.registration_birthDate_editText);
         email = (EditText) findViewById(R.id.registration_email_editText);
        Button register = (Button) findViewById(R.id.registerBtn);

         agreeTerms = (CheckBox)findViewById(R.id.register_iAgree_checkbox);
        // The checkbox, Register button, terms label and birth-date field all route to onClick,
        // which tells them apart by view id.
        agreeTerms.setOnClickListener(this);
        register.setOnClickListener(this);
        terms.setOnClickListener(this);
        birthDate.setOnClickListener(this);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Underlines the whole label, from index 0 to its length, so it reads as a link to
        // TermsActivity.
        SpannableString content = new SpannableString(getString(R.string.terms_and_Condition));
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        terms.setText(content);


    }
    private ProgressBar progressBar;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is the TermsActivity launch in onClick; a returned click of true ticks
        // the box, while false or a cancelled return changes nothing, so this path never unticks
        // it.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                boolean click=data.getBooleanExtra("click", false);
                if (click) {
                        agreeTerms.setChecked(true);
                }
            }
        }
    }
    @Override
    public void onClick (View v){
        switch (v.getId()){
            case R.id.registerBtn :
                validateBeforeRegister();
                break;

            case R.id.registration_birthDate_editText :
                Calendar now=Calendar.getInstance();
                // The picker opens on today's date; Calendar.MONTH is zero-based, which is the
                // form onDateSet receives back.
                DatePickerDialog datepickerdialog = DatePickerDialog.newInstance(this,
                        now.get(Calendar.YEAR),
                        now.get(Calendar.MONTH),
                        now.get(Calendar.DAY_OF_MONTH)
                );

               datepickerdialog.vibrate(true);
                datepickerdialog.dismissOnPause(true);
                datepickerdialog.showYearPickerFirst(true);
                datepickerdialog.setAccentColor(getResources().getColor(R.color.darkGreen));
                // This tag must match the lookup in onResume, which attaches this activity as
                // listener again.
                datepickerdialog.show(getFragmentManager(), "Datepickerdialog");
                break;

            case R.id.i_agreeTxt :
                // Opened for a result so onActivityResult can tick the checkbox when the user
                // agreed on the terms screen.
                startActivityForResult(new Intent(this, TermsActivity.class) ,1 );
                break;
        }
    }

    // this method validate all inputs before register
    private void validateBeforeRegister (){
        // Each of the four checks adds one when it passes and subtracts one when it fails, so
        // count reaches 4 only when all pass; three passes and one failure give 2.
        int count=0;

        // if user doesn't choose agree term , then show error
        if (!agreeTerms.isChecked()){
            terms.setError(getResources().getString(R.string.accept_terms));
            count--;
        }else                                                             count++; // i agree terms checked


        // validating email ,
        if(email.getText().toString().trim().equals(""))
        {
            email.setError(getResources().getString(R.string.required));
            count--;
        }
        else if(!generalController.isValidEmail(email.getText().toString().trim())){
            email.setError(getResources().getString(R.string.invalid_email));
            count--;
        }
        else count++;

       // username validation
        if (username.getText().toString().trim().equals("")){
            username.setError(getResources().getString(R.string.required));
            count--;
        }
        else if ((!generalController.lengthUsername(username.getText().toString().trim()))){
            username.setError(getResources().getString(R.string.invalid_username));
            count--;
        }
        else if(!generalController.isValidUsername(username.getText().toString().trim())){
            count--;
            username.setError(getResources().getString(R.string.error_username_format));
        }
        else count++;

        // password validation
        if (password.getText().toString().trim().length()==0){
            // Passwords are trimmed before every check, so one made only of spaces counts as
            // empty.
            password.setError(getResources().getString(R.string.required));
            count--;
        }
        else if (password.getText().toString().trim().length()<6) {
            // A trimmed length of 5 fails here, while 6 passes on to the match check.
            password.setError("password must be at least 6 characters");
            count--;
        }
        else if (!password.getText().toString().trim().equals(confirmPassword.getText().toString().trim()) || password.getText().toString().trim().equals("")){
           // On a mismatch both fields are cleared so the two are typed again together.
           password.setError(getResources().getString(R.string.invalid_password));
           password.setText("");
           confirmPassword.setText("");
           count--;
        }
        else count++;

        if(count==4){
            registrationUser(); // all user's input valid , then register new user.
        }
    }

    // register new User
    private void registrationUser(){
        // The trimmed values sent to the server are the same ones validation checked.
        final User user = new User();
        user.setUsername(username.getText().toString().trim());
        user.setUserEmail(email.getText().toString().trim());
        user.setPassword(password.getText().toString().trim());

        // getCheckedRadioButtonId returns -1 when no gender is chosen; gender is then left unset
        // on the user, so it is optional.
        int selectedId = radioGroup.getCheckedRadioButtonId();
        gender = (RadioButton) findViewById(selectedId);

        Log.i("selsect",""+selectedId);
        if(selectedId!=-1)
            user.setGender(gender.getText().toString());

        // Sends the text shown in the field, day/month/year as onDateSet writes it, or whatever
        // the field holds if no date was picked.
        user.setBirthDate(birthDate.getText().toString());
// user name must be available: a name not checked as it stands is checked now (a taken one shows
// its error on the field, a free one registers at the next press)
        if(generalController.isNetworkAvailable() && (!flagName || !user.getUsername().equals(checkedName))){
            // No registration request is sent on this press and no progress bar is shown while the
            // check runs.
            checkUserNameAvailability();
        } else{
        //check for internet connection
        if (generalController.isNetworkAvailable()) {
            // The progress bar is hidden only on failure; on success the activity finishes while
            // it is still visible.
            progressBar.setVisibility(View.VISIBLE);
            // call Registration API
            generalHandler.registration(this, user, false, new OnResponseListener() {
                @Override
                public void onSuccess(Response response) {
                    // Stores the returned UserResponse before leaving the screen; the cast relies
                    // on a successful response carrying that type.
                    setToSharedPreferences(RegistrationActivity.this, (UserResponse) response.getDataObj(), false);
                    // add registered user to Parse
                    addUserToParse(user);

                    startActivity(new Intent(RegistrationActivity.this, MainActivity.class));
                    // Finishing removes registration from the back stack, so Back from
                    // MainActivity does not return here.
                    finish();
                }

                @Override
                public void onFailure(Response response) {
                    progressBar.setVisibility(View.INVISIBLE);
                    AlertDialogUtility.showErrorDialog(RegistrationActivity.this, "Error", getString(R.string.try_again));
                }
            });
        } else {
            // Reached when there is no network at press time, whatever the state of the name
            // check.
            AlertDialogUtility.showErrorDialog(this, "Connection Error", getString(R.string.no_internet));
        }
    }
    }
    private void addUserToParse(User user) {
        // Passes only the username to PushNotificationActivity's static registration.
        PushNotificationActivity.registerUser(user.getUsername());
    }


    @Override
    public void onResume() {

        super.onResume();
        // After the activity is recreated the fragment manager may restore the picker under its
        // tag; setting the listener again lets the chosen date reach this instance.
        DatePickerDialog datepickerdialog = (DatePickerDialog) getFragmentManager().findFragmentByTag("Datepickerdialog");
        if(datepickerdialog != null) {
            datepickerdialog.setOnDateSetListener(this);
        }
    }
    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        // monthOfYear is zero-based, so day 5, monthOfYear 2 and a year y are written as 5/3/y.
        birthDate.setText(new StringBuilder().append(dayOfMonth).append("/").append(monthOfYear+1).append("/").append(year));
    }
}
