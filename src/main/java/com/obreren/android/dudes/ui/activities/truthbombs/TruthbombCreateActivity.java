/*
 * Runs the screen where the user writes a short post, restyles it with a random font weight and
 * server-supplied background image, optionally inserts a hashtag picked on another screen, and
 * sends it to the server. onCreate wires the views and listeners, starts the background-image
 * request and picks the first font. From then on, the text watcher, connectivity events and the
 * waiting state all decide whether the post button is enabled. The randomizers store mFontWeight
 * and mGuyImageId, which submitTruthbomb reads into the theme it posts. The request listeners then
 * either finish the screen with tracking or show the server's error.
 */
package com.obreren.android.dudes.ui.activities.truthbombs;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.github.obreren.droid_utils.lib.network.NetworkUtils;
import com.github.obreren.droid_utils.logging.LogUtils;
import com.obreren.android.DudeDashboardPreferencesManager;
import com.obreren.android.R;
import com.obreren.android.api.model.LocationModel;
import com.obreren.android.api.model.LuluError;
import com.obreren.android.api.model.chat.ConnectivityStatusChangedEvent;
import com.obreren.android.api.model.image.SimpleImage;
import com.obreren.android.api.model.truthbombs.Truthbomb;
import com.obreren.android.api.model.truthbombs.TruthbombTheme;
import com.obreren.android.api.model.user.BaseUserProfile;
import com.obreren.android.authentication.AuthenticationManager;
import com.obreren.android.client.LuluLocationManager;
import com.obreren.android.client.tracking.LuluTrackingConstants;
import com.obreren.android.client.tracking.LuluTrackingEvent;
import com.obreren.android.client.tracking.LuluTrackingTool;
import com.obreren.android.client.ui.FontUtils;
import com.obreren.android.client.ui.activities.LuluActivity;
import com.obreren.android.client.utils.LuluImageLoader;
import com.obreren.android.network.LuluRequestQueue;
import com.obreren.android.requests.CreateTruthbombRequest;
import com.obreren.android.requests.GetTruthBombImagesRequest;

import java.io.IOException;
import java.lang.reflect.Field;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;
import java.util.Stack;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;

/**
 * The base activity supplies the connectivity event hook, getTasksManager, getTrackingTool and the
 * onSuccessfulLogin callback used below.
 */
public class TruthbombCreateActivity extends LuluActivity {

    /**
     * Log tag used by the submit error listener.
     */
    public static String TAG = TruthbombCreateActivity.class.getSimpleName();
    /**
     * Matches a '#' followed by letters, digits and the listed symbols, only when it follows the
     * text start, whitespace or punctuation other than '/'. For "hi #fun,#yes a/#no b#no" it finds
     * 2 tags: "#fun" and "#yes". Only the number of find() hits is used, to count tags for
     * tracking.
     */
    private static final Pattern TAG_PATTERN = Pattern.compile(
            "(?:^|\\s|[\\p{Punct}&&[^/]])(#[\\p{L}0-9-_]+)");

    /**
     * Key under which the hashtag picker returns its chosen tag in the result intent.
     */
    public static final String HASHTAG_EXTRA = "hashtag_extra";
    public static final int HASHTAG_PICKED_REQUEST_CODE = 5118;
    /**
     * Both length bounds are inclusive, so valid posts have 5 to 129 characters; the post button
     * and submitTruthbomb both check them.
     */
    private static final int MIN_CHARS = 5;
    private static final int MAX_CHARS = 129;
    /**
     * More than 7 laid-out lines reverts the edit in the text watcher and blocks submission.
     */
    private static final int MAX_LINES = 7;
    private static final int MAX_LINES_DISPLAYABLE = 7;

    private View mRootView;
    private EditText mEditText;
    private Button mPostBtn;
    private TextView mHashtagBtn;
    private ImageView mRandomizeBtn;
    private ProgressBar mProgressSpinner;
    private ImageView mImageBackground;
    /** "Share anonymously" hint, shown only while the text is empty */
    private TextView mShowAnonymousText;
    /**
     * One entry per 8-pixel font reduction made by the layout listener; the top entry is the most
     * recent reduction and the first to be undone.
     */
    private Stack<FontDetails> mFontDetailsStack = new Stack<>();
    /**
     * The location to be stored along with the TB, null if not defined or not
     * needed
     */
    private LocationModel mLocationModel = null;

    /**
     * Used only for font picks; background picks create their own Random.
     */
    private Random mRandom = new Random();

    /**
     * Parallel to mFontWeightArray: the same index gives a typeface and the weight name sent to
     * the server, so both arrays must keep the same order and length.
     */
    private static Typeface[] mTypefaceArray = { FontUtils.getRobotoTypeface(FontUtils.FontWeight.THIN),
        FontUtils.getRobotoTypeface(FontUtils.FontWeight.LIGHT),
        FontUtils.getRobotoTypeface(FontUtils.FontWeight.REGULAR),
        FontUtils.getRobotoTypeface(FontUtils.FontWeight.MEDIUM),
        FontUtils.getRobotoTypeface(FontUtils.FontWeight.LIGHT_ITALIC),
        FontUtils.getRobotoTypeface(FontUtils.FontWeight.ITALIC),
        FontUtils.getRobotoTypeface(FontUtils.FontWeight.MEDIUM_ITALIC),
        FontUtils.getRobotoTypeface(FontUtils.FontWeight.CONDENSED_BOLD) };

    private static String[] mFontWeightArray = { FontUtils.FontWeight.THIN.getValue(),
        FontUtils.FontWeight.LIGHT.getValue(), FontUtils.FontWeight.REGULAR.getValue(),
        FontUtils.FontWeight.MEDIUM.getValue(), FontUtils.FontWeight.LIGHT_ITALIC.getValue(),
        FontUtils.FontWeight.ITALIC.getValue(), FontUtils.FontWeight.MEDIUM_ITALIC.getValue(),
        FontUtils.FontWeight.CONDENSED_BOLD.getValue() };

    /**
     * Overwritten in onCreate by the first randomizeFontStyle call, so this default is never what
     * gets posted.
     */
    private String mFontWeight = FontUtils.FontWeight.REGULAR.getValue();

    /**
     * Id of the background currently shown; stays null if the image list never arrives, and is
     * then posted as null in the theme.
     */
    private String mGuyImageId;

    /**
     * Null until the image request succeeds; while null, shuffling changes only the font.
     */
    private SimpleImage[] mBackgroundImages;
    /**
     * Starts at 0, so the first random pick of 0 is moved to 1 and index 0 is skipped on the first
     * load when there is more than one image.
     */
    private int mCurrentImageIndex;

    /**
     * On reconnect the button state is recomputed from the text length; on disconnect it is simply
     * disabled.
     */
    @Override
    public void onEventMainThread(final ConnectivityStatusChangedEvent event) {
        super.onEventMainThread(event);

        if (event.isConnected()) {
            updatePostButtonState();
        } else {
            mPostBtn.setEnabled(false);
            mPostBtn.setClickable(false);
        }

    }

    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Before API 16 fullscreen uses the window flag; from 16 on it uses the system UI flag and
        // also hides the action bar.
        if (Build.VERSION.SDK_INT < 16) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
            getActionBar().hide();
        }

        if (savedInstanceState == null) {
            //the activity can be restored after the process has been killed,
            //track page display only when we are sure it's the first time we
            //display the page
            LuluTrackingEvent.createEvent("Page Displayed")
                .addProperty("Q: Page Type", "Create TB")
                .prepare();
        }

        // Sets the soft input mode before the content view, so the keyboard opens with the screen
        // and the window resizes above it.
        displayKeyboard();

        setContentView(R.layout.truthbomb_create_activity);

        // Read once at creation and may be null; whatever is here is sent with the post.
        mLocationModel = LuluLocationManager.get().getCurrentLocationModel();

        // The response callback uses mImageBackground, which is assigned just below; it works
        // because the callback runs only when the request completes.
        loadImageList();

        mRootView = findViewById(R.id.tb_main_layout);
        final View textContainerLayout = findViewById(R.id.tb_text_container);
        final TextView counterTv = (TextView) findViewById(R.id.tb_post_counter);
        final ImageView cancelBtn = (ImageView) findViewById(R.id.tb_cancel_btn);
        mEditText = (EditText) findViewById(R.id.tb_text);
        mPostBtn = (Button) findViewById(R.id.tb_post_btn);
        mRandomizeBtn = (ImageView) findViewById(R.id.tb_randomize_btn);
        mProgressSpinner = (ProgressBar) findViewById(R.id.tb_progress_bar);
        mHashtagBtn = (TextView) findViewById(R.id.tb_hashtag_btn);
        mImageBackground = (ImageView) findViewById(R.id.tb_img_bg);
        mShowAnonymousText = (TextView) findViewById(R.id.tb_share_anonymously_text);

        // Cancelling returns RESULT_CANCELED to the caller.
        cancelBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        // Randomize the font style
        mRandomizeBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View view) {
                // Passing the current typeface lets the randomizer avoid picking the same one
                // twice in a row.
                randomizeFontStyle(mEditText.getTypeface());
                randomizeBackgroundImage();

                LuluTrackingEvent.createEvent("Page Actioned")
                    .addProperty("Q: Action Type",
                            LuluTrackingConstants.TruthBombs.SHUFFLE_ACTIONED.getName())
                    .prepare();

            }
        });

        mEditText.addTextChangedListener(new TextWatcher() {

            // Last text that fit within MAX_LINES; the watcher restores it when an edit overflows.
            String previousText = "";

            @Override
            public void beforeTextChanged(final CharSequence s, final int start,
                    final int count, final int after) {
                // Nothing to do here
            }

            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before,
                    final int count) {
                // Need to handle maximum lines programmatically, as users can enter
                // line-break characters when they hit enter. This reverts any change
                // that would exceed the maximum number of lines.
                if (mEditText.getLineCount() > MAX_LINES) {
                    mEditText.setText(previousText);
                    mEditText.setSelection(previousText.length(), previousText.length());
                } else {
                    previousText = mEditText.getText().toString();
                }
            }

            @Override
            public void afterTextChanged(final Editable s) {
                // Counts untrimmed characters, spaces included.
                int numCharsEntered = mEditText.getText().length();

                //show/hide the "share anonymously" text if text is empty
                if (numCharsEntered > 0) {
                        mShowAnonymousText.setVisibility(View.GONE);
                } else {
                        mShowAnonymousText.setVisibility(View.VISIBLE);
                }

                //update post button state
                updatePostButtonState();

                // Example: 115 characters leave 14, and "14" is shown. The counter appears at 109
                // characters, where 20 are left, and hides at 108, where 21 are left. Above 129
                // characters the value is negative and is still shown.
                int numCharsLeft = MAX_CHARS - numCharsEntered;

                if (numCharsLeft <= 20) {
                    counterTv.setVisibility(View.VISIBLE);
                    counterTv.setText(numCharsLeft + "");
                } else {
                    counterTv.setVisibility(View.INVISIBLE);
                }
            }
        });

        // Only the offline case is set here; with a connection the button keeps its layout state
        // until the first text change calls updatePostButtonState.
        if (!NetworkUtils.isConnectionEnabled(this)) {
            mPostBtn.setEnabled(false);
            mPostBtn.setClickable(false);
        }
        // Runs after every layout pass, so a size change here triggers another pass and the
        // shrinking repeats until the text fits.
        mEditText.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                /*
                 * Scale the font size so that the whole text-block is always visible at one view
                 * and doesn't overlap with the other controls.
                 */
                if (mEditText.getHeight() >= textContainerLayout.getHeight()) {
                    // Shrinks by 8 px and records the reduced size with a length threshold one
                    // below the current length. Example: 60 characters overflow at 48 px, so (40,
                    // 59) is pushed and the size becomes 40.
                    float reducedFontSize = mEditText.getTextSize() - 8;
                    mFontDetailsStack.push(new FontDetails(reducedFontSize, mEditText.getText()
                            .length() - 1));
                    mEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, reducedFontSize);
                } else {
                    // The size grows back only once the text is shorter than the threshold
                    // recorded at that reduction. Continuing the example, deleting down to 58
                    // characters pops (40, 59) and restores 40 + 8 = 48 px. Growing at the same
                    // length would overflow again.
                    if (!mFontDetailsStack.isEmpty()
                            && mEditText.getText().length() < mFontDetailsStack.peek().maxCharsAtFontSize) {
                        FontDetails details = mFontDetailsStack.pop();
                        mEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                details.fontSizeInPixels + 8);
                    }
                }
            }
        });

        mPostBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                submitTruthbomb();
            }
        });

        mHashtagBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                final Intent intent = new Intent(getApplicationContext(),
                        TruthbombHashtagsActivity.class);
                // The chosen tag comes back in onActivityResult under HASHTAG_PICKED_REQUEST_CODE.
                startActivityForResult(intent, HASHTAG_PICKED_REQUEST_CODE);
            }
        });

        // Picks the initial font, which also sets mFontWeight for the post.
        randomizeFontStyle(mEditText.getTypeface());

        // Changing the cursor drawable (different for girls and boys)
        if (AuthenticationManager.get().getSavedApiKeyGender() == BaseUserProfile.Gender.FEMALE) {
            setTextCursorDrawable(mEditText, R.drawable.cursor_pink);
        } else {
            setTextCursorDrawable(mEditText, R.drawable.cursor_blue);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    private void displayKeyboard() {
        // The keyboard is shown on entry and the window resizes around it, which gives the layout
        // listener a smaller container to fit the text into.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    private void displayKeyboardOnReturnFromHashtagActivity() {
        // toggleSoftInput flips the keyboard's visibility instead of forcing it open.
        InputMethodManager inputMethodManager = (InputMethodManager)
                getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            inputMethodManager.toggleSoftInput(0,
                    InputMethodManager.HIDE_IMPLICIT_ONLY);
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Runs for every returning result, before the request code is checked.
        displayKeyboardOnReturnFromHashtagActivity();

        if (requestCode == HASHTAG_PICKED_REQUEST_CODE) {
            boolean hashtagSelected = false;

            if (resultCode == RESULT_OK) {
                // With RESULT_OK the picker is expected to return an intent, since data is read
                // without a null check.
                String hashtag = data.getStringExtra(HASHTAG_EXTRA);
                hashtagSelected = !TextUtils.isEmpty(hashtag);
                // Checking spaces around cursor
                char charBeforeCursor;
                char charAfterCursor;

                // The '\0' sentinel marks the text edge, where no padding is needed. Example: in
                // "hello|world", 'o' comes before the cursor and 'w' after it, so " #tag " is
                // inserted, giving "hello #tag world".
                if (mEditText.getSelectionStart() == 0) {
                    charBeforeCursor = '\0';
                } else {
                    charBeforeCursor = mEditText.getText().charAt(mEditText.getSelectionStart() - 1);
                }
                if (charBeforeCursor != ' ' && charBeforeCursor != '\n' && charBeforeCursor != '\0') {
                    hashtag = " " + hashtag;
                }
                if (mEditText.getSelectionEnd() == mEditText.getText().length()) {
                    charAfterCursor = '\0';
                } else {
                    charAfterCursor = mEditText.getText().charAt(mEditText.getSelectionEnd());
                }
                if (charAfterCursor != ' ' && charAfterCursor != '\n' && charAfterCursor != '\0') {
                    hashtag += " ";
                }

                // The insert goes through the text watcher, so a tag that pushes the text past
                // MAX_LINES is reverted there.
                mEditText.getText().insert(mEditText.getSelectionStart(), hashtag);
            }

            //track TB actioned with or without hashtag
            LuluTrackingEvent.createEvent("Page Actioned")
                    .addProperty("Q: Action Type", "TB # Button Actioned")
                    .addProperty("Q: TB # Selected", hashtagSelected)
                    .prepare();
        }
    }

    @Override
    protected void onDestroy() {
        // Cancel any outstanding request
        getTasksManager().cancelAllTasks(true);

        super.onDestroy();
    }

    /**
     * Invoked by the post button.
     */
    public void submitTruthbomb() {
        int numCharsEntered = mEditText.getText().toString().length();

        // The first check uses the untrimmed length and the second the trimmed one. For example, "
        // hi  " has 6 characters and passes the first check, but trims to 2 and fails the second,
        // so nothing is sent and no message is shown.
        if (numCharsEntered >= MIN_CHARS && numCharsEntered <= MAX_CHARS) {

            int numLines = mEditText.getLineCount();

            if (numLines > MAX_LINES) {

                Toast.makeText(getApplicationContext(),
                        getString(R.string.tb_error_too_many_lines, MAX_LINES),
                        Toast.LENGTH_LONG)
                        .show();

            } else if (mEditText.getText().toString().trim().length() >= MIN_CHARS
                    && mEditText.getText().toString().trim().length() <= MAX_CHARS) {
                try {
                    // The theme carries the state left by the last shuffle: the font weight name
                    // and the background image id.
                    final TruthbombTheme theme = new TruthbombTheme();
                    theme.setFontWeight(mFontWeight);
                    theme.setImageId(mGuyImageId);

                    // The trimmed text is posted. The constructor may throw JSONException, which
                    // is handled at the end of the method.
                    final CreateTruthbombRequest tb = new CreateTruthbombRequest(AuthenticationManager.get()
                            .getSavedApiKeyGender(), theme, mEditText.getText().toString().trim(),
                            mLocationModel,
                            Truthbomb.class, new Response.Listener<Truthbomb>() {

                                @Override
                                public void onResponse(final Truthbomb truthbomb) {
                                    // Just in case the activity was in process of being
                                    // destroyed
                                    if (isFinishing()) {
                                        return;
                                    }

                                    Toast.makeText(getApplicationContext(),
                                            getString(R.string.tb_no_error),
                                            Toast.LENGTH_LONG).show();
                                    waitingForServerResponse(false);
                                    // Signals success to the caller with result code 1.
                                    setResult(1);

                                    int numTagsInText = 0;
                                    // Counts the tags in the text as it is now, using TAG_PATTERN.
                                    Matcher matcher = TAG_PATTERN.matcher(mEditText.getText());
                                    while (matcher.find()) {
                                        numTagsInText++;
                                    }

                                    LuluTrackingEvent.createEvent("Page Actioned")
                                        .addProperty("Q: Action Type", "TB Post Actioned")
                                        .addProperty("Q: TB Hashtags", numTagsInText)
                                        .addProperty("Q: TB Char Length",
                                                mEditText.getText().toString().length())
                                        .prepare();

                                    // If first time creating a truthbomb
                                    DudeDashboardPreferencesManager dudePrefs = new DudeDashboardPreferencesManager(
                                            TruthbombCreateActivity.this);
                                    // Marks on the dashboard preferences that the user has created
                                    // at least one post.
                                    if (!dudePrefs.isTruthbombCreated()) {

                                        dudePrefs.setTruthbombCreated(true);
                                    }

                                    LuluTrackingTool trackingTool = getTrackingTool();
                                    // One timestamp with a zone offset, such as "+0000", is used
                                    // for all three tracking updates.
                                    DateFormat datetimeFormat = new SimpleDateFormat(
                                            "yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
                                    String newVal = datetimeFormat.format(new Date());
                                    trackingTool.trackOnce("First Truth Bomb created date", newVal);
                                    trackingTool.updateValue("Last Truthbomb Date Created", newVal);
                                    trackingTool.increment("Number of Truthbombs Created");

                                    finish();
                                }
                            }, new Response.ErrorListener() {

                                @Override
                                public void onErrorResponse(final VolleyError error) {
                                    // Same guard as the success path.
                                    if (isFinishing()) {
                                        return;
                                    }

                                    LogUtils.log(Log.ERROR, TAG,
                                            "Error happened while trying to submit truthbomb : "
                                                    + error.getMessage());
                                    ObjectMapper mapper = new ObjectMapper();
                                    try {
                                        // Only HTTP 400 shows a message, by default the generic
                                        // creation error. The first server field error for "text"
                                        // replaces it when present. Other failures just re-enable
                                        // the form.
                                        if (error.networkResponse != null
                                                && error.networkResponse.statusCode == 400) {
                                            String serverResponse = getString(R.string.tb_error_creating);
                                            try {
                                                LuluError luluError = mapper.readValue(
                                                        error.networkResponse.data,
                                                        LuluError.class);
                                                if (luluError.getFieldErrors() != null
                                                        && luluError.getFieldErrors().get("text") != null
                                                        && luluError.getFieldErrors().get("text").length > 0) {
                                                    serverResponse = luluError.getFieldErrors().get("text")[0];
                                                }
                                            } finally {
                                                Toast.makeText(getApplicationContext(),
                                                        serverResponse,
                                                        Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                    waitingForServerResponse(false);
                                }
                            });
                    // The form locks only after the request object was built, so a constructor
                    // failure never leaves the spinner up.
                    waitingForServerResponse(true);
                    // The request is tagged with this activity.
                    LuluRequestQueue.getQueue()
                            .add(tb)
                            .setTag(this);
                } catch (JSONException e) {
                    // Request construction failed, so nothing was sent.
                    Toast.makeText(getApplicationContext(),
                            getString(R.string.tb_error_creating),
                            Toast.LENGTH_LONG).show();
                    waitingForServerResponse(false);
                    e.printStackTrace();
                }
            }

        } else {
            // Reached when the untrimmed length is outside 5..129, for example at 4 or 130
            // characters.
            Toast.makeText(getApplicationContext(),
                    getString(R.string.tb_error_too_many_lines, MIN_CHARS, MAX_CHARS),
                    Toast.LENGTH_LONG)
                    .show();
        }
    }

    private void randomizeFontStyle(final Typeface currentTypeface) {
        // Picks a random index, then steps to the next one, wrapping to 0, when it holds the same
        // typeface object as the current one. Example with 8 fonts: pick 7 equals current, 7 + 1 =
        // 8 wraps to 0. The same index selects the weight name, keeping font and posted weight in
        // step.
        int randomNumber = mRandom.nextInt(mTypefaceArray.length);
        Typeface typeface = mTypefaceArray[randomNumber];

        if (typeface == currentTypeface) {
            // to avoid having the same font again, we get the next one in the list
            randomNumber++;
            if (randomNumber == mTypefaceArray.length) {
                randomNumber = 0;
            }
            typeface = mTypefaceArray[randomNumber];
        }
        mFontWeight = mFontWeightArray[randomNumber];
        mEditText.setTypeface(typeface);
    }

    private void randomizeBackgroundImage() {
        // Uses the same scheme against mCurrentImageIndex. With a single image the step wraps back
        // to 0, so it repeats.
        if (mBackgroundImages != null) {
            Random random = new Random();
            int randomNumber = random.nextInt(mBackgroundImages.length);
            if (mCurrentImageIndex == randomNumber) {
                // to avoid having the same image again, we get the next one in the list
                randomNumber++;
                if (randomNumber == mBackgroundImages.length) {
                    randomNumber = 0;
                }
            }

            mCurrentImageIndex = randomNumber;

            SimpleImage image = mBackgroundImages[mCurrentImageIndex];

            // Kept so the posted theme names the image on screen.
            mGuyImageId = image.getId();

            LuluImageLoader.INSTANCE.load(image.getUrl(), mImageBackground);
        }
    }

    private void waitingForServerResponse(final boolean waitingForResponse) {
        // The network state is read on every call, so ending the wait while offline leaves the
        // button disabled.
        boolean netWorkAvailable = NetworkUtils.isConnectionEnabled(this);

        // Disable the views if we're waiting for server response
        mPostBtn.setEnabled(!waitingForResponse && netWorkAvailable);
        mPostBtn.setClickable(!waitingForResponse & netWorkAvailable);

        // The text is locked while waiting, so what was sent cannot change before the response
        // arrives.
        mEditText.setEnabled(!waitingForResponse);
        mEditText.setClickable(!waitingForResponse);

        // Either display progress spinner or remove it
        mProgressSpinner.setVisibility(waitingForResponse ? View.VISIBLE : View.GONE);
    }

    private void loadImageList() {
        // Background images are requested for the gender saved with the API key.
        BaseUserProfile.Gender currentUserGender = AuthenticationManager.get().getSavedApiKeyGender();
        getTruthBombDefaultBackgrounds(currentUserGender);
    }

    private void getTruthBombDefaultBackgrounds(final BaseUserProfile.Gender gender) {
        try {
            // Success stores the list and shows a random image at once. Errors are ignored,
            // leaving mBackgroundImages null.
            GetTruthBombImagesRequest getTruthBombImagesRequest = new GetTruthBombImagesRequest(gender, new Response.Listener<SimpleImage[]>() {
                @Override
                public void onResponse(SimpleImage[] backgroundImages) {

                    mBackgroundImages = backgroundImages;
                    randomizeBackgroundImage();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Nothing to do here for now.
                }
            });

            // Tagged with the request class's tag, unlike the submit request, which uses the
            // activity.
            LuluRequestQueue.getQueue()
                    .add(getTruthBombImagesRequest)
                    .setTag(GetTruthBombImagesRequest.TAG);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSuccessfulLogin() {

    }

    /**
     * Enable/disable the post button depending on a valid TB text.
     *
     * @see #submitTruthbomb()
     */
    private void updatePostButtonState() {
        // Counts untrimmed text, so five spaces enable the button even though submitTruthbomb then
        // sends nothing after trimming.
        final int numCharsEntered = mEditText.getText().length();
        if (numCharsEntered >= MIN_CHARS && numCharsEntered <= MAX_CHARS
                && NetworkUtils.isConnectionEnabled(this)) {
            mPostBtn.setEnabled(true);
            mPostBtn.setClickable(true);
        } else {
            mPostBtn.setEnabled(false);
            mPostBtn.setClickable(false);
        }
    }

    /**
     * Set the {@link EditText}'s cursor drawable dynamically through reflection.
     *
     * @param editText the text field to change
     * @param resourceId the cursor drawable resource
     */
    private void setTextCursorDrawable(final EditText editText, final int resourceId) {
        // Writes a private TextView field by reflection. Any failure, such as the field not
        // existing, is swallowed and leaves the default cursor.
        try {
            Field f = TextView.class.getDeclaredField("mCursorDrawableRes");
            f.setAccessible(true);
            f.set(editText, resourceId);
        } catch (Exception ignore) {
            /* nothing */
        }
    }

    /**
     * One reduction step: the reduced size in pixels and the length below which undoing it is
     * allowed.
     */
    private static class FontDetails {

        /** The font size when writing a text at max capacity. Not font pt. */
        public float fontSizeInPixels;

        /**
         * The maximum number of text chars that can be accomodated inside the text view, according
         * to the {@link #fontSizeInPixels}.
         */
        public int maxCharsAtFontSize;

        public FontDetails(final float sizeInPixels, final int maxCharsAtFontSize) {
            this.fontSizeInPixels = sizeInPixels;
            this.maxCharsAtFontSize = maxCharsAtFontSize;
        }

    }

}
