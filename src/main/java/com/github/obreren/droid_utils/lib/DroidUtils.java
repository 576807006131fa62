package com.github.obreren.droid_utils.lib;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.io.File;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Static helpers for common Android tasks: device facts, intents for
 * browsing, e-mail and SMS.
 */
public final class DroidUtils {

	/** Number of processors available to the VM */
	public static final int CPU_CORES = Runtime.getRuntime().availableProcessors();

	private DroidUtils() {
	}

	/**
	 * @return the thread pool size for CPU-bound work (cores + 1)
	 */
	public static int getCpuBoundPoolSize() {
		return CPU_CORES + 1;
	}

	@Nonnull
	public static DisplayMetrics getDefaultDisplayMetrics(@Nonnull Context context) {
		final DisplayMetrics metrics = new DisplayMetrics();
		final WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(metrics);
		return metrics;
	}

	@Nonnull
	public static Intent getViewUrlIntent(@Nonnull String url) {
		return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
	}

	@Nonnull
	public static Intent getApplicationMarketPage(@Nonnull String packageName) {
		return new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
	}

	public static void setNewTaskFlag(@Nonnull Intent intent) {
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	}

	/**
	 * Builds a mailto: URI with the given recipient, subject and body.
	 */
	@Nonnull
	public static Uri buildEmailUri(@Nullable String to, @Nullable String subject,
			@Nullable CharSequence body) {
		final StringBuilder sb = new StringBuilder("mailto:");
		if (to != null) {
			sb.append(Uri.encode(to, "@,"));
		}
		sb.append("?subject=").append(Uri.encode(subject != null ? subject : ""));
		sb.append("&body=").append(Uri.encode(body != null ? body.toString() : ""));
		return Uri.parse(sb.toString());
	}

	/**
	 * Opens a chooser to send an e-mail; the recipient may be empty.
	 */
	public static void sendEmail(@Nonnull Context context, @Nullable String chooserTitle,
			@Nullable String to, @Nullable String subject, @Nullable String body) {
		final Intent intent = new Intent(Intent.ACTION_SENDTO, buildEmailUri(to, subject, body));
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, body);
		final Intent chooser = Intent.createChooser(intent, chooserTitle);
		if (!(context instanceof android.app.Activity)) {
			setNewTaskFlag(chooser);
		}
		context.startActivity(chooser);
	}

	/**
	 * Opens a chooser to send an e-mail to several recipients; the array may be empty.
	 */
	public static void sendEmail(@Nonnull Context context, @Nullable String chooserTitle,
			@Nonnull String[] to, @Nullable String subject, @Nullable String body) {
		sendEmail(context, chooserTitle, TextUtils.join(",", to), subject, body);
	}

	/**
	 * Opens the SMS composer; with a null number the user picks the recipient.
	 */
	public static void sendSms(@Nonnull Context context, @Nullable String number, @Nullable String body) {
		final Intent intent = new Intent(Intent.ACTION_SENDTO,
				Uri.parse("smsto:" + (number != null ? Uri.encode(number) : "")));
		intent.putExtra("sms_body", body);
		if (!(context instanceof android.app.Activity)) {
			setNewTaskFlag(intent);
		}
		context.startActivity(intent);
	}

	public static void sendSmsToMany(@Nonnull Context context, @Nonnull String[] numbers,
			@Nullable String body) {
		final StringBuilder sb = new StringBuilder();
		for (String n : numbers) {
			if (sb.length() > 0) {
				sb.append(';');
			}
			sb.append(Uri.encode(n));
		}
		final Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + sb));
		intent.putExtra("sms_body", body);
		if (!(context instanceof android.app.Activity)) {
			setNewTaskFlag(intent);
		}
		context.startActivity(intent);
	}

	public static boolean hasTelephony(@Nonnull Context context) {
		return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
	}

	public static boolean isMinimumSdkLevel(int level) {
		return Build.VERSION.SDK_INT >= level;
	}

	/**
	 * @return a folder for temporary files: the external cache dir if mounted,
	 *         the internal cache dir otherwise
	 */
	@Nonnull
	public static File getTempFolder(@Nonnull Context context) {
		File dir = null;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			dir = context.getExternalCacheDir();
		}
		if (dir == null) {
			dir = context.getCacheDir();
		}
		dir.mkdirs();
		return dir;
	}
}
