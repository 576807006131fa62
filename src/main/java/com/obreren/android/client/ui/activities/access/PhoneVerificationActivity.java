/*
 * Handles the SMS code step. It shows the number passed from PhoneInputActivity, copies what the
 * user types into one masked field across four PIN boxes, and sends the code for checking once
 * four characters are entered. A returned key logs the user in and opens the main screen chosen by
 * saved gender. No key sends the user to gender selection, with the phone number and PIN stored. A
 * resend link asks for a new code, and the third failed check closes the screen. Requests go
 * through the shared queue, tagged with this activity, and toggle the progress indicator.
 */
package com.obreren.android.client.ui.activities.access;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.github.obreren.droid_utils.logging.LogUtils;
import com.obreren.android.R;
import com.obreren.android.RegistrationPreferencesManager;
import com.obreren.android.api.model.auth.ApiKey;
import com.obreren.android.api.model.user.BaseUserProfile;
import com.obreren.android.api.rest.LuluVolleyError;
import com.obreren.android.authentication.AuthenticationManager;
import com.obreren.android.authentication.LoggedInUserDataLoader;
import com.obreren.android.client.tracking.LuluTrackingEvent;
import com.obreren.android.client.ui.activities.LuluBaseActivity;
import com.obreren.android.dudes.ui.activities.LuluDudeMainActivity;
import com.obreren.android.network.LuluRequestQueue;
import com.obreren.android.requests.registration.CheckMobileVerificationCodeRequest;
import com.obreren.android.requests.registration.GetMobileVerificationCodeRequest;
import com.obreren.android.ui.activities.LuluGirlMainActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class PhoneVerificationActivity extends LuluBaseActivity implements View.OnClickListener {

    private static final String TAG = PhoneInputActivity.class.getSimpleName();

    @InjectView(R.id.message_textview) TextView mTitleText;
    @InjectView(R.id.edit_text_mask) EditText mEditText;

    private String mPhoneNumber = "";
    private List<EditText> mPinCode;
    
    /**
     * Counts failed check responses for this instance. The error listener finishes the activity
     * once the count reaches 3, and nothing resets it.
     */
    private int mValidationAttempts = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Window features must be requested before setContentView adds content, so this call comes
        // first.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setTheme(R.style.Theme_Lulu_Registration);

        // Get phone number from intent
        mPhoneNumber = getIntent().getStringExtra(PhoneInputActivity.KEY_PHONE_NUMBER);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.phone_verification_screen);

        // Binds mTitleText and mEditText from the layout just set, so it must follow
        // setContentView and come before setUpViews, which attaches listeners to mEditText.
        ButterKnife.inject(this);

        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            // Shows the up arrow, whose android.R.id.home item is handled in
            // onOptionsItemSelected.
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        setTitle(R.string.activate_account);

        setUpViews();

        // The number received from the previous screen fills the format argument of the title
        // string.
        mTitleText.setText(getString(R.string.phone_verification_title, mPhoneNumber));
        
        //Tracked only first time activity is displayed
        if(savedInstanceState == null){
            LuluTrackingEvent.createEvent("Page Displayed")
                .addProperty("Q: Page Type", "SMS Code")
                .prepare();            
        }
    }

    /**
     * List order matters: box i of mPinCode displays the character at position i of mEditText,
     * because mPinWatcher indexes the list by edit position.
     */
    public void setUpViews() {

        // Actual Edit text
        EditText mPin1 = (EditText) findViewById(R.id.pin_1);
        EditText mPin2 = (EditText) findViewById(R.id.pin_2);
        EditText mPin3 = (EditText) findViewById(R.id.pin_3);
        EditText mPin4 = (EditText) findViewById(R.id.pin_4);

        mPinCode = new ArrayList<EditText>();
        mPinCode.add(mPin1);
        mPinCode.add(mPin2);
        mPinCode.add(mPin3);
        mPinCode.add(mPin4);

        TextView resendTextView = (TextView) findViewById(R.id.pin_resend);
        // A tap on this link reaches onClick, which requests a new code for the same number.
        resendTextView.setOnClickListener(this);
        
        // Every edit of the masked field is copied into the PIN boxes and may trigger the check.
        mEditText.addTextChangedListener(mPinWatcher);

        mEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // Keeps the soft keyboard visible while the masked field has focus, because
                    // all typing goes into that field and not into the boxes.
                    getWindow().setSoftInputMode(
                            WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
            }
        });
    }

    //////////////// TextChangeListener
    private TextWatcher mPinWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // A before value of 0 means characters were inserted at start with none removed, so
            // the box at that index gets the text from start onward. For example, typing 7 after
            // 12 gives start 2, and pin_3 shows 7. Otherwise characters were removed, and only the
            // box at start is cleared.
            if (before == 0) {
                mPinCode.get(start).setText(s.toString().substring(start));
            } else {
                mPinCode.get(start).setText("");
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {

            // Only an exact length of 4 sends a check. When the field is cleared after an error,
            // its length drops to 0 and no request is sent.
            if (mEditText.getText().toString().length() == 4) {
                String pinCode = mEditText.getText().toString();

                checkVerificationCode(pinCode);
            }
        }
    };

    //////////////////// Menu touch
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
            // Treats the up arrow the same as a back press.
            super.onBackPressed();
            return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }

    ////////////////////// On click

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        case R.id.pin_resend:
            // Resends to the number received in the intent, not to anything typed on this screen.
            getVerificationCode(mPhoneNumber);
            break;
        }
    }

    ///////////////////// Services calls
    private void checkVerificationCode(final String pinCode) {
        try {
            Response.Listener<ApiKey> listener = new Response.Listener<ApiKey>() {

                @Override
                public void onResponse(final ApiKey responseKey) {

                    // The keyboard is hidden before leaving this screen on either path.
                    forceSoftInputHide();

                    // A missing response or a null key means no account is known for this number,
                    // so registration starts. Otherwise the key is used to log in.
                    if (null == responseKey || null == responseKey.getKey()) {
                        // First login from this device --> Registration process
                        // Need to select Gender before continue with registration

                        // Save pin code and phone number, we will need them later in the registration process.
                        RegistrationPreferencesManager regManager = new RegistrationPreferencesManager(PhoneVerificationActivity.this);
                        // Stored in registration preferences because this activity finishes in
                        // onNewUserRegistration and cannot pass the phone number and PIN on
                        // directly.
                        regManager.setPhoneNumber(mPhoneNumber);
                        regManager.setPinCode(pinCode);
                        
                        onNewUserRegistration();
                    } else {
                        // LoggedInUser already existed, we can proceed
                        // Save the credentials
                        AuthenticationManager.get().setApiKey(responseKey);

                        // Continue with the user authentication process.
                        new LoggedInUserDataLoader(PhoneVerificationActivity.this,
                                responseKey,
                                new LoggedInUserDataLoader.LoginTasksListener() {

                                    @Override
                                    public void onLoginTasksComplete() {
                                        onLoggedIn();
                                    }

                                    @Override
                                    public void onError() {
                                        // Completion and error of the loader both lead to the same
                                        // navigation, so the user reaches the main screen even
                                        // when loading the user data reports an error.
                                        onLoggedIn();
                                    }
                                }).start();
                    }
                }
            };

            Response.ErrorListener errorListener = new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {

                    // The toast text is the message carried by the LuluVolleyError, and the logged
                    // text adds Volley's own message.
                    onApiError("Error happened while generating verification code: "
                            + error.getMessage(), ((LuluVolleyError) error).getLuluErrorMessage());
                    
                    // Clearing the masked field makes the watcher clear only the first box,
                    // because the deletion starts at 0, so this loop empties all four.
                    mEditText.setText("");
                    for(EditText text: mPinCode){
                        text.setText("");
                    }
                    
                    mValidationAttempts++;
                    // The third failure closes the screen. Counts of 1 and 2 let the user type the
                    // code again.
                    if(mValidationAttempts >= 3){
                        finish();
                    }
                }
            };

            CheckMobileVerificationCodeRequest checkCodeRequest = new CheckMobileVerificationCodeRequest(
                    mPhoneNumber, pinCode, ApiKey.class, listener, errorListener);
            // onApiError turns this indicator off on failure, and onLoggedIn turns it off on
            // login.
            setIndeterminateProgress(true);
            // Tagging with the activity groups its requests in the shared Volley queue, so they
            // can be cancelled together by tag.
            LuluRequestQueue.getQueue().add(checkCodeRequest)
                    .setTag(PhoneVerificationActivity.this);

        } catch (Exception e) {

            // Any exception thrown while building or queuing the request shows the same
            // verifying-error text in the log and the toast.
            onApiError(getString(R.string.verification_code_error_verifying),
                    getString(R.string.verification_code_error_verifying));

            e.printStackTrace();
        }
    }

    private void onNewUserRegistration() {
        //Using phone and pin, proceed to next steps
        final Intent intent = new Intent(this, GenderSelectionActivity.class);
        // Combining NEW_TASK with CLEAR_TASK starts gender selection in a fresh task with the
        // earlier access screens removed, so Back cannot return to them.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    private void onLoggedIn() {
        // LoggedInUser already existed and have been fully logged in, continue to
        // main activity directly
        LuluTrackingEvent.createEvent("Page Actioned")
            .addProperty("Q: Action Type", "Successful Login")
            .prepare();
        
        setIndeterminateProgress(false);

        // The gender saved with the API key picks the main screen. Any value other than FEMALE,
        // including null, opens the dude activity.
        BaseUserProfile.Gender gender = AuthenticationManager.get().getSavedApiKeyGender();

        Intent intent;
        
        // Switch main activity based on user gender
        if (gender == BaseUserProfile.Gender.FEMALE) {
            intent = LuluGirlMainActivity.getMainActivityIntent(this, true);
        } else {
            intent = LuluDudeMainActivity.getMainActivityIntent(this, true);
        }
        // The task is cleared for the main screen as well, so the login screens are dropped from
        // the back stack.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    private void onApiError(String logMessage, String toastMessage) {
        // Logs with TAG, stops the progress indicator and shows the second argument as a long
        // toast. Both request paths report their failures through this method.
        LogUtils.log(Log.ERROR, TAG, logMessage);
        setIndeterminateProgress(false);
        Toast.makeText(getApplicationContext(), toastMessage, Toast.LENGTH_LONG)
                .show();
    }

    private void getVerificationCode(String phoneNumber) {
        try {
            // Spaces and dashes are stripped before sending, so +1 555-0100 is sent as +15550100.
            GetMobileVerificationCodeRequest getCodeRequest = new GetMobileVerificationCodeRequest(
                    phoneNumber.replaceAll(" ", "").replaceAll("-", ""), Void.class,
                    new Response.Listener<Void>() {
                        @Override
                        public void onResponse(Void response) {
                            setIndeterminateProgress(false);
                            // On success only a confirmation dialog is shown, and the user stays
                            // here to type the new code.
                            new AlertDialog.Builder(PhoneVerificationActivity.this)
                                         .setTitle(getString(R.string.phone_verification_resent_title))
                                         .setMessage(getString(R.string.phone_verification_resent_message, mPhoneNumber))
                                         .setPositiveButton(android.R.string.yes,
                                                     new DialogInterface.OnClickListener() {
                                             public void onClick(DialogInterface dialog, int which) {
                                             // Do nothing
                                             }
                                         })
                                     .show();
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {

                            // Every resend failure is reported as an invalid phone number,
                            // whatever error the server returned.
                            onApiError(
                                    "Error happened while generating verification code: "
                                            + error.getMessage(),
                                    getString(R.string.verification_invalid_phone_number));
                            
                        }
                    });

            setIndeterminateProgress(true);
            LuluRequestQueue.getQueue().add(getCodeRequest)
            .setTag(PhoneVerificationActivity.this);
        } catch (JSONException e) {

            // The JSONException comes from the request constructor, and the log and the toast
            // share the generating-error text.
            onApiError(getString(R.string.verification_code_error_generating),
                    getString(R.string.verification_code_error_generating));

            e.printStackTrace();
        }
    }
}
