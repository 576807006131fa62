/*
 * Derives a per-user base color and expands it into the chat list and chat room colors.
 * loadChatColors takes the base color from the average of a male user's thumbnail, or from the
 * username-based color of WikidateUtils for everyone else and when there is no thumbnail or the
 * load fails. Every path goes through saveColors, which sets the colors on the user and stores the
 * base color in LuluPreferences under the user's chat colors id. getSavedChatColors later rebuilds
 * the same colors from that stored int without loading anything.
 */
package com.obreren.android.utils;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

import com.obreren.android.LuluPreferences;
import com.obreren.android.api.model.chat.ChatroomUser;
import com.obreren.android.api.model.user.BaseUserProfile;
import com.obreren.android.client.utils.LuluImageLoader;
import com.obreren.android.client.utils.WikidateUtils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

public enum ChatUIUtil {
	INSTANCE;

	public static interface ChatColorsListener {
		public void onColorsRetrieved(ChatUIUtil.ChatColors chatColors);
	}

	public ChatUIUtil.ChatColors getSavedChatColors(final ChatroomUser user) {
		ChatUIUtil.ChatColors colors = null;
		final SharedPreferences preferences = LuluPreferences.get();
		// -1 is a valid ARGB value (opaque white, 0xFFFFFFFF), so a -1 result cannot by itself
		// tell a missing key from a saved white. The contains check covers that case, and null is
		// returned only when nothing was stored.
		final int baseColor = preferences.getInt(user.getChatColorsId(), -1);
		if (baseColor != -1 || preferences.contains(user.getChatColorsId())) {
			colors = createColors(baseColor);
		}
		return colors;
	}

	public void loadChatColors(final String subjectId,
			final ChatroomUser user, final ChatColorsListener listener) {
		final BaseUserProfile.Gender gender = user.getGender();
		if (gender == BaseUserProfile.Gender.MALE) {
			// Picasso keeps only a weak reference to a Target, so the target is kept on the user
			// while loading. Both callbacks clear it once they fire.
			user.setImageTarget(new Target() {

				@Override
				public void onPrepareLoad(final Drawable placeHolderDrawable) {
				}

				@Override
				public void onBitmapLoaded(final Bitmap bitmap,
						final Picasso.LoadedFrom from) {
					user.setImageTarget(null);
					final int baseColor = getDominantColor(bitmap);
					if (listener != null) {
						listener.onColorsRetrieved(saveColors(user, baseColor));
					}
				}

				@Override
				public void onBitmapFailed(final Drawable errorDrawable) {
					user.setImageTarget(null);
					final int baseColor = WikidateUtils
							.getConversationUsernameColor(subjectId,
									user.getUsername());
					if (listener != null) {
						listener.onColorsRetrieved(saveColors(user, baseColor));
					}
				}
			});
			String thumbUrl = null;
			if (user.getImage() != null) {
				thumbUrl = user.getImage().getThumbnail();
			}
			// With no thumbnail there is no bitmap to average, so the username color is used at
			// once and reported within this call.
			if (thumbUrl != null) {
				LuluImageLoader.INSTANCE.load(thumbUrl, user.getImageTarget());
			} else {
				final int baseColor = WikidateUtils
						.getConversationUsernameColor(subjectId,
								user.getUsername());
				if (listener != null) {
					listener.onColorsRetrieved(saveColors(user, baseColor));
				}
			}
		} else {
			final int baseColor = WikidateUtils.getConversationUsernameColor(
					subjectId, user.getUsername());
			if (listener != null) {
				listener.onColorsRetrieved(saveColors(user, baseColor));
			}
		}
	}

	private ChatUIUtil.ChatColors saveColors(final ChatroomUser user,
			final int baseColor) {
		final ChatUIUtil.ChatColors colors = createColors(baseColor);
		user.setChatColors(createColors(baseColor));
		final SharedPreferences.Editor editor = LuluPreferences.get().edit();
		editor.putInt(user.getChatColorsId(), baseColor);
		editor.apply();

		return colors;
	}

	private ChatUIUtil.ChatColors createColors(final int baseColor) {
		final ChatUIUtil.ChatColors colors = new ChatUIUtil.ChatColors();

		colors.chatListUserName = baseColor;
		colors.chatListBackgroundDefault = 0xff000000;
		// Alpha 63 of 255 gives about a quarter opacity. The chat room fields below use 76 (about
		// 30 percent) and 51 (20 percent) of the same hue.
		colors.chatListBackgroundPressed = getColorWithAlpha(63, baseColor);
		colors.chatListGuyIconBorder = baseColor;
		colors.chatListGirlIconBackground = getColorWithAlpha(63, baseColor);
		colors.chatListGirlIconColor = baseColor;

		colors.chatRoomGuyIconBorder = colors.chatListGirlIconBackground;
		colors.chatRoomGirlIconBackground = getColorWithAlpha(76, baseColor);
		colors.chatRoomMessageBackground = getColorWithAlpha(51, baseColor);

		return colors;
	}

	/**
	 * StateListDrawable picks the first entry whose states match. The disabled entry therefore
	 * comes first and the empty state set comes last as the catch-all. Pressed and focused share
	 * the translucent tint; every other state gets the opaque black default.
	 */
	public StateListDrawable getBackgroundSelector(final ChatColors chatColors) {
		final StateListDrawable states = new StateListDrawable();
		states.addState(new int[] { -android.R.attr.state_enabled },
				new ColorDrawable(chatColors.chatListBackgroundDefault));
		states.addState(new int[] { android.R.attr.state_pressed },
				new ColorDrawable(chatColors.chatListBackgroundPressed));
		states.addState(new int[] { android.R.attr.state_focused },
				new ColorDrawable(chatColors.chatListBackgroundPressed));
		states.addState(new int[0], new ColorDrawable(
				chatColors.chatListBackgroundDefault));
		return states;
	}

	/**
	 * Converts through HSV and back with the given alpha. For example, base 0xFF3366CC with alpha
	 * 63 yields about 0x3F3366CC.
	 */
	private int getColorWithAlpha(final int alpha, final int baseColor) {
		final float[] hsv = new float[3];
		Color.colorToHSV(baseColor, hsv);
		hsv[2] *= 1f;
		return Color.HSVToColor(alpha, hsv);
	}

	/**
	 * Averages every pixel of the bitmap; alpha is averaged only when the
	 * bitmap has an alpha channel, otherwise it is fully opaque.
	 */
	private int getDominantColor(final Bitmap bitmap) {
		if (bitmap == null) {
			return Color.TRANSPARENT;
		}

		int R = 0;
		int G = 0;
		int B = 0;
		int A = 0;

		final boolean hasAlpha = bitmap.hasAlpha();
		final int n = bitmap.getWidth() * bitmap.getHeight();

		final int[] pixels = new int[n];
		bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(),
				bitmap.getHeight());

		final int height = bitmap.getHeight();
		for (int i = 0; i < height; i++) {
			final int width = bitmap.getWidth();
			for (int j = 0; j < width; j++) {
				// getPixels was called with a stride equal to the width, so the pixel at row i,
				// column j sits at i * width + j.
				final int color = pixels[i * width + j];
				R += (color >> 16) & 0xFF;
				G += (color >> 8) & 0xFF;
				B += color & 0xFF;
				if (hasAlpha) {
					// The unsigned shift keeps alpha in 0 to 255, whereas a signed shift of
					// 0xFF000000 would give -1.
					A += color >>> 24;
				}
			}
		}

		// Each channel is the integer mean. For example, one pure red and one pure blue pixel give
		// R 127, G 0, B 127.
		return Color.argb(hasAlpha ? A / n : 255, R / n, G / n, B / n);
	}

	/**
	 * This is an inner, non-static class, so each instance needs an enclosing ChatUIUtil.
	 * createColors runs on INSTANCE and supplies it.
	 */
	public class ChatColors {
		public int chatListUserName;
		public int chatListBackgroundDefault;
		public int chatListBackgroundPressed;
		public int chatListGuyIconBorder;
		public int chatListGirlIconBackground;
		public int chatListGirlIconColor;
		public int chatRoomGuyIconBorder;
		public int chatRoomGirlIconBackground;
		public int chatRoomMessageBackground;
	}
}
