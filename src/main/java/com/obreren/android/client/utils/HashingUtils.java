/*
 * Hashes phone numbers with SHA-256 and uploads the hashes of the address book contacts. getSHA256
 * turns a string into lower case hex, and getMobileHash prefixes the number with "mobile:" before
 * hashing. submitSaveContacts moves the upload onto a background thread, where saveContacts reads
 * the phone contacts and queues one SaveContactsRequest per batch.
 */
package com.obreren.android.client.utils;

import android.os.AsyncTask;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.github.obreren.droid_utils.logging.LogUtils;
import com.obreren.android.LuluApplication;
import com.obreren.android.api.rest.volley.SaveContactsRequest;
import com.obreren.android.client.users.AbstractContactsManager;
import com.obreren.android.client.users.ContactModel;
import com.obreren.android.network.LuluRequestQueue;
import com.obreren.android.network.NetworkUtils;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public final class HashingUtils {

	private static final String TAG = HashingUtils.class.getSimpleName();

	private HashingUtils() {
	}

	/**
	 * @return The lower case hex SHA-256 digest of the UTF-8 input
	 */
	public static String getSHA256(String input) {
		final MessageDigest digest;
		try {
			digest = MessageDigest.getInstance("SHA-256");
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform must provide SHA-256, so the checked exception is rethrown
			// unchecked instead of being passed on to callers.
			throw new IllegalStateException(e);
		}
		// UTF-8 is fixed so the same input gives the same hash whatever the device's default
		// charset.
		final byte[] hash = digest.digest(input.getBytes(Charset.forName("UTF-8")));
		final StringBuilder hex = new StringBuilder(hash.length * 2);
		for (byte b : hash) {
			// %02x prints each byte unsigned with a leading zero: 10 becomes "0a" and -1 becomes
			// "ff". The result is therefore always 64 characters.
			hex.append(String.format("%02x", b));
		}
		return hex.toString();
	}

	/**
	 * @return The hash the API knows the phone number by ("mobile_hash"): the SHA-256 of
	 *         "mobile:" and the number as fixed for the device country
	 */
	public static String getMobileHash(String phoneNumber) {
		return getSHA256("mobile:" + PhoneUtils.fixNumber(phoneNumber, PhoneUtils.getCountryCode()));
	}

	/**
	 * Posts, off the calling thread, the hashes of all the address book phone numbers, in
	 * batches of {@link SaveContactsRequest#BATCH_SIZE}.
	 */
	public static void submitSaveContacts() {
		// Reading the contacts runs on the shared AsyncTask pool instead of the caller's thread;
		// the method returns at once with no result.
		AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {

			@Override
			public void run() {
				saveContacts();
			}
		});
	}

	private static void saveContacts() {
		final List<ContactModel> contacts = LuluApplication.get().getContactsManager()
				.getContacts(AbstractContactsManager.ContactsFilter.PHONE);
		// A null or empty contact list ends the upload without sending any request.
		if (contacts == null || contacts.isEmpty()) {
			LogUtils.log(Log.DEBUG, TAG, "No contacts to save");
			return;
		}
		final List<String> hashes = new ArrayList<String>(contacts.size());
		for (ContactModel contact : contacts) {
			hashes.add(contact.getHashedPhoneNumber());
		}
		// One pair of listeners serves every batch, and they only log each batch's outcome.
		final Response.Listener<Void> listener = new Response.Listener<Void>() {

			@Override
			public void onResponse(Void response) {
				LogUtils.log(Log.DEBUG, TAG, "Contacts batch saved");
			}
		};
		final Response.ErrorListener errorListener = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				LogUtils.log(Log.ERROR, TAG, "Contacts batch not saved: "
						+ NetworkUtils.getVolleyErrorMessage(error));
			}
		};
		for (int start = 0; start < hashes.size(); start += SaveContactsRequest.BATCH_SIZE) {
			// Each batch copies its slice of the list. For example, with a batch size of 100, 250
			// hashes give slices 0-100, 100-200 and 200-250. The copy keeps each request apart
			// from the shared hash list.
			final List<String> batch = new ArrayList<String>(hashes.subList(start,
					Math.min(start + SaveContactsRequest.BATCH_SIZE, hashes.size())));
			try {
				LuluRequestQueue.getQueue().add(
						new SaveContactsRequest(batch, listener, errorListener));
			} catch (JSONException | UnsupportedEncodingException e) {
				// A batch whose request can't be built is logged and skipped, and the later
				// batches are still queued.
				LogUtils.logException(TAG, "Couldn't build the contacts batch", e);
			}
		}
	}
}
