package com.obreren.android.client.ui.activities.access;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obreren.android.R;
import com.obreren.android.api.model.LuluError;
import com.obreren.android.api.rest.LuluVolleyError;
import com.obreren.android.client.tracking.LuluTrackingEvent;
import com.obreren.android.client.ui.activities.LuluBaseActivity;
import com.obreren.android.client.utils.PhoneUtils;
import com.obreren.android.network.LuluRequestQueue;
import com.obreren.android.requests.registration.GetMobileVerificationCodeRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONException;

/**
 * First registration step: the user picks a country and types a phone number, and the verify
 * button asks the server to send a code, then opens PhoneVerificationActivity with the number.
 */
public class PhoneInputActivity extends LuluBaseActivity implements View.OnClickListener {

    private static final String TAG = PhoneInputActivity.class.getSimpleName();

    /** Used to pass the phone number to the following activity */
    public static final String KEY_PHONE_NUMBER = "key_phone_number";

    @InjectView(R.id.country) EditText mCountry;
    @InjectView(R.id.phone_number) EditText mPhoneNumber;
    @InjectView(R.id.verify_button) Button mVerifyButton;

    private List<Country> mCountryList;
    private String mCountryCode;

    private static final int MIN_PHONE_NUMBER_DIGITS = 7; // Excluding country code
    private static final int MAX_PHONE_NUMBER_DIGITS = 12; // Excluding country code

    @Override
    public void onCreate(Bundle savedInstanceState) {

        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setTheme(R.style.Theme_Lulu_Registration);

        // Generate country list for choice
        generateCountries();

        setContentView(R.layout.phone_input_screen);

        super.onCreate(savedInstanceState);

        // Needs the layout already set; it fills mCountry, mPhoneNumber and mVerifyButton, which
        // setupViews relies on.
        ButterKnife.inject(this);

        setupViews();

        //Tracked only first time activity is displayed
        if(savedInstanceState == null){
            LuluTrackingEvent.createEvent("Page Displayed")
                .addProperty("Q: Page Type", "Phone # Entry")
                .prepare();            
        }
        
        // Runs after setupViews, so a country found here replaces the default shown there; it
        // needs both mCountryList and the injected views.
        setupCountry();
    }

    @Override
    protected void onResume() {
        super.onResume();
        
        // In case we came back to this activity after signup process terminated,
        // we have to restore this button state
        updateButtonState();
    }

    /**
     * Generate country list to choose from
     */
    private void generateCountries() {
        // One entry per distinct display name, kept from the first locale that gives it. Example:
        // en_US and es_US both show the same country name in the device language, so only one is
        // added. Locales with an empty name or a country code that is not two letters are skipped.
        mCountryList = new ArrayList<Country>();
        Locale[] locales = Locale.getAvailableLocales();
        Set<String> addedCountries = new HashSet<String>();
        for (Locale locale : locales) {
            String countryName = locale.getDisplayCountry().trim();
            if ((countryName.length() > 0) &&
                    locale.getCountry().length() == 2 ) {
                if (!addedCountries.contains(countryName)) {
                    try{
                        Country country = new Country();
                        country.code = locale.getCountry();
                        country.name = countryName;
                        mCountryList.add(country);
                        addedCountries.add(countryName);    
                    } catch(Exception e){
                        e.printStackTrace();
                    }
                }
            }
        }

        // Sort the list by the name of the country
        Collections.sort(mCountryList);
    }

    /**
     * Set the default country from the network already connected to, uses the default if impossible
     */
    private void setupCountry() {
        try {
            // Get country from operator's network
            String countryCode = PhoneUtils.getCountryCode();

            // A null code falls back to default_country. If that code is not in the list, nothing
            // is selected and the defaults from setupViews stay.
            if (null == countryCode) {
                countryCode = getString(R.string.default_country);
            }
            
            // Pre-select the current country
            setCountryFromCountryCode(countryCode);
        } catch (Exception e) {
            // Set default country
            setCountryFromCountryCode(getString(R.string.default_country));

            e.printStackTrace();
        }
    }

    /**
     * Sets the country given its country code, if not found then does nothing
     * @param countryCode
     * @return true if operation was successful, false oterwise
     */
    private boolean setCountryFromCountryCode(String countryCode) {
        for (int i = 0; i < mCountryList.size(); i++) {
            if (mCountryList.get(i).code.equals(countryCode)) {
                // Found a match, select the country at this position
                setSelectedCountry(i);
                return true;
            }
        }
        return false;
    }
    
    private void chooseCountry(){
        // Dialog positions match mCountryList indices because the names array is built in list
        // order.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.select_country));
        
        // Prepare country names array
        CharSequence[] mCountries = new CharSequence[mCountryList.size()];
        int index = 0;
        for(Country country : mCountryList){
            mCountries[index++] = country.name;
        }
        
        builder.setItems(mCountries, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int position) {
                setSelectedCountry(position);
            }
        });
        
        builder.show();
    }

    /**
     * Set the selected country to the list at the given position
     * @param position
     */
    private void setSelectedCountry(int position) {
        // Get the new phone country number prefix
        Country selectedCountry = mCountryList.get(position);

        // Update phone country number prefix to the new one
        mCountryCode = PhoneUtils.getCountryPrefix(selectedCountry.code);
        
        // Display selected country
        mCountry.setText(selectedCountry.name);
        
        // Set selected country code
        mPhoneNumber.setText(mCountryCode);
        // Choosing a country replaces the whole field with the new prefix, so any digits already
        // typed are discarded. The cursor goes after the prefix.
        mPhoneNumber.setSelection(mPhoneNumber.getText().length());
    }

    /**
     * Setup all views once created
     */
    private void setupViews() {
        // Buttons
        mVerifyButton = (Button) findViewById(R.id.verify_button);
        mVerifyButton.setOnClickListener(this);
        
        // Country chooser
        mCountry.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                chooseCountry();
            }
        });
        
        // Text watcher to update next button state
        TextWatcher inputTextWatcher = new TextWatcher() { 
            // Restores the prefix only when the text gets shorter than it. The nested setText
            // fires this watcher again, but then the length equals the prefix length, so it does
            // not recurse further.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Don't let the country code prefix be deleted
                if (mCountryCode != null && s.toString().length() < mCountryCode.length()) {
                    mPhoneNumber.setText(mCountryCode);
                    mPhoneNumber.setSelection(mPhoneNumber.getText().length());
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void afterTextChanged(Editable s) {
                updateButtonState();
            }
        };
        
        // Default country code init
        mCountryCode = getString(R.string.default_country_prefix);
        // Only a placeholder; setupCountry later overwrites both the text and the prefix.
        mCountry.setText(getString(R.string.default_country)); // Default country only at the beginning

        // Country code+prefix
        mPhoneNumber.setText(mCountryCode);
        mPhoneNumber.setSelection(mPhoneNumber.getText().length()); // Position cursor at the end of country code

        // Input text listeners
        mPhoneNumber.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
        // The formatting watcher inserts spaces and dashes. That is why digits are counted rather
        // than characters, and why onClick strips those separators.
        mPhoneNumber.addTextChangedListener(inputTextWatcher);
        // The limit counts only the digits typed after the prefix, so separators and the prefix
        // do not use it up.
        mPhoneNumber.setFilters(new InputFilter[] {    
                new InputFilter() {
                    @Override
                    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                        String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end)
                                + dest.subSequence(dend, dest.length());
                        if (getIntegerCount(result) - getIntegerCount(mCountryCode) > MAX_PHONE_NUMBER_DIGITS) {
                            return dest.subSequence(dstart, dend);
                        }
                        return null;
                    }
                }
        });
        mPhoneNumber.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Done action submits, and only while the button is enabled. Returning
                // false keeps the default editor handling.
                if(actionId == EditorInfo.IME_ACTION_DONE){
                    if(mVerifyButton.isEnabled()){
                        mVerifyButton.performClick();
                    }
                }
                return false;
            }
        });

        showKeyboard();
    }

    /**
     * Enable button only if there are enough digits inserted
     */
    private void updateButtonState() {
        // Digits typed after the prefix must be in 7..12. Example: with a 2-digit prefix and 11
        // digits in the field, 9 remain and the button enables. A null prefix counts as 0 digits.
        int countryDigits = getIntegerCount(mCountryCode);
        int phoneDigits = getIntegerCount(mPhoneNumber.getText().toString()) - countryDigits; 
        mVerifyButton.setEnabled((phoneDigits >= MIN_PHONE_NUMBER_DIGITS) && (phoneDigits <= MAX_PHONE_NUMBER_DIGITS));
    }

    /**
     * Counts the number of characters that are integers in the given string
     * @param string
     * @return
     */
    private int getIntegerCount(String string) {
        // A null string gives 0; Character.isDigit also counts non-ASCII digits.
        int intCounter = 0;
        if (null != string) {
            int length = string.length();

            for (int i = 0; i < length; i++) {
                char c = string.charAt(i);
                if(Character.isDigit(c)){
                    intCounter++;
                }
            }
        }
        return intCounter;
    }

    ////////////////// Menu button

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
        case android.R.id.home:
            // Hides the keyboard before finishing.
            forceSoftInputHide(mPhoneNumber);
            //finish will go back to the previous activity
            finish();
            return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }

    //////////////////////// Button behaviour

    @Override
    public void onClick(View v) {
        switch(v.getId()){
        case R.id.verify_button:
            LuluTrackingEvent.createEvent("Page Actioned")
                .addProperty("Q: Action Type", "Phone # Next Actioned")
                .prepare();
            
            // Disabled to avoid duplicate requests; it is re-enabled on error, on text change, or
            // in onResume. Only spaces and dashes are removed, and the prefix stays in the number
            // sent.
            mVerifyButton.setEnabled(false);
            String phoneNumber = mPhoneNumber.getText().toString().trim().replaceAll(" ", "").replaceAll("-", "");
            getVerificationCode(phoneNumber);
        }
    }

    /**
     * On success the same stripped number is passed on. On error the toast shows the first general
     * error, else the first message of the first field error, else the generic failure text.
     */
    public void getVerificationCode(final String phoneNumber) {
        try {
            GetMobileVerificationCodeRequest getCodeRequest = new GetMobileVerificationCodeRequest(phoneNumber, Void.class,
                    new Response.Listener<Void>() {
                        @Override
                        public void onResponse(Void response) {
                            setIndeterminateProgress(false);

                            // Pass the phone number to the verification activity
                            Intent pinCheckIntent = new Intent(PhoneInputActivity.this,
                                    PhoneVerificationActivity.class);
                            pinCheckIntent.putExtra(KEY_PHONE_NUMBER, phoneNumber);
                            startActivity(pinCheckIntent);
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {

                            mVerifyButton.setEnabled(true);
                            setIndeterminateProgress(false);

                            LuluError errorMessage = ((LuluVolleyError) error).getLuluError();
                            
                            String toast = getString(R.string.message_error_failure);
                            if(errorMessage.getErrors()!=null && errorMessage.getErrors().length > 0){
                                toast = errorMessage.getErrors()[0];
                            } else {                                
                                // Any failure while reading field errors leaves the generic
                                // message.
                                try{
                                    if(!errorMessage.getFieldErrors().isEmpty()){
                                        toast = errorMessage.getFieldErrors().values().iterator().next()[0];
                                    }
                                } catch (Exception e){}
                            }
                            
                            Toast.makeText(getApplicationContext(), toast, Toast.LENGTH_LONG).show();
                        }
                    });

            setIndeterminateProgress(true);
            // Tagged with this activity so Volley can find or cancel the request by that tag.
            LuluRequestQueue.getQueue().add(getCodeRequest)
            .setTag(PhoneInputActivity.this);
        } catch (JSONException e) {
            Toast.makeText(getApplicationContext(), getString(R.string.verification_code_error_generating),
                    Toast.LENGTH_LONG).show();

            e.printStackTrace();
            mVerifyButton.setEnabled(true);
            setIndeterminateProgress(false);
        }
    }

    private void showKeyboard() {
        // When we enter in this activity we display the keyboard by default
        Handler handler = new Handler();
        Runnable showKeyboardRunnable = new Runnable() {
            public void run() {
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.toggleSoftInputFromWindow(mCountry.getApplicationWindowToken(),
                        InputMethodManager.SHOW_FORCED, 0);

                // It will be the first EditText object in the Layout with the
                // focus at the time
                mCountry.requestFocus();
            }
        };

        // Waits 500 ms before forcing the keyboard. The call toggles the keyboard, so it hides it
        // if it is already showing. Focus goes to the country field.
        handler.postDelayed(showKeyboardRunnable, 500);
    }

    /////////////////////// UTILITY CLASS
    class Country implements Comparable<Country> {
        public String code;
        public String name;

        /**
         * Sorts by display name using String.compareTo, which compares code units, not locale
         * collation.
         */
        @Override
        public int compareTo(Country country) {
            return name.compareTo(country.name);
        }
    }
}
