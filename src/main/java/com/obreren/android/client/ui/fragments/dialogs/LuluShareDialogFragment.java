/*
 * Shows a share menu with no title bar and More, Twitter, Email and SMS entries. Each click
 * reports to the listener set with setShareFragmentActionsListener, if there is one, and then
 * dismisses the dialog. The SMS entry is hidden on devices without telephony. Cancel and dismiss
 * events go first through the base class, which notifies a host activity that implements the
 * listener interface, and then to this listener, so a host that is also the listener gets each
 * event twice.
 */
package com.obreren.android.client.ui.fragments.dialogs;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.github.obreren.droid_utils.lib.DroidUtils;
import com.obreren.android.R;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class LuluShareDialogFragment extends LuluDialogFragment {

	/**
	 * Null until set and not saved in the arguments, so a fragment the framework recreates has no
	 * listener and its clicks only dismiss.
	 */
	private ShareFragmentActionsListener mButtonClickListener;

	/**
	 * Handle events fired by the {@link DialogFragment} when one of the
	 * share options is clicked.
	 */
	public interface ShareFragmentActionsListener extends DialogFragmentListener {

		void onMoreClicked(@Nonnull LuluShareDialogFragment dialogFragment);

		void onTwitterClicked(@Nonnull LuluShareDialogFragment dialogFragment);

		void onEmailClicked(@Nonnull LuluShareDialogFragment dialogFragment);

		void onSmsClicked(@Nonnull LuluShareDialogFragment dialogFragment);
	}

	/**
	 * Returns a {@link LuluShareDialogFragment} without any listener binding.
	 * 
	 */
	public static LuluShareDialogFragment newInstance() {
		LuluShareDialogFragment dialogFragment = new LuluShareDialogFragment();
		return dialogFragment;
	}

	/**
	 * Set a listener for buttons actions. Clients should implement this
	 * interface to handle the events.
	 * 
	 * @param listener
	 *            the listener which will receive events, or {@code null}.
	 */
	public void setShareFragmentActionsListener(@Nullable ShareFragmentActionsListener listener) {
		mButtonClickListener = listener;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Removes the title bar
		setStyle(STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.share_layout, container, false);

		// ///////////////////////////////////
		// MORE
		Button button = ((Button) v.findViewById(R.id.share_more));
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mButtonClickListener != null) {
					mButtonClickListener.onMoreClicked(LuluShareDialogFragment.this);
				}
				// The callback runs while the dialog is still showing; dismiss then leads to
				// onDismiss and the dismiss notification.
				dismiss();
			}
		});

		// ///////////////////////////////////
		// TWITTER
		TextView twitterButton = ((TextView) v.findViewById(R.id.share_twitter));
		twitterButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mButtonClickListener != null) {
					mButtonClickListener.onTwitterClicked(LuluShareDialogFragment.this);
				}
				dismiss();
			}
		});

		// ///////////////////////////////////
		// EMAIL
		TextView emailButton = ((TextView) v.findViewById(R.id.share_email));
		emailButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mButtonClickListener != null) {
					mButtonClickListener.onEmailClicked(LuluShareDialogFragment.this);
				}
				dismiss();
			}
		});

		// ///////////////////////////////////
		// SMS
		TextView smsButton = ((TextView) v.findViewById(R.id.share_sms));
		// The click handler is attached only when telephony is present; otherwise GONE removes the
		// entry from the layout entirely.
		if (DroidUtils.hasTelephony(getActivity())) {
			smsButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mButtonClickListener != null) {
						mButtonClickListener.onSmsClicked(LuluShareDialogFragment.this);
					}
					dismiss();
				}
			});
		} else {
			// No telephony support in this device
			smsButton.setVisibility(View.GONE);
		}
		return v;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		// The listener hears of the cancel after the base class has already notified the host
		// activity.
		if (mButtonClickListener != null) {
			mButtonClickListener.onDialogCancel(getTag());
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		// Runs for every dismissal, including those after each share click and after a cancel.
		if (mButtonClickListener != null) {
			mButtonClickListener.onDialogDismiss(getTag());
		}
	}
}
