/*
 * Shows the user's profile and lets them change email, password and picture. onCreateView fills
 * the fields from shared preferences, then checkIfFacebookUser hides the editing controls for
 * Facebook accounts; both account types then call getUserInfo, whose success overwrites the fields
 * with server values. Text and focus listeners show the save button only when something could be
 * saved, and flag an invalid email or mismatched passwords. Save sends editUserProfile with only
 * the changed fields. A picture picked from the gallery comes back in onActivityResult, is
 * rotated, shown in a second image view and uploaded through GeneralHandler.
 */
package com.cydeno.fragment;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.cydeno.controllers.VstApplication;
import com.cydeno.interfaces.OnResponseListener;
import com.cydeno.models.data.Response;
import com.cydeno.models.data.UserResponse;
import com.cydeno.util.AlertDialogUtility;
import com.cydeno.util.BaseFragment;
import com.cydeno.util.GeneralHandler;
import com.cydeno.util.RotateImage;
import com.cydeno.util.SharedPreferencesUtil;
import com.cydeno.vst.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.HashMap;
import java.util.Map;

/**
 * Listens for clicks, for text changes on the email and confirm fields, and for focus changes on
 * the confirm field.
 */
public class ProfileFragment extends BaseFragment implements View.OnClickListener , TextWatcher , View.OnFocusChangeListener {

    /**
     * Shows a bitmap picked from the gallery; it is made visible only after a pick, in place of
     * userImage.
     */
    private CircleImageView profile_userImageView;

    private EditText email;
    private EditText password;
    private EditText confirmPassword;

    /**
     * Shows the server picture loaded by URL through the Volley ImageLoader, and is hidden once a
     * local pick replaces it.
     */
    private com.cydeno.util.CircleImageView userImage;

    private Button save;
    private ProgressBar progressBar;
    private TextView username;
    /**
     * Filled by a successful getUserInfo reply.
     */
    private UserResponse user;
    private Intent galleryIntent;
    private TextView cash;
    private TextView wealth;
    private TextView share;
    private TextView creditBalance;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.my_profile , container , false);
        VstApplication.numOfFragment = 6;

        initializeViews(v);
        // Shows the stored values at once; getUserInfo later replaces them with the server's
        // values.
        setUserInfo();
        checkIfFacebookUser(v);
        // Watchers are attached after the stored values are set, so that first fill never runs
        // onTextChanged; the later server fill in setUserInfo(UserResponse) does.
        email.addTextChangedListener(this);
        confirmPassword.setOnFocusChangeListener(this);
        confirmPassword.addTextChangedListener(this);
        return v;
    }

    private void setUserInfo() {
        email.setText(SharedPreferencesUtil.getStringPreferences(getActivity(),"vst_user_email"));
        username.setText(SharedPreferencesUtil.getStringPreferences(getActivity() , "vst_user_name"));
        // Float preferences are shown with String.valueOf, so 1500f appears as "1500.0"; the share
        // value is stored and shown as a string.
        float wealthValue = SharedPreferencesUtil.getFloatPreferences(getActivity() , "vst_total_wealth");
        float creditBalanceValue = SharedPreferencesUtil.getFloatPreferences(getActivity() , "vst_credit_balance");
        float cashValue = SharedPreferencesUtil.getFloatPreferences(getActivity() , "vst_user_cash");
        cash.setText(String.valueOf(cashValue));
        wealth.setText(String.valueOf(wealthValue));
        share.setText(SharedPreferencesUtil.getStringPreferences(getActivity() , "vst_share_value"));
        creditBalance.setText(String.valueOf(creditBalanceValue));
    }

    /**
     * Facebook accounts lose the email, password and edit controls, and both image views are
     * disabled so no gallery pick starts. Only this path shows the progress bar before calling
     * getUserInfo.
     */
    private void checkIfFacebookUser(View view) {
        if(SharedPreferencesUtil.getBooleanPreferences(getActivity() , "vst_facebook_user")) {
            view.findViewById(R.id.profile_email_str).setVisibility(View.GONE);
            email.setVisibility(View.GONE);
            view.findViewById(R.id.profile_changePassword_str).setVisibility(View.GONE);
            confirmPassword.setVisibility(View.GONE);
            view.findViewById(R.id.profile_confirmPassword_str).setVisibility(View.GONE);
            view.findViewById(R.id.profile_newPassword_str).setVisibility(View.GONE);
            password.setVisibility(View.GONE);
            view.findViewById(R.id.profile_editLayout).setVisibility(View.GONE);
            view.findViewById(R.id.profile_PasswordStr).setVisibility(View.GONE);
            userImage.setEnabled(false);
            profile_userImageView.setEnabled(false);
            progressBar.setVisibility(View.VISIBLE);
            getUserInfo();
        }else
            getUserInfo();

    }

    private void setUserInfo(UserResponse user) {
        email.setText(user.getUser().getUserEmail());
        username.setText(user.getUser().getUsername());
        cash.setText(String.valueOf(user.getUserProfile().getCashAmount()));
        wealth.setText(String.valueOf(user.getUserProfile().getTotalWealth()));
        share.setText(user.getUserProfile().getShareValue());
        creditBalance.setText(String.valueOf(user.getUserProfile().getUserCredit()));
        String path = "http://203.0.113.10:8080/images/images/userImages/";
        // Removes doubled single quotes from the stored image path, then keeps only the part after
        // the last "/" and appends it to the image base path, so "x/y/pic.jpg" loads the base path
        // plus "pic.jpg".
        String profile_path = user.getUser().getUserImage().replaceAll("''" , "");
        ImageLoader imageLoader = VstApplication.getInstance().getImageLoader();
        // The "NO_IMAGE" check uses the raw value, not the cleaned one; when it matches, the view
        // keeps whatever picture it already has.
        if(!user.getUser().getUserImage().equals("NO_IMAGE")) {
            String[] split = profile_path.split("/");
            path += split[split.length - 1];
            userImage.setImageUrl(path, imageLoader);
        }
    }

    private void getUserInfo() {
        if(generalController.isNetworkAvailable()) {
            // The user id is sent as the userId query parameter.
            String url = String.format("http://203.0.113.10:8080/smartTradeWS/resources/VstService/getUserInfo?userId=%s", userId);
            serverManager.getUserInfo(url,new OnResponseListener() {
                @Override
                public void onSuccess(Response response) {
                    user = (UserResponse) response.getDataObj();
                    setUserInfo(user);
                    progressBar.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onFailure(Response response) {
                    // Failure is ignored once the fragment is detached, since getString and the
                    // dialog need an attached activity.
                    if (!isAdded())
                        return;
                    AlertDialogUtility.showErrorDialog(getActivity(), "Error", getString(R.string.try_again));
                    progressBar.setVisibility(View.INVISIBLE);
                }
            });
        }else {
            showMsgNoInternetConnection();
            progressBar.setVisibility(View.INVISIBLE);
        }
    }

    private void initializeViews(View v) {
        profile_userImageView = (CircleImageView) v.findViewById(R.id.profile_userImageView);

        email = (EditText) v.findViewById(R.id.profile_email);
        password = (EditText) v.findViewById(R.id.profile_newPasswordTxt);
        confirmPassword = (EditText) v.findViewById(R.id.profile_confirmPasswordTxt);

        userImage = (com.cydeno.util.CircleImageView) v.findViewById(R.id.profile_userImage);
        username = (TextView) v.findViewById(R.id.profile_username);
        progressBar = (ProgressBar) v.findViewById(R.id.progressBar_profile);
        save = (Button) v.findViewById(R.id.profile_save_edit);
        // Clicking the edit area only clears focus from the three text fields; see onClick.
        RelativeLayout layoutEditInfo = (RelativeLayout) v.findViewById(R.id.profile_edit);
        layoutEditInfo.setOnClickListener(this);
        LinearLayout editBtnLayout = (LinearLayout) v.findViewById(R.id.profile_editBtn_layout);
        cash = (TextView) v.findViewById(R.id.profile_cashTxt);
        wealth = (TextView) v.findViewById(R.id.profile_wealthTxt);
        share = (TextView) v.findViewById(R.id.profile_shareValueStr);
        creditBalance = (TextView) v.findViewById(R.id.profile_balanceTxt);
        editBtnLayout.setOnClickListener(this);
        userImage.setOnClickListener(this);
        profile_userImageView.setOnClickListener(this);
        save.setOnClickListener(this);
        // Clearing focus at startup keeps the keyboard from opening on the email field.
        email.clearFocus();
        password.clearFocus();
        confirmPassword.clearFocus();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Both image views start the same gallery pick with request code 1, and the result
            // arrives in onActivityResult.
            case R.id.profile_userImage:
                Log.i("imageClick" , "profile_userImage");
                galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(galleryIntent, 1);
                break;
            case R.id.profile_userImageView:
                Log.i("imageClick" , "profile_userImageView");
                galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(galleryIntent, 1);
                break;

            case R.id.profile_edit:
                // Clearing focus from confirmPassword runs onFocusChange, which checks the
                // passwords and the email.
                email.clearFocus();
                password.clearFocus();
                confirmPassword.clearFocus();
                break;

            case R.id.profile_save_edit:
                editUserProfile();
                break;
            default:
                break;
        }
    }

    private void editUserProfile() {
        // Both checks run before flag is read, so an invalid email and mismatched passwords are
        // flagged together; a mismatch also empties the confirm field.
        boolean flag = true;
          if(!generalController.isValidEmail(email.getText().toString().trim())) {
              email.setError(getResources().getString(R.string.invalid_email));
              flag = false;
          }
        if(!password.getText().toString().equals(confirmPassword.getText().toString())) {
            confirmPassword.setError(getResources().getString(R.string.invalid_password));
            confirmPassword.setText("");
            flag = false;
        }
        if(flag) {
            Map<String , String> params = new HashMap<>();
            progressBar.setVisibility(View.VISIBLE);
            // userId is always sent; the password is added only when it is non-blank and matches
            // the confirmation.
            params.put("userId" , String.valueOf(userId));
            if(password.getText().toString().equals(confirmPassword.getText().toString())&&
                    !password.getText().toString().trim().equals("") && !password.getText().toString().trim().equals(null)) {
                params.put("password", password.getText().toString());
            }
            // The email is added only when its trimmed text differs from the stored email, so a
            // save with no real change sends only userId.
            if(!email.getText().toString().trim().equals(SharedPreferencesUtil.getStringPreferences(getActivity() , "vst_user_email")))
                params.put("email", email.getText().toString());
            // The progress bar is already visible here; the offline branch hides it again after
            // the no-internet message.
            if(generalController.isNetworkAvailable())
                serverManager.editUserInfo("http://203.0.113.10:8080/smartTradeWS/resources/VstService/editUserProfile", params, new OnResponseListener() {
                    @Override
                    public void onSuccess(Response response) {
                        // Callbacks return early once the fragment is detached, because the dialog
                        // and getString need an attached activity.
                        if (!isAdded())
                            return;
                        AlertDialogUtility.showSuccessDialog(getActivity(), "Successfully", getString(R.string.done));
                        progressBar.setVisibility(View.INVISIBLE);
                    }
                    @Override
                    public void onFailure(Response response) {
                        if (!isAdded())
                            return;
                        AlertDialogUtility.showErrorDialog(getActivity(), "Error", getString(R.string.try_again));
                        progressBar.setVisibility(View.INVISIBLE);
                    }
                });
            else {
                showMsgNoInternetConnection();
                progressBar.setVisibility(View.INVISIBLE);
            }
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every RESULT_OK result is handled as a gallery pick; the requestCode is not examined.
        if ( resultCode == Activity.RESULT_OK) {
            Uri selectedImage = data.getData();
            // Asks the content resolver for the DATA column to get a file path that BitmapFactory
            // can decode.
            String[] filePathColumn = {MediaStore.Images.Media.DATA};
            Cursor cursor = getActivity().getContentResolver().query(selectedImage, filePathColumn, null, null, null);
            // no cursor: the gallery cannot say where the picture is, so there is nothing to show
            if (cursor == null)
                return;
            cursor.moveToFirst();
            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            String picturePath = cursor.getString(columnIndex);
            cursor.close();
            Bitmap b = BitmapFactory.decodeFile(picturePath);
            RotateImage rotateImage = new RotateImage();
            // RotateImage gets the file path as well as the bitmap, so it can correct the
            // picture's orientation.
            Bitmap bitmap = rotateImage.getOrientationCorrectedPhoto(b, picturePath);
            // Swaps which image view is visible so the picked bitmap replaces the server picture
            // on screen before the upload finishes.
            userImage.setVisibility(View.INVISIBLE);
            profile_userImageView.setVisibility(View.VISIBLE);
            profile_userImageView.setImageBitmap(bitmap);

            GeneralHandler generalHandler = GeneralHandler.getInstance(getActivity());
            generalHandler.uploadUserImage(getActivity(), bitmap);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Save is shown first and hidden again when the email is empty or equals the stored one
        // and both password fields are blank; for example, the stored email with empty passwords
        // hides it, and one typed password character shows it.
        save.setVisibility(View.VISIBLE);
        if((email.getText().toString().trim().isEmpty() || SharedPreferencesUtil.getStringPreferences(getActivity() , "vst_user_email").equals(email.getText().toString())) &&
                password.getText().toString().trim().isEmpty() && confirmPassword.getText().toString().trim().isEmpty() &&
                (password.getText().toString().trim().isEmpty() || password.getText().toString().trim().equals(null) || !password.getText().toString().equals(confirmPassword.getText().toString())))
                 save.setVisibility(View.GONE);

        // Only sets an error on an invalid email; it never clears an earlier error.
        if(!generalController.isValidEmail(email.getText().toString().trim()))
            email.setError(getResources().getString(R.string.invalid_email));

    }

    @Override
    public void afterTextChanged(Editable s) {

    }
    @Override
    public void onResume() {
        super.onResume();
        VstApplication.getInstance().trackScreenView("My ProfileFragment");
        // Clears focus on each resume as well, so returning from the gallery does not leave a
        // field focused.
        email.clearFocus();
        password.clearFocus();
        confirmPassword.clearFocus();
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Runs only when confirmPassword loses focus. A mismatch marks both fields and empties
        // them, and the email is checked again.
        if(!hasFocus) {
            if (!password.getText().toString().equals(confirmPassword.getText().toString())) {
                password.setError("password not match");
                confirmPassword.setError("password not match");
                password.setText("");
                confirmPassword.setText("");
            }
            if(!generalController.isValidEmail(email.getText().toString().trim()))
                email.setError(getResources().getString(R.string.invalid_email));
        }
    }
}
