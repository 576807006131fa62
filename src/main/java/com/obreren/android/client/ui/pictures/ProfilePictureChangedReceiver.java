package com.obreren.android.client.ui.pictures;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import javax.annotation.Nonnull;

/**
 * Receives the broadcasts sent when the user profile picture changes.
 * 
 */
public abstract class ProfilePictureChangedReceiver extends BroadcastReceiver {

	/**
	 * The key in the {@link Bundle} holding the "data" associated with the new user Picture.
	 */
	public static final String EXTRA_URL_KEY = "com.obreren.android.menu.new_picture_key";

	/**
	 * The action string associated with the change of the user profile picture.
	 */
	public static final String ACTION_PIC_CHANGED = "com.obreren.android.action.profile.PIC_CHANGED";

	/**
	 * @see BroadcastReceiver#onReceive(Context, Intent)
	 */
	@Override
	public abstract void onReceive(@Nonnull Context context, @Nonnull Intent intent);

	/**
	 * 
	 * @return the intent filter suitable for this
	 */
	@Nonnull
	public static IntentFilter getFilter() {
		// Matches only ACTION_PIC_CHANGED, so a subclass registered with this filter only gets
		// profile picture changes; the extra under EXTRA_URL_KEY is read from that intent.
		final IntentFilter filter = new IntentFilter();
		filter.addAction(ProfilePictureChangedReceiver.ACTION_PIC_CHANGED);
		return filter;
	}

}
