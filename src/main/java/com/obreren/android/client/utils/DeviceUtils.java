package com.obreren.android.client.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

public final class DeviceUtils {

	private DeviceUtils() {
	}

	/**
	 * @return true if some activity on the device can handle the intent
	 */
	public static boolean isIntentAvailable(Context context, Intent intent) {
		return !context.getPackageManager()
				.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
	}
}
