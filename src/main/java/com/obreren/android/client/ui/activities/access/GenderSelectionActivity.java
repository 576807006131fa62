/*
 * Registration step where the user picks a gender. Choosing female stores the gender, disables
 * both buttons and sends a registration request built from the phone number and PIN kept in
 * registration preferences. A returned key is stored with AuthenticationManager, and then a config
 * refresh decides the next screen: GirlsIntroActivity when the add-guys feature is on, otherwise
 * the main screen. Choosing male stores the gender and opens RegistrationFormActivity with no
 * network call. Any registration failure shows a toast and re-enables the buttons; the terms and
 * privacy links open FlatpageActivity by page id.
 */
package com.obreren.android.client.ui.activities.access;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.github.obreren.droid_utils.content.ContentProxy;
import com.github.obreren.droid_utils.logging.LogUtils;
import com.obreren.android.R;
import com.obreren.android.RegistrationPreferencesManager;
import com.obreren.android.api.model.ClientConfig;
import com.obreren.android.api.model.auth.ApiKey;
import com.obreren.android.api.model.user.BaseUserProfile;
import com.obreren.android.api.rest.LuluVolleyError;
import com.obreren.android.authentication.AuthenticationManager;
import com.obreren.android.authentication.LoggedInUserDataLoader;
import com.obreren.android.client.content.ClientConfigProxy;
import com.obreren.android.client.tracking.LuluTrackingEvent;
import com.obreren.android.client.ui.activities.LuluActivity;
import com.obreren.android.client.ui.activities.about.FlatpageActivity;
import com.obreren.android.network.LuluRequestQueue;
import com.obreren.android.requests.registration.RegistrationRequest;
import com.obreren.android.ui.activities.LuluGirlMainActivity;

/**
 * Activity that lets the user select a {@link BaseUserProfile.Gender} during
 * registration.
 */
public class GenderSelectionActivity extends LuluActivity implements
        View.OnClickListener
{
    private static final String TAG = GenderSelectionActivity.class.getSimpleName();


    // Client configuration
    private ClientConfig mClientConfig;
    // Buttons for choosing
    private Button mGenderGirl, mGenderGuy;

    /**
     * Holds the chosen gender plus the phone number and PIN that submitRegistration reads back; it
     * is created in onCreate, so it exists before any button can be clicked.
     */
    private RegistrationPreferencesManager mRegistrationPrefs;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Must come before setContentView, or setIndeterminateProgress would have no window
        // progress feature to drive.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.registration_gender);
        setTitle(R.string.gender_select_title);

        mGenderGirl = (Button) findViewById(R.id.btn_gender_girl);
        mGenderGuy = (Button) findViewById(R.id.btn_gender_guy);
        mGenderGirl.setOnClickListener(this);
        mGenderGuy.setOnClickListener(this);

        mRegistrationPrefs = new RegistrationPreferencesManager(this);

        // Only a fresh start logs the page view; a recreation, such as after rotation, passes a
        // saved state and is not counted again.
        if (savedInstanceState == null) {
            LuluTrackingEvent.createEvent("Page Displayed").addProperty("Q: Page Type", "Gender Selection")
                    .prepare();
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // The link listeners are set again on every resume; setOnClickListener replaces the
        // earlier listener, so they never pile up.
        setupTermsAndPrivacy();
    }

    @Override
    public void onClick(View v)
    {
        Intent intent;
        if (v.getId() == R.id.btn_gender_girl) {
            // Send tracking event
            LuluTrackingEvent.createEvent("Page Actioned").addProperty("Q: Action Type", "Gender Selected")
                    .addProperty("Gender Type", "Female").prepare();

            // Set current selected gender.
            mRegistrationPrefs.setRegistrationGender(BaseUserProfile.Gender.FEMALE);
            // Start the registration process.
            submitRegistration();

        } else if (v.getId() == R.id.btn_gender_guy) {
            // Send tracking event
            LuluTrackingEvent.createEvent("Page Actioned").addProperty("Q: Action Type", "Gender Selected")
                    .addProperty("Gender Type", "Male").prepare();

            // Set current selected gender.
            mRegistrationPrefs.setRegistrationGender(BaseUserProfile.Gender.MALE);
            // Start Guy Registration Activity
            intent = new Intent(this, RegistrationFormActivity.class);
            // This activity is not finished here, so back from the form returns to the gender
            // choice.
            startActivity(intent);
        }

    }

    @Override
    public void onSuccessfulLogin()
    {
        // Do nothing
    }

    private void setupTermsAndPrivacy()
    {
        // Setup terms of service listener
        findViewById(R.id.terms).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Only the page id is passed, so FlatpageActivity builds the URL from its
                // gender-dependent base.
                Intent intent = new Intent(GenderSelectionActivity.this, FlatpageActivity.class);
                intent.putExtra(FlatpageActivity.ID, "terms-and-conditions");
                intent.putExtra(FlatpageActivity.TITLE, getString(R.string.terms_of_service));
                intent.putExtra("com.obreren.android.client.ui.activities.extra_gender", BaseUserProfile.Gender.FEMALE);
                startActivity(intent);
            }
        });
        // Setup privacy policy listener
        findViewById(R.id.privacy).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(GenderSelectionActivity.this, FlatpageActivity.class);
                // Unlike the terms link, the privacy link also passes MENU_ENABLED as false.
                intent.putExtra(FlatpageActivity.MENU_ENABLED, false);
                intent.putExtra(FlatpageActivity.ID, "privacy-policy");
                intent.putExtra(FlatpageActivity.TITLE, getString(R.string.privacy_policy));
                intent.putExtra("com.obreren.android.client.ui.activities.extra_gender", BaseUserProfile.Gender.FEMALE);
                startActivity(intent);
            }
        });
    }

    /**
     * Starts registration process into remote server.
     */
    private void submitRegistration()
    {
        // Both buttons stay disabled while a request is pending, so repeated taps cannot send a
        // second registration; onApiError is the only place that enables them again.
        mGenderGirl.setEnabled(false);
        mGenderGuy.setEnabled(false);
        // Set GUI to loading
        setIndeterminateProgress(true);
        // Any exception while building or queueing the request, such as a null stored phone number
        // making replaceAll throw, is shown as the generic registration error.
        try {
            BaseUserProfile.Gender gender = mRegistrationPrefs.getRegistrationGender();
            RegistrationRequest.RegistrationInfo info = new RegistrationRequest.RegistrationInfo();
            // Spaces are stripped before sending, e.g. "555 123 4567" becomes "5551234567".
            info.setMobile(mRegistrationPrefs.getPhoneNumber().replaceAll(" ", ""));
            info.setCode(mRegistrationPrefs.getPinCode());

            Response.Listener<ApiKey> listener = new Response.Listener<ApiKey>()
            {
                @Override
                public void onResponse(final ApiKey responseKey)
                {
                    // A response counts as success only when both the key object and its key
                    // string are non-null; anything else is treated like a server error.
                    if (responseKey != null && responseKey.getKey() != null) {
                        AuthenticationManager.get().setApiKey(responseKey);
                        loadConfigAndContinue(responseKey);
                    } else {
                        onApiError(getString(R.string.registration_error));
                    }
                }
            };
            Response.ErrorListener errorListener = new Response.ErrorListener()
            {
                @Override
                public void onErrorResponse(VolleyError error)
                {
                    // The error is read as a LuluVolleyError so its API message can be both logged
                    // and shown in the toast.
                    LuluVolleyError volleyError = (LuluVolleyError) error;
                    LogUtils.log(Log.ERROR, TAG,
                            "Error happened while registering: " + volleyError.getLuluErrorMessage());
                    onApiError(volleyError.getLuluErrorMessage());
                }
            };

            RegistrationRequest requestInfo =
                    new RegistrationRequest(gender, info, ApiKey.class, listener, errorListener);
            // The request is tagged with this activity so the queue can address it by tag, as
            // Volley's cancelAll(tag) does.
            LuluRequestQueue.getQueue().add(requestInfo).setTag(this);

        } catch (Exception e) {
            onApiError(getString(R.string.registration_error));
            e.printStackTrace();
        }
    }

    /**
     * Loads client configuration and continues with registration process step 2
     */
    private void loadConfigAndContinue(final ApiKey responseKey)
    {
        // Config is fetched only after the API key has been stored, and the branch taken here
        // decides which screen comes next.
        ClientConfigProxy.ClientConfigListener listener = new ClientConfigProxy.ClientConfigListener()
        {

            @Override
            public void onConfigRequestFinished(ClientConfig config)
            {
                mClientConfig = config;
                // A null config is handled the same way as the feature being off, so both go to
                // the dashboard branch.
                if (mClientConfig != null && !mClientConfig.isAddGuysFeatureOff()) {
                    // add guys feature is ON
                    // load user data
                    new LoggedInUserDataLoader(GenderSelectionActivity.this, responseKey, null).start();
                    // go to Contacts Selection step
                    goToContactsSelection();
                } else {
                    // add guys feature is OFF (or we couldn't load config)
                    // load user data and go directly to dashboard
                    LoggedInUserDataLoader.LoginTasksListener listener = new LoggedInUserDataLoader.LoginTasksListener()
                    {
                        @Override
                        public void onLoginTasksComplete()
                        {
                            // Success and failure of the data load both lead to the dashboard, so
                            // a failed load does not stop registration.
                            goToDashboard();
                        }

                        @Override
                        public void onError()
                        {
                            goToDashboard();
                        }
                    };
                    new LoggedInUserDataLoader(GenderSelectionActivity.this, responseKey, listener).start();
                }
            }

            // On a config failure the dashboard opens without starting the user data loader.
            @Override
            public void onConfigRequestFailed()
            {
                // error while getting config, let's go on
                goToDashboard();
            }
        };
        // refresh config
        ClientConfigProxy.getConfig(this, ContentProxy.ActionType.REFRESH, listener);
    }

    /**
     * Proceeds to the Contacts permission asking request.
     */
    private void goToContactsSelection()
    {
        // Call next registration step
        Intent intent = new Intent(this, GirlsIntroActivity.class);
        // Set the new task and clear flags
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // NEW_TASK together with CLEAR_TASK empties the task, so back cannot return to any
        // registration screen; finish also closes this activity.
        startActivity(intent);
        finish();
    }

    /**
     * Proceeds directly to the main application page (fall-back method to call
     * if some error happened while loading the client configuration).
     */
    private void goToDashboard()
    {
        Intent intent = LuluGirlMainActivity.getMainActivityIntent(this, true);
        // Set the new task and clear flags
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Same task clearing as goToContactsSelection, so the main screen becomes the only
        // activity in the task.
        startActivity(intent);
        finish();
    }

    /**
     * Displays a Toast with the message returned from the server and enables
     * sign up widgets.
     * 
     * @param message
     *            Error message from the API.
     */
    private void onApiError(String message)
    {
        // The application context keeps the toast independent of this activity's lifetime.
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
        // Re enables signup button
        mGenderGirl.setEnabled(true);
        mGenderGuy.setEnabled(true);
        // Set progress bar to not loading
        setIndeterminateProgress(false);
    }

}
