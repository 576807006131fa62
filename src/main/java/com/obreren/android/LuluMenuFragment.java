package com.obreren.android;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.github.obreren.droid_utils.cache.keys.CacheUrlKey;
import com.github.obreren.droid_utils.lib.DroidUtils;
import com.github.obreren.droid_utils.logging.LogUtils;
import com.obreren.android.api.model.user.CurrentUserModel;
import com.obreren.android.client.content.ContentManager;
import com.obreren.android.client.content.bitmap.ImageSizesUtils;
import com.obreren.android.client.content.users.MyProfileProxy;
import com.obreren.android.client.ui.activities.LuluActivity;
import com.obreren.android.client.ui.pictures.ProfilePictureChangedReceiver;
import com.obreren.android.client.utils.LuluImageLoader;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

/**
 * The base class to be used as fragment in the Lulu app menu. Handles the list
 * of clickable items of the menu, together with optional headers.
 */
public abstract class LuluMenuFragment extends Fragment implements
		AdapterView.OnItemClickListener {

	private static final String TAG = LuluMenuFragment.class
			.getSimpleName();

	private static final String FEEDBACK_EMAIL = "feedback@app.example";

	/**
	 * new Handler() binds to the looper of the thread that first loads this class. Posting to it
	 * moves image loading onto that thread.
	 */
	protected final static Handler HANDLER = new Handler();

	@CheckForNull
	protected TextView mHeaderTextView;

	@CheckForNull
	protected ImageView mProfileImageView;

	protected ListView mListView;

	protected TypedArray mItemTitles;

	protected final Drawable mLuluLogoDefault;
	protected final Drawable mLuluLogoBadges;

	private final MyProfileProxy mMyProfileProxy;

	/**
	 * Registered only while a menu header exists, and reloads the header picture when the profile
	 * picture changes.
	 */
	private final ProfilePictureChangedReceiver mPictureReceiver = new ProfilePictureChangedReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if ("com.obreren.android.action.profile.PIC_CHANGED".equals(action)) {
				final CacheUrlKey key = intent.getParcelableExtra("com.obreren.android.menu.new_picture_key");
				// A broadcast without the key is ignored.
				if (key != null) {
					HANDLER.post(new Runnable() {
						@Override
						public void run() {
							// Load the new profile picture
							if (mProfileImageView != null) {
								LuluImageLoader.INSTANCE.load(getActivity(), key.getUrl(), mProfileImageView);
							}
						}
					});
				}
			}
		}
	};

	/**
	 * Default Constructor.
	 */
	public LuluMenuFragment() {
		super();
		// The fragment instance is retained across Activity re-creation (such as
		// from a configuration change)
		setRetainInstance(true);

		final LuluApplication luluApp = LuluApplication.get();

		mMyProfileProxy = (MyProfileProxy) luluApp
				.getContent(ContentManager.Content.MY_PROFILE);

		// we pre-load notifications badges
		final Resources res = luluApp.getResources();
		// Loaded from application resources in the constructor, so these drawables live as long as
		// the retained fragment.
		mLuluLogoDefault = res.getDrawable(R.drawable.ld_actionbar_icon);
		// getBadgeLogo() is called from the superclass constructor, before subclass fields are
		// set. Overrides must not depend on instance state.
		mLuluLogoBadges = res.getDrawable(getBadgeLogo());
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtils.log(Log.VERBOSE, TAG, "onCreate()");
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.sliding_menu_list,
				container, false);
		mListView = (ListView) view.findViewById(R.id.menu_list);
		return view;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// showMenuHeader() must return the same value here and in onDestroyView, or the receiver
		// is registered twice or unregistered without being registered.
		if (showMenuHeader()) {
			// registers picture receiver only if there's a menu header
			final IntentFilter filter = ProfilePictureChangedReceiver
					.getFilter();
			LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
					mPictureReceiver, filter);
		}
		LogUtils.log(Log.VERBOSE, TAG, "onViewCreated()");
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Kept until onDestroy because the adapter reads title resource ids for each row.
		if (mItemTitles != null) {
			mItemTitles.recycle();
		}
		mItemTitles = getItemsTitles();
		final TypedArray itemDrawables = getItemsDrawables();

		// Titles set the count. The drawables array must have at least as many entries.
		final int size = mItemTitles.length();

		final List<Pair<String, Drawable>> items = new ArrayList<Pair<String, Drawable>>(
				size);
		for (int i = 0; i < size; i++) {
			final String title = mItemTitles.getString(i);
			final Drawable icon = itemDrawables.getDrawable(i);
			items.add(new Pair<String, Drawable>(title, icon));
		}
		// The drawables were already pulled into items, so this array is no longer needed.
		itemDrawables.recycle();

		mListView.setOnItemClickListener(this);
		mListView.setHeaderDividersEnabled(false);
		mListView.setFooterDividersEnabled(false);
		mListView.setDividerHeight(0);
		mListView.setCacheColorHint(0);
		// The header is added before setAdapter, because older platform versions throw if
		// addHeaderView follows an adapter.
		if (showMenuHeader()) {
			setListHeader();
		}
		mListView.setAdapter(buildListAdapter(items));
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onStart() {
		super.onStart();
		LogUtils.log(Log.VERBOSE, TAG, "onStart()");
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onResume() {
		super.onResume();
		LogUtils.log(Log.VERBOSE, TAG, "onResume()");
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onPause() {
		super.onPause();
		LogUtils.log(Log.VERBOSE, TAG, "onPause()");
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onStop() {
		super.onStop();
		LogUtils.log(Log.VERBOSE, TAG, "onStop()");
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onDestroyView() {
		// Mirrors the condition used when registering in onViewCreated.
		if (showMenuHeader()) {
			LocalBroadcastManager.getInstance(getActivity())
					.unregisterReceiver(mPictureReceiver);
		}
		super.onDestroyView();
		LogUtils.log(Log.VERBOSE, TAG, "onDestroyView()");
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Released once per fragment lifetime, which for a retained fragment is its final
		// destruction.
		mItemTitles.recycle();
		LogUtils.log(Log.VERBOSE, TAG, "onDestroy()");
	}

	/**
	 * Retrieves the current User info and, if available, builds the header
	 * view with user data.
	 */
	protected void setListHeader() {
		final CurrentUserModel user = mMyProfileProxy.getMyProfile();
		// With no cached profile, no header is added and mProfileImageView and mHeaderTextView
		// stay null.
		if (user != null) {
			final ViewGroup header = (ViewGroup) getActivity()
				.getLayoutInflater()
				.inflate(R.layout.sliding_menu_header, null);
			mProfileImageView = (ImageView) header
					.findViewById(R.id.menu_header_icon);
			mHeaderTextView = (TextView) header
					.findViewById(R.id.menu_header_title);
			mHeaderTextView.setText(user.getFullName());
			final CacheUrlKey imageKey = ImageSizesUtils.loadUserPictureUrl(user,
					ImageSizesUtils.UsersImageSize.MEDIUM);
			if (imageKey != null) {
				LuluImageLoader.INSTANCE.load(getActivity(), imageKey.getUrl(), mProfileImageView);
			}
			// The header is selectable and sits at list position 0, so onItemClick positions are
			// one higher than adapter item indexes.
			mListView.addHeaderView(header, null, true);
		}
	}

	/**
	 * Builds the list view adapter
	 * 
	 * @param items
	 *            the new list of items
	 * @return the new adapter, built from the specific adapter implementation
	 */
	@Nonnull
	protected abstract LuluMenuAdapter buildListAdapter(
			@Nonnull List<Pair<String, Drawable>> items);

	/**
	 * Returns the TypedArray of drawables to use for the menu from the inner
	 * items xml.
	 * 
	 * @return the TypedArray
	 */
	@Nonnull
	protected abstract TypedArray getItemsDrawables();

	/**
	 * Returns the TypedArray of strings to use for the menu titles from inner
	 * items xml.
	 * 
	 * @return
	 */
	@Nonnull
	protected abstract TypedArray getItemsTitles();

	/**
	 * Returns the Drawable to be used as "notification badge"
	 * 
	 * @return
	 */
	protected abstract int getBadgeLogo();

	/**
	 * Whether or not the menu fragments should show a menu header item, showing
	 * current profile pic and info.
	 * 
	 * @return true if the menu should show a menu header
	 */
	protected abstract boolean showMenuHeader();

	/**
	 * Start the Feedback template intent, filled with user and app info.
	 */
	protected void startFeedbackComposer() {
		// The subject and body travel both as extras and inside the email URI, and the chooser
		// lets the user pick the mail app.
		final Intent emailIntent = new Intent(Intent.ACTION_SENDTO);

		emailIntent.setType("text/html");
		final String subject = getString(R.string.feedback_subject);
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
		emailIntent.putExtra(Intent.EXTRA_TEXT, buildFeedbackText());

		// The URI is built from the fixed feedback address, the subject and the same generated
		// body.
		final Uri uri = DroidUtils.buildEmailUri(FEEDBACK_EMAIL, subject,
				buildFeedbackText());

		emailIntent.setData(uri);

		startActivity(Intent.createChooser(emailIntent,
				getString(R.string.send_email_in)));
	}

	/**
	 * Builds the feedback text to be sent via email.
	 * 
	 * @return the feedback text as a Spanned object, ready to be embedded in an
	 *         email body.
	 */
	@Nonnull
	private Spanned buildFeedbackText() {
		final String appVer = LuluApplication.get().getAppVersion();
		// Example: maker "X", model "Y", release "4.4" give "X Y - Android 4.4".
		final String device = Build.MANUFACTURER + " " + Build.MODEL;
		final String androidVer = Build.VERSION.RELEASE;
		final String sysInfo = device + " - Android " + androidVer;

		return Html.fromHtml(getString(R.string.feedback_text_footer, appVer,
				sysInfo));
	}

	/**********************************************************************
	 *                         STATIC UTILITIES                           *
	 *********************************************************************/

	/**
	 * Utility to check if we're in the same Activity instance. Useful when
	 * deciding if, from the menu fragment, we need to start a new Activity or
	 * not.
	 * 
	 * @param activity
	 *            the activity the fragment belongs to
	 * @param activityCls
	 *            the class to check
	 * @return true if we're already in the Activity instance to be launched
	 */
	protected static boolean isSameActivity(@Nonnull LuluActivity activity,
			@Nonnull Class<?> activityCls) {
		// Exact class match: a subclass of activityCls returns false.
		return activity.getClass().equals(activityCls);
	}

}
