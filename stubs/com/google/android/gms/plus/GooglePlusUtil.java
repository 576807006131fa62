// Stand-in for com.google.android.gms.plus.GooglePlusUtil of the retired Google Play services API
// (no served play-services release has it). It checks whether the Google+ app is installed on the
// device and builds the dialog that offers to install it.
package com.google.android.gms.plus;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.google.android.gms.common.ConnectionResult;

public final class GooglePlusUtil {

	/** Package name of the Google+ app. */
	public static final String GOOGLE_PLUS_PACKAGE = "com.google.android.apps.plus";

	private GooglePlusUtil() {
	}

	/**
	 * @return {@link ConnectionResult#SUCCESS} if the Google+ app is installed, otherwise
	 *         {@link ConnectionResult#SERVICE_MISSING}
	 */
	public static int checkGooglePlusApp(Context context) {
		try {
			context.getPackageManager().getPackageInfo(GOOGLE_PLUS_PACKAGE, 0);
			return ConnectionResult.SUCCESS;
		} catch (PackageManager.NameNotFoundException e) {
			return ConnectionResult.SERVICE_MISSING;
		}
	}

	/**
	 * A dialog telling that the Google+ app is missing; its positive button opens the app's store
	 * page for a result with the given request code.
	 */
	public static Dialog getErrorDialog(int errorCode, final Activity activity, final int requestCode) {
		return new AlertDialog.Builder(activity)
				.setTitle("Get Google+")
				.setMessage("This feature needs the Google+ app, which is not installed on your device.")
				.setPositiveButton("Install", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						final Intent intent = new Intent(Intent.ACTION_VIEW,
								Uri.parse("market://details?id=" + GOOGLE_PLUS_PACKAGE));
						try {
							activity.startActivityForResult(intent, requestCode);
						} catch (ActivityNotFoundException ignored) {
							// No store on this device
						}
					}
				})
				.setNegativeButton(android.R.string.cancel, null)
				.create();
	}
}
