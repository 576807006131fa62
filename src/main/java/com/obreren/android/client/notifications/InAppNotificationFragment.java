package com.obreren.android.client.notifications;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obreren.android.R;
import com.obreren.android.client.tracking.LuluTrackingEvent;
import com.obreren.android.client.ui.fragments.LuluFragment;
import com.obreren.android.client.utils.LuluImageLoader;
import com.obreren.android.dudes.ui.activities.dashboard.DudesDashboardActivity;
import com.obreren.android.ui.activities.wikidate.WikidateDashboardActivity;
import com.obreren.android.utils.ChatMessageUtil;

/**
 * Shows a small crouton-like badge for an in-app notification, which fades
 * out automatically after a delay.
 */
public class InAppNotificationFragment extends LuluFragment {

	public static final String NOTIFICATION_TAG = "notification";

	private static final String TAG = InAppNotificationFragment.class.getSimpleName();

	private static final int FADE_DELAY = 8000;

	/**
	 * Shared by all instances and bound to the looper of the thread that first loads this class,
	 * so fade-outs run on that thread; each instance removes only its own runnable.
	 */
	private static Handler FADE_HANDLER = new Handler();

	/**
	 * The only extra required by this {@link Fragment}.
	 * E.g. the {@link NotificationAction}
	 */
	private static final String EXTRA_ACTION = "com.obreren.android.notification_action";

	private ViewGroup mClickableArea;

	/* The notification action to bind with this fragment */
	private NotificationAction mNotificationAction;

	/**
	 * Convenience method to show this {@link Fragment}.
	 * The provided {@link Bundle} will be used as the argument of the fragment.
	 * 
	 * @param fm
	 *            the {@link FragmentManager} to use to bind the fragment
	 * @param args
	 *            the arguments of the fragment
	 */
	public static void show(final FragmentManager fm, final Bundle args) {
		// Only one badge is kept: any fragment under NOTIFICATION_TAG is removed before the new
		// one is added under the same tag.
		removePreviousNotification(fm);

		final InAppNotificationFragment frag = new InAppNotificationFragment();
		frag.setArguments(args);
		final FragmentTransaction ft = fm.beginTransaction();
		ft.setCustomAnimations(R.anim.notifications_show, 0);
		ft.add(android.R.id.content, frag, NOTIFICATION_TAG);
		// Allows showing after the activity saved its state, at the cost of the badge being lost
		// on restore.
		ft.commitAllowingStateLoss();
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The arguments must hold a NotificationAction under EXTRA_ACTION; onCreateView and the
		// click handler use it without a null check.
		mNotificationAction = getArguments().getParcelable(EXTRA_ACTION);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
			final Bundle savedInstanceState) {
		final View rootView = inflater.inflate(R.layout.notifications_inapp_badge, container, false);

		mClickableArea = (ViewGroup) rootView.findViewById(R.id.notificationContent);

		final ImageView image = (ImageView) rootView.findViewById(R.id.notificationImage);
		final TextView text = (TextView) rootView.findViewById(R.id.notificationTitle);

		if (mNotificationAction.getImageKey() != null) {
			// Load the image with the cache system
			LuluImageLoader.INSTANCE.load(mNotificationAction.getImageKey().getUrl(), image);
		}
		text.setText(mNotificationAction.getMessageText());

		// Only the codes M301, M302 and F302 play a sound; all other codes are shown silently.
		if ("M301".equals(mNotificationAction.getNotificationCode()) ||
				"M302".equals(mNotificationAction.getNotificationCode()) ||
				"F302".equals(mNotificationAction.getNotificationCode())) {
			// Message notifications are shown with sound
			ChatMessageUtil.playNotificationSound(getActivity());
		}

		if (!(getActivity() instanceof WikidateDashboardActivity || getActivity() instanceof DudesDashboardActivity)) {
			// If the current activity is not the Dashboard, reduce the height
			// of the notification
			rootView.findViewById(R.id.notificationPadding).setPadding(0, 0, 0, 0);
		}

		return rootView;
	}

	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The host activity must implement NotificationReceiver, or the cast in the click handler
		// throws.
		mClickableArea.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				LuluTrackingEvent.createEvent("Push notification actioned")
						.addProperty("Code", mNotificationAction.getNotificationCode())
						.addProperty("In App", true)
						.prepare();
				((LuluNotificationsManager.NotificationReceiver) getActivity()).onNotificationClicked(mNotificationAction);
				fadeOut();
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// The 8000 ms countdown restarts on every resume, because onPause drops the pending
		// fade-out.
		FADE_HANDLER.postDelayed(mFadeOutRunnable, FADE_DELAY);
	}

	@Override
	public void onPause() {
		FADE_HANDLER.removeCallbacks(mFadeOutRunnable);
		super.onPause();
	}

	/**
	 * getActivity() is null once the fragment is detached, so in that case and while finishing
	 * nothing is removed.
	 */
	private void fadeOut() {
		// Make sure to call only if the activity is still running
		final FragmentActivity mActivity = getActivity();
		if (mActivity != null && !mActivity.isFinishing()) {
			final FragmentManager fm = mActivity.getSupportFragmentManager();
			final FragmentTransaction ft = fm.beginTransaction();
			ft.setCustomAnimations(0, R.anim.notifications_dismiss);
			ft.remove(this);
			ft.commitAllowingStateLoss();
		}
	}

	/**
	 * If there was a previous notification, remove it.
	 */
	private static void removePreviousNotification(final FragmentManager myFragmentManager) {
		final Fragment previousNotification = myFragmentManager.findFragmentByTag(NOTIFICATION_TAG);
		if (previousNotification != null) {
			final FragmentTransaction ft = myFragmentManager.beginTransaction();
			ft.setCustomAnimations(0, R.anim.notifications_dismiss);
			ft.remove(previousNotification);
			ft.commitAllowingStateLoss();
		}
	}

	private final Runnable mFadeOutRunnable = new Runnable() {

		@Override
		public void run() {
			// Drops any other pending post of this runnable before fading out.
			FADE_HANDLER.removeCallbacks(this);
			fadeOut();
		}
	};
}
