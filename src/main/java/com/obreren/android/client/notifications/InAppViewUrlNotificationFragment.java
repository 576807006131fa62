package com.obreren.android.client.notifications;

import android.app.PendingIntent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

import com.github.obreren.droid_utils.logging.LogUtils;
import com.obreren.android.client.ui.fragments.dialogs.LuluAlertDialogFragment;

import javax.annotation.Nonnull;

/**
 * Alert dialog showing an in-app notification: the positive button sends the
 * notification's {@link PendingIntent}.
 */
public class InAppViewUrlNotificationFragment extends LuluAlertDialogFragment
								         implements LuluAlertDialogFragment.AlertFragmentActionsListener{

	private static final String TAG = InAppViewUrlNotificationFragment.class.getSimpleName();

	/**
	 * The only extra required by this fragment.
	 * E.g. the {@link NotificationAction}
	 */
	private static final String EXTRA_ACTION = "com.obreren.android.notification_action";

	/* The notification action to bind with this dialog */
	private NotificationAction mNotificationAction;

	/**
	 * Convenience method to show this fragment.
	 * 
	 * @param fm
	 *            the {@link FragmentManager} used to bind the fragment
	 * @param action
	 *            the action to bind with the fragment
	 */
	public static boolean show(@Nonnull final FragmentManager fm, @Nonnull final NotificationAction action) {
		final InAppViewUrlNotificationFragment frag = new InAppViewUrlNotificationFragment();

		/* Setting custom OK and CANCEL messages, when provided. */
		String okMessage = action.getOkMessage();
		String cancelMessage = action.getCancelMessage();

		/* Empty values are used as placeholders. */
		okMessage = okMessage != null ? okMessage : "";
		cancelMessage = cancelMessage != null ? cancelMessage : "";

		final Bundle args =
				putArgs(action.getTitleText(), action.getMessageText(), okMessage, cancelMessage, null, -1);
		// The action goes into the same Bundle as the dialog texts, so onCreate can read it back
		// after recreation.
		args.putParcelable(EXTRA_ACTION, action);

		frag.setArguments(args);
		final FragmentTransaction ft = fm.beginTransaction();
		// Added with no container and no tag, so earlier dialogs are not replaced and several can
		// stack.
		ft.add(frag, null).commitAllowingStateLoss();
		
		return true;
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mNotificationAction = getArguments().getParcelable(EXTRA_ACTION);
		// Set in onCreate rather than in show, so the listener is restored whenever the fragment
		// is recreated.
		setAlertFragmentActionsListener(this);
	}
	
	@Override
	public void onPositiveClick(LuluAlertDialogFragment dialogFragment) {
		// A null PendingIntent only dismisses; a cancelled one is logged and the dialog still
		// closes.
		try {
			final PendingIntent pendingIntent = mNotificationAction.getPendingIntent();
			if (null != pendingIntent) {
				pendingIntent.send();
			} 
		} catch (PendingIntent.CanceledException e) {
			LogUtils.log(Log.ERROR, TAG, "Trying to send canceled PendingIntent");
		}
		dismiss();
	}

	@Override
	public void onNegativeClick(LuluAlertDialogFragment dialogFragment) {
		dismiss();
	}

	@Override
	public void onNeutralClick(LuluAlertDialogFragment dialogFragment) {
		// No neutral option
	}

	@Override
	public void onDialogDismiss(String dialogIdentifier) {
		// Not used
	}

	@Override
	public void onDialogCancel(String dialogIdentifier) {
		// Not used
	}
}
