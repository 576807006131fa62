package com.obreren.android.utils;

import android.util.TypedValue;

import com.github.obreren.droid_utils.logging.LogUtils;
import com.obreren.android.LuluApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public final class ImageUtil {

	private static final String TAG = ImageUtil.class.getSimpleName();

	/** Where the decrypted chat images are kept, under the app cache */
	private static final String CHAT_IMAGES_DIR = "chat_images";

	private ImageUtil() {
	}

	/**
	 * @return The pixels of the given density independent pixels on this device
	 */
	public static float convertDpToPixel(float dp) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				LuluApplication.get().getResources().getDisplayMetrics());
	}

	/**
	 * @return The path of the decrypted image of the chat message
	 */
	public static String getBitmapFilePath(String chatMessageId) {
		return getBitmapFile(chatMessageId).getAbsolutePath();
	}

	private static File getBitmapFile(String chatMessageId) {
		return new File(new File(LuluApplication.get().getCacheDir(), CHAT_IMAGES_DIR),
				chatMessageId);
	}

	/**
	 * Writes the decrypted image of the chat message to {@link #getBitmapFilePath(String)}.
	 * 
	 * @return The file written; on a write failure it is missing or empty
	 */
	public static File saveBitmapToDrive(byte[] imageBytes, String chatMessageId) {
		final File file = getBitmapFile(chatMessageId);
		file.getParentFile().mkdirs();
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			out.write(imageBytes);
		} catch (IOException e) {
			LogUtils.logException(TAG, "Couldn't save the chat image " + chatMessageId, e);
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
		return file;
	}
}
