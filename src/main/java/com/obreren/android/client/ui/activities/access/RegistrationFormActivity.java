/*
 * Collects first name, last name and birthday for a new profile. Names are prefilled from
 * RegistrationPreferencesManager, or, when no first name is stored there yet, from the device
 * owner's contacts profile through a CursorLoader. One TextWatcher shared by the three fields
 * keeps the register button enabled only while the minimum lengths are met. Tapping the birthday
 * field opens DatePickerFragment seeded from mSelectedDate, and onDateSet writes the chosen date
 * back, shows it and stores an ISO-style copy. Tapping register checks the age against
 * mSelectedDate, then saves the fields and starts RegistrationPictureActivity.
 */
package com.obreren.android.client.ui.activities.access;

import android.app.ActionBar;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;

import com.github.obreren.droid_utils.logging.LogUtils;
import com.obreren.android.R;
import com.obreren.android.RegistrationPreferencesManager;
import com.obreren.android.client.tracking.LuluTrackingEvent;
import com.obreren.android.client.ui.activities.LuluBaseActivity;
import com.obreren.android.client.ui.fragments.dialogs.LuluAlertDialogFragment;
import com.obreren.android.client.utils.LuluUIUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Activity shown to the user when creating a new profile.
 * Part of the registration sequence.
 */
public class RegistrationFormActivity extends LuluBaseActivity 
	implements View.OnClickListener, DatePickerDialog.OnDateSetListener, LoaderManager.LoaderCallbacks<Cursor> {

	private static final String
		TAG = RegistrationFormActivity.class.getSimpleName();
	
	private static final String 
		SAVED_STATE_CALENDAR = "Lulu.Saved.State.Calendar";
    
	private EditText
		mFirstNameEditText,
		mLastNameEditText,
		mBirthdayEditText;
	private Button
		mRegisterButton;
	
	/**
	 * Birthday used by ageIsValid, not the field text; it starts 20 years before now in onCreate
	 * and is carried across recreation under SAVED_STATE_CALENDAR.
	 */
	private Calendar
		mSelectedDate;
	
	public static final int
		USER_PROFILE_LOADER = 0;
	
	public static final String
		TAG_INVALID_AGE = "invalid_age";
	
	/* Handles user information while registering */
	private RegistrationPreferencesManager mRegistrationPrefs;
		
	@Override
	public void onCreate(Bundle savedInstanceType) {
		/*
		 * Applies spinning loading progress indicator to
		 * the action bar. 
		 */
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		mRegistrationPrefs = new RegistrationPreferencesManager(this);
		LogUtils.log(Log.DEBUG, TAG, mRegistrationPrefs.toString());
		
		// The theme is set before super.onCreate and setContentView so that the inflated layout
		// picks it up.
		setTheme(R.style.Theme_Lulu_Registration);
		super.onCreate(savedInstanceType);		
		setContentView(R.layout.registration_layout);
		final ActionBar actionBar = getActionBar();
		
		if(actionBar != null){ // Adds the back button
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
		
		setTitle(R.string.registration_create_profile);
			

		setupViews();
		mSelectedDate = Calendar.getInstance();
		// Only the year is shifted, so month, day and time of day stay at the current moment,
		// twenty years back.
		mSelectedDate.set(Calendar.YEAR, mSelectedDate.get(Calendar.YEAR) - 20); // Default age: 20s
		
		// On recreation onRestoreInstanceState runs after onCreate and replaces the default date
		// set above with the saved calendar.
		loadDefaultValues();
		if(savedInstanceType == null) {
			// First creation
			LuluTrackingEvent.createEvent("Page Displayed")
				.addProperty("Q: Page Type", 
					"Create Profile")
				.prepare();
		}
	}

	/**
	 * Called when activity will be destroyed as consequence of an orientation change or
	 * left for background
	 * @param outState saved application's state
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Calendar is Serializable, so the whole picked date, time of day included, goes into the
		// bundle; the birthday text is not stored here.
		outState.putSerializable(SAVED_STATE_CALENDAR, mSelectedDate);
		super.onSaveInstanceState(outState);
	}

	/**
	 * Called when activity will be restored from an instance state saved with
	 * onSaveInstance method
	 * @param savedInstanceState The saved application state
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {		
		super.onRestoreInstanceState(savedInstanceState);
		try {
			// If the cast fails, the error is logged and the default date from onCreate is kept.
			mSelectedDate = (Calendar) savedInstanceState.getSerializable(SAVED_STATE_CALENDAR);
		} catch(Exception e) {
			LogUtils.log(Log.ERROR, TAG, "Could not restore saved birthday");
		}
	}

	/**
	 * Setup registration views
	 */
	private void setupViews() {
		// A single watcher is shared by all three fields, so an edit to any of them re-evaluates
		// isInfoProvided.
		final TextWatcher inputTextWatcher = new TextWatcher() {
			@Override
			public void afterTextChanged(Editable e) {
				mRegisterButton.setEnabled(isInfoProvided());
			}

			@Override public void beforeTextChanged(CharSequence s,	int start, int count, int after) {}
			@Override public void onTextChanged(CharSequence s, int start, int before, int count) {}
		};

		final InputFilter nameFilter = LuluUIUtils.getNameInputFilter();
		
		mFirstNameEditText = (EditText) findViewById(R.id.first_name_edit_text);
		mFirstNameEditText.addTextChangedListener(inputTextWatcher);
		// setFilters replaces the field's filter array, leaving only the name filter on it.
		mFirstNameEditText.setFilters(new InputFilter[] { nameFilter });
		
		mLastNameEditText = (EditText) findViewById(R.id.last_name_edit_text);
		mLastNameEditText.addTextChangedListener(inputTextWatcher);
		mLastNameEditText.setFilters(new InputFilter[] { nameFilter });
		
		mBirthdayEditText = (EditText) findViewById(R.id.birthday_edit_text);
		mBirthdayEditText.addTextChangedListener(inputTextWatcher);
		// Clicks on this field open the date picker in onClick; onDateSet is the code path here
		// that puts text into it.
		mBirthdayEditText.setOnClickListener(this);
		
		mRegisterButton = (Button) findViewById(R.id.registration_button);
		mRegisterButton.setOnClickListener(this);
	}

	/**
	 * Called when an action bar item is clicked.
	 * Handles the back button.
	 * @param item The menu item that was clicked
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean returnValue = true;
		switch (item.getItemId()) {
			case android.R.id.home:
				// Up behaves like Back and returns to whatever activity is below in the stack.
				super.onBackPressed();
				
				break;
			default:
				returnValue = super.onOptionsItemSelected(item);
		}
		return returnValue;
	}

	/**
	 * Implementation of onClickListener, available to all listener-associated
	 * views and buttons.
	 * @param view which was clicked
	 */
	@Override
	public void onClick(View view) {
		final int viewId = view.getId();
				
		if (viewId == R.id.registration_button) {
			// The register button is enabled only once the birthday field has text, so by this
			// point a date has normally been picked and stored in mSelectedDate.
			if (!ageIsValid(mSelectedDate)) {
				final LuluAlertDialogFragment mObrerenAlertDialogFragment = 
						LuluAlertDialogFragment.newInstance(
								getString(R.string.invalid_age_title), 
								getString(R.string.invalid_age_message), 
								getString(R.string.ok_got_it), null, 0);
				// The tag lets onPositiveClick recognise this dialog when its button is pressed.
				mObrerenAlertDialogFragment.show(mFragmentManager, TAG_INVALID_AGE);
			} else {
				mRegistrationPrefs.setFirstName(mFirstNameEditText.getText().toString());
				mRegistrationPrefs.setLastName(mLastNameEditText.getText().toString());
				// The locale-formatted display text is stored here; the ISO form was already saved
				// by onDateSet.
				mRegistrationPrefs.setBirthday(mBirthdayEditText.getText().toString());

				LuluTrackingEvent.createEvent("Page Actioned")
					.addProperty("Q: Action Type", 
						"Create Profile Action Next")
					.prepare();
				
				// Go to the next step
				final Intent profilePictureIntent = new Intent(this, RegistrationPictureActivity.class);
				startActivity(profilePictureIntent);
			}
		} else if (viewId == R.id.birthday_edit_text) {
			// Birthday
			final DatePickerFragment datePickerFragment = new DatePickerFragment();
			Bundle arguments = new Bundle();
			// Calendar field constants turned into strings serve as bundle keys;
			// DatePickerFragment.setArguments reads the same keys, and the month stays zero-based
			// as DatePickerDialog expects.
			arguments.putInt(String.valueOf(Calendar.YEAR), mSelectedDate.get(Calendar.YEAR));
			arguments.putInt(String.valueOf(Calendar.MONTH), mSelectedDate.get(Calendar.MONTH));
			arguments.putInt(String.valueOf(Calendar.DAY_OF_MONTH), mSelectedDate.get(Calendar.DAY_OF_MONTH));
			datePickerFragment.setArguments(arguments);
			// The callback lives only in a field of the fragment; if it is null, onCreateDialog
			// falls back to the host activity.
			datePickerFragment.setCallBack(this);
			datePickerFragment
				.show(getFragmentManager(), "date_picker");
		}
	}
	
	private boolean isInfoProvided() {
		// Each name needs at least two characters, so "Al" passes and "A" does not; the birthday
		// field needs any text at all.
		return mFirstNameEditText.getText().toString().length() >= 2
				&& mLastNameEditText.getText().toString().length() >= 2
				&& mBirthdayEditText.getText().toString().length() >= 1;
	}
	
	/**
	 * True only when the birthday is strictly before this moment minus 17 years. Because
	 * mSelectedDate keeps the time of day from when it was created, which is earlier than this
	 * check, a birthday exactly 17 years before today passes and one a day later fails.
	 */
	private boolean ageIsValid(Calendar birthday) {
		final Calendar maxDate = Calendar.getInstance();
		maxDate.add(Calendar.YEAR, -17);
		return birthday.before(maxDate);
	}
	
	/**
	 * Implementation of LuluAlertDialogListener callback:
	 * executed when positive button has been pressed.
	 */
	@Override
	public void onPositiveClick(LuluAlertDialogFragment dialogFragment) {
		if(TAG_INVALID_AGE.equals(dialogFragment.getTag())) {
			// Pressing the dialog's button reopens the date picker so the user can pick another
			// birthday.
			mBirthdayEditText.callOnClick();
		}	
	}
	
	/**
	 * Implementation of OnDateSetListener callback:
	 * executed when user manually sets the date using the displayed widget.
	 */
	@Override
	public void onDateSet(DatePicker view, int year, int month, int day) {
		// set(year, month, day) keeps the existing hour, minute and second, which the age check
		// depends on.
		mSelectedDate.set(year, month, day);
		
		final Date date = new Date(mSelectedDate.getTimeInMillis());
		
		// The display format follows the default locale, giving text such as a short month name,
		// the day, and a four-digit year.
		SimpleDateFormat birthdayFormat = new SimpleDateFormat("MMM d, yyyy");
		mBirthdayEditText.setText(birthdayFormat.format(date));
		
		// Locale.US keeps the digits and the yyyy-MM-dd layout fixed whatever the device language.
		SimpleDateFormat apiDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		mRegistrationPrefs.setISO8601Date(apiDateFormat.format(date));
	}
	
    /**
     * Executed every time a registration form has been inflated. It loads the
     * default values, either from the registration preferences or from the
     * user's contacts profile
     */
    private void loadDefaultValues() {
    	// A null first name means nothing has been stored yet, so names are read from the contacts
    	// profile; otherwise the stored values are shown directly.
    	if(mRegistrationPrefs.getFirstName() == null) {
			// initLoader reuses an existing loader after recreation and delivers its cursor again,
			// so the query is not repeated.
			getLoaderManager().initLoader(USER_PROFILE_LOADER, null, this);
		} else {
			populateFields();
		}
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// Get current user's name and e-mail
		final Uri contactUri = Uri.withAppendedPath(ContactsContract.Profile.CONTENT_URI, "data");
		// Selects the profile's data rows whose mimetype is either structured name or email, using
		// the two "?" placeholders bound to those types.
		return new CursorLoader(this, contactUri, ProfileQuery.PROJECTION,
				 ContactsContract.Data.MIMETYPE + " IN (?,?)",
				 new String[] {
				     ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE,
				     ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE
			 	},
				 null	
		);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		// An empty cursor leaves the preferences and fields untouched.
		if(cursor.moveToFirst()) {
			final int mimeTypeColumn = cursor.getColumnIndex(ContactsContract.Data.MIMETYPE);
			final int nameColumn = cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME);
			final int surnameColumn = cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME);
			while(!cursor.isAfterLast()) {
				// Only name rows are used; if several carry a non-empty given or family name, the
				// last one read wins.
				if(ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE.equals(
				cursor.getString(mimeTypeColumn))) {
					if(!TextUtils.isEmpty(cursor.getString(nameColumn))) {
						mRegistrationPrefs.setFirstName(cursor.getString(nameColumn));
					}
					if(!TextUtils.isEmpty(cursor.getString(surnameColumn))) {
						mRegistrationPrefs.setLastName(cursor.getString(surnameColumn));
					}
				}
				cursor.moveToNext();
			}
			// Writing the fields fires the shared TextWatcher, so the register button updates
			// without user typing.
			populateFields();
		}
	}

	/**
	 * Loads first and last name from the registration preferences and then
	 * writes those values in the views.
	 */
	private void populateFields() {
		String firstName = mRegistrationPrefs.getFirstName();
		if(firstName != null) {
			mFirstNameEditText.setText(firstName);
			// Places the cursor after the inserted text.
			mFirstNameEditText.setSelection(firstName.length());
		}
		
		String lastName = mRegistrationPrefs.getLastName();
		if(lastName != null) {
			mLastNameEditText.setText(lastName);
			mLastNameEditText.setSelection(lastName.length());
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
	}
	
	/**
	 * Custom dialog-fragment to manage date picker.
	 *
	 */
	public static class DatePickerFragment extends DialogFragment {
		
		private DatePickerDialog.OnDateSetListener mOnDateSetListener;
		private int mYear, mMonth, mDay;
		
		public void setCallBack(DatePickerDialog.OnDateSetListener onDateSet) {
			mOnDateSetListener = onDateSet;
		}
		
		@Override
		public void setArguments(Bundle args) {
			super.setArguments(args);
			mYear = args.getInt(String.valueOf(Calendar.YEAR));
			mMonth = args.getInt(String.valueOf(Calendar.MONTH));
			mDay = args.getInt(String.valueOf(Calendar.DAY_OF_MONTH));
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// Restores the callback from the host activity when the field is null.
			if (mOnDateSetListener == null && getActivity() instanceof DatePickerDialog.OnDateSetListener) {
				mOnDateSetListener = (DatePickerDialog.OnDateSetListener) getActivity();
			}
			DatePickerDialog dateDialog = new DatePickerDialog(getActivity(), mOnDateSetListener, 
					mYear, mMonth, mDay);
			dateDialog.setTitle(R.string.birthday_hint);
			
			Calendar minDate = Calendar.getInstance();
			// The earliest selectable birthday is 100 years before now.
			minDate.set(Calendar.YEAR, minDate.get(Calendar.YEAR) - 100); // max 'age' = 100
			
			dateDialog.getDatePicker().setMinDate(minDate.getTimeInMillis());
			// Capping at one second before now keeps future dates out of the picker.
			dateDialog.getDatePicker().setMaxDate(System.currentTimeMillis() - 1000); // 1 second before now
					
			return dateDialog;
		}
		
	}
	
	private interface ProfileQuery {
		/**
		 * On rows that are not names, the name columns map onto shared data columns and hold other
		 * data, so onLoadFinished reads MIMETYPE to tell name rows from email rows.
		 */
		final String[] PROJECTION = {
			ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, // Name
			ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME, // Last name
			ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, // Given name
			ContactsContract.Data.MIMETYPE // To separate names and emails
		};
	}
}
