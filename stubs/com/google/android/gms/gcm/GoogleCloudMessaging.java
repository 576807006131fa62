// Stand-in for com.google.android.gms.gcm.GoogleCloudMessaging (play-services-gcm is not served).
// It contacts no GCM server: register() hands out a registration id generated on this machine,
// the same one for the same sender ids within the process.
package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class GoogleCloudMessaging {

	private static GoogleCloudMessaging sInstance;

	private final Map<String, String> mRegistrationIds = new HashMap<String, String>();

	private GoogleCloudMessaging() {
	}

	public static synchronized GoogleCloudMessaging getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new GoogleCloudMessaging();
		}
		return sInstance;
	}

	/**
	 * @return the registration id for these sender ids
	 * @throws IOException if no sender id is given
	 */
	public synchronized String register(String... senderIds) throws IOException {
		if (senderIds == null || senderIds.length == 0) {
			throw new IOException("MISSING_SENDER");
		}
		final String key = String.join(",", senderIds);
		String registrationId = mRegistrationIds.get(key);
		if (registrationId == null) {
			registrationId = "gcm-" + UUID.randomUUID().toString();
			mRegistrationIds.put(key, registrationId);
		}
		return registrationId;
	}
}
