package com.obreren.android.services;

import android.app.Activity;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.github.obreren.droid_utils.logging.LogUtils;
import com.obreren.android.LuluApplication;
import com.obreren.android.LuluPreferences;
import com.obreren.android.R;
import com.obreren.android.api.model.image.Image;
import com.obreren.android.api.model.user.GuyProfile;
import com.obreren.android.api.rest.LuluVolleyError;
import com.obreren.android.api.rest.UploadContactImageRequest;
import com.obreren.android.client.tracking.LuluTrackingEvent;
import com.obreren.android.network.LuluRequestQueue;
import com.obreren.android.requests.AddGuyRequest;
import com.obreren.android.requests.FavoriteGuyRequest;
import com.obreren.android.requests.InviteGuyRequest;
import com.obreren.android.requests.dashboard.girls.GuyPageRequest;

import org.json.JSONException;

/** The service used to manage the creation of new contacts and invitation to
 * join Lulu.
 *
 */
public class AddContactToLuluService extends IntentService {

    // Status Code
    public static final int STATUS_CODE_BAD_REQUEST = 400;
    /**
     * Compared against networkResponse.statusCode when an invite fails.
     */
    public static final int STATUS_CODE_CONFLICT = 409;

    // Extras for intent responder
    public static final String EXTRA_ERROR_MESSAGE = "error_message";
    /**
     * Bundle keys that ResultReceiver implementations read.
     */
    public static final String EXTRA_GUY_PROFILE = "guy_profile";

    // Intent Actions
    private static final String ACTION_ADD = "com.obreren.android.services.action.contact.add";
    private static final String ACTION_INVITE = "com.obreren.android.services.action.contact.invite";

    // Intent Extras
    private static final String EXTRA_CONTACT_ID = "com.obreren.android.services.extra.CONTACT_ID";
    private static final String EXTRA_FIRST_NAME = "com.obreren.android.services.extra.FIRST_NAME";
    private static final String EXTRA_LAST_NAME = "com.obreren.android.services.extra.LAST_NAME";
    private static final String EXTRA_MOBILE = "com.obreren.android.services.extra.MOBILE";
    private static final String EXTRA_PHOTO_URI = "com.obreren.android.services.extra.PHOTO_URI";
    private static final String EXTRA_EMAIL = "com.obreren.android.services.extra.EMAIL";
    private static final String EXTRA_RECEIVER = "com.obreren.android.services.extra.RECEIVER";
    private static final String EXTRA_FAVORITE = "com.obreren.android.services.extra.FAVORITE";

    // Class identifier for logging purpose.
    public static final String TAG = AddContactToLuluService.class.getSimpleName();

    /**
     * Replaced by each handled intent; each request keeps the value it had when sent. When it is
     * null, results are dropped.
     */
    private ResultReceiver mReceiver;

    /** Convenience method to start the service to add a new contact
     *
     * @see #handleAdd(String, String, String, String, String, String, boolean)
     */
    public static void startAdd(String contactId, String firstName, String lastName,
            String mobile, String photoUri, String email, boolean favorite, ResultReceiver receiver) {
        final Context app = LuluApplication.get();
        final Intent intent = new Intent(app, AddContactToLuluService.class);
        intent.setAction(ACTION_ADD);
        intent.putExtra(EXTRA_CONTACT_ID, contactId);
        intent.putExtra(EXTRA_FIRST_NAME, firstName);
        intent.putExtra(EXTRA_LAST_NAME, lastName);
        intent.putExtra(EXTRA_MOBILE, mobile);
        intent.putExtra(EXTRA_PHOTO_URI, photoUri);
        intent.putExtra(EXTRA_EMAIL, email);
        intent.putExtra(EXTRA_RECEIVER, receiver);
        intent.putExtra(EXTRA_FAVORITE, favorite);
        app.startService(intent);
    }

    /** Convenience method to start the service to invite a new contact
     *
     * @see #handleInvite(String, String, String, String)
     */
    public static void startInvite(String contactId, String firstName, String lastName,
            String mobile) {
        final Context app = LuluApplication.get();
        final Intent intent = new Intent(app, AddContactToLuluService.class);
        intent.setAction(ACTION_INVITE);
        intent.putExtra(EXTRA_CONTACT_ID, contactId);
        intent.putExtra(EXTRA_FIRST_NAME, firstName);
        intent.putExtra(EXTRA_LAST_NAME, lastName);
        intent.putExtra(EXTRA_MOBILE, mobile);
        app.startService(intent);
    }

    /** Create a new service instance.
     */
    public AddContactToLuluService() {
        // The name is used for the worker thread.
        super(AddContactToLuluService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        // A null intent does nothing.
        if (intent != null) {
            final String action = intent.getAction();
            final String contactId = intent.getStringExtra(EXTRA_CONTACT_ID);
            final String firstName = intent.getStringExtra(EXTRA_FIRST_NAME);
            final String lastName = intent.getStringExtra(EXTRA_LAST_NAME);
            final String mobile = intent.getStringExtra(EXTRA_MOBILE);
            final String email = intent.getStringExtra(EXTRA_EMAIL);
            // Defaults to false when the extra is absent, as in invite intents.
            final boolean favorite = intent.getBooleanExtra(EXTRA_FAVORITE, false);
            // startInvite puts no receiver, so invites started through it leave this null and send
            // no result.
            this.mReceiver = intent.getParcelableExtra(EXTRA_RECEIVER);
            // Any other action is ignored.
            if (ACTION_ADD.equals(action)) {
                final String photoUri = intent.getStringExtra(EXTRA_PHOTO_URI);
                handleAdd(contactId, firstName, lastName, mobile, photoUri, email, favorite);
            } else if (ACTION_INVITE.equals(action)) {
                handleInvite(contactId, firstName, lastName, mobile);
            }
        }
    }

    /** Handle adding the new contact to Lulu.
     * <br>If the contact is added correctly and if there is a valid picture uri
     * it will be uploaded to server through the request queue.
     * @param contactId the contactId to handle
     * @param photoUri the parsed uri to the contact picture
     */
    private void handleAdd(final String contactId, final String firstName, final String lastName,
            final String mobile, final String photoUri, final String email, final boolean favorite) {
        final ResultReceiver receiver = mReceiver;
        try {
            // If building the request throws JSONException, nothing is queued and the receiver is
            // never notified.
            final AddGuyRequest agr = new AddGuyRequest(mobile, firstName, lastName, email,
                    GuyPageRequest.getImageWidthPx(),
                    new Response.Listener<GuyProfile>() {

                        @Override
                        public void onResponse(GuyProfile response) {
                            // Contact added correctly
                            onContactAdded(response, photoUri, favorite, receiver);
                            // Save the contact as "added".
                            LuluPreferences.saveContactId(contactId);
                        }
                    }, new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Assumes every error for this request is a LuluVolleyError; any other
                            // type throws ClassCastException here.
                            final LuluVolleyError lve = (LuluVolleyError) error;
                            notifyGuyNotAdded(lve.getLuluErrorMessage(), receiver);
                            LogUtils.log(Log.DEBUG, TAG, "Error adding guy " + error);
                        }
                    });
            // Tagged with this service instance, so this and the follow-up requests can be
            // cancelled together by tag.
            LuluRequestQueue.getQueue().add(agr).setTag(this);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /** Needed to upload the contact picture after the contact was added (if a
     * picture is available)
     * @param unFavGuyProfile the contact profile
     * @param imageUri the uri to the contact picture
     * @param favorite whether the contact has to be favorited
     * @param receiver the receiver told of the result
     */
    private void onContactAdded(final GuyProfile unFavGuyProfile, final String imageUri,
            final boolean favorite, final ResultReceiver receiver) {
        // Favoriting does not wait for its response. A failure is only logged, and the contact
        // stays added.
        if (favorite) {
        	final FavoriteGuyRequest favAddedGuyProfileRequest = new FavoriteGuyRequest(
                    unFavGuyProfile.getId(),
                    new Response.Listener<GuyProfile>() {

                        @Override
                        public void onResponse(GuyProfile favGuyProfile) {
                            LogUtils.log(Log.DEBUG, TAG, "Favorited contact "
                                    + favGuyProfile.getFullName());
                        }
                    }, new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            LogUtils.log(Log.DEBUG, TAG, "Error favoriting contact: " + error);
                        }
                    });
        	LuluRequestQueue.getQueue().add(favAddedGuyProfileRequest).setTag(this);
        	// Marked locally before the favorite response arrives, so the receiver gets isFavorite
        	// true even if that request fails.
        	unFavGuyProfile.setIsFavorite(true);
        }

        // Each branch sends notifyGuyAdded exactly once: after the upload succeeds, after it
        // fails, or at once when there is no picture or building the upload throws.
        if (imageUri != null) {
            try {
               final Response.Listener<Image> imageListener = new Response.Listener<Image>() {

                    @Override
                    public void onResponse(Image image) {
                        // The picture has been uploaded correctly
                        LogUtils.log(Log.DEBUG, TAG, "Picture uploaded!");

                        LuluTrackingEvent.createEvent("Page Actioned")
                                .addProperty("Q: Action Type"
                                , "Contact Photo Uploaded")
                                .prepare();

                        // Sets the new image uri and then set in contact
                        // This avoids reloading the entire contact
                        unFavGuyProfile.setImage(image);
                        // The profile sent carries the uploaded image, so the receiver need not
                        // reload the contact.
                        notifyGuyAdded(unFavGuyProfile, receiver);
                    }
                };
                Response.ErrorListener errorListener = new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        LogUtils.log(Log.DEBUG, TAG, "Error uploading picture: " + error);
                        // The contact already exists on the server, so a failed upload is still
                        // reported as added, without the new picture.
                        notifyGuyAdded(unFavGuyProfile, receiver);
                    }
                };
                UploadContactImageRequest ucir = new UploadContactImageRequest(
                        unFavGuyProfile.getId(), imageUri, imageListener, errorListener);
                LuluRequestQueue.getQueue().add(ucir).setTag(this);
            } catch (Exception e) {
                e.printStackTrace();
                notifyGuyAdded(unFavGuyProfile, receiver);
            }
        } else {
            // No picture to upload, so the contact is reported as added straight away.
            notifyGuyAdded(unFavGuyProfile, receiver);
        }
    }

    /** Handle invitation
     * @param contactId the contactId to handle
     */
    private void handleInvite(final String contactId, final String firstName,
            final String lastName, final String mobile) {
        final ResultReceiver receiver = mReceiver;


        try {
            final InviteGuyRequest igr = new InviteGuyRequest(mobile, firstName, lastName,
                    new Response.Listener<Void>() {

                        @Override
                        public void onResponse(Void response) {
                         // Guy invited correctly
                            Log.d(TAG, "Guy invited " + firstName + " " + lastName);
                            // Save the contact as "invited".
                            LuluPreferences.saveContactId(contactId);
                            // Sent only after the contact id has been saved.
                            notifyGuyInvited(receiver);
                        }
                    }, new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Any other status, or no network response at all (for example a
                            // timeout), keeps the generic message.
                            String message = getString(R.string.pick_guys_error_generic);
                            if (null != error.networkResponse) {
                                switch (error.networkResponse.statusCode) {
                                // 400 maps to the invalid-data message and 409 to the
                                // already-exists message.
                                case STATUS_CODE_BAD_REQUEST:
                                    message = getString(R.string.pick_guys_error_invalid_data);
                                    break;
                                case STATUS_CODE_CONFLICT:
                                    message = getString(R.string.pick_guys_error_already_exists);
                                    break;
                                default:
                                    break;
                                }
                            }
                            notifyGuyNotInvited(message, receiver);
                            LogUtils.log(Log.DEBUG, TAG, "Error inviting guy " + error);
                        }
                    });
            LuluRequestQueue.getQueue().add(igr).setTag(this);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /** Notify the addition of the "Guy" passed as a paramter.
     * @param guyProfile guyProfile of the newly added guy
     */
    private void notifyGuyAdded(GuyProfile guyProfile, ResultReceiver receiver) {
        if (receiver != null) {
            Bundle b = new Bundle();
            b.putSerializable(EXTRA_GUY_PROFILE, guyProfile);
            // Success carries the profile under EXTRA_GUY_PROFILE.
            receiver.send(Activity.RESULT_OK, b);
        }
    }

    /** Notify the guy was not added.
     *
     */
    private void notifyGuyNotAdded(String errorMessage, ResultReceiver receiver) {
        if (receiver != null) {
            Bundle b = new Bundle();
            b.putSerializable(EXTRA_ERROR_MESSAGE, errorMessage);
            // Failure carries the server's message under EXTRA_ERROR_MESSAGE with RESULT_CANCELED.
            receiver.send(Activity.RESULT_CANCELED, b);
        }
    }

    /** Notifies successful invitation */
    private void notifyGuyInvited(ResultReceiver receiver) {
        if (receiver != null) {
            // Invite success carries no bundle, so receivers must not read extras on RESULT_OK for
            // invites.
            receiver.send(Activity.RESULT_OK, null);
        }
    }

    /** Notifies failed invitation */
    private void notifyGuyNotInvited(String errorMessage, ResultReceiver receiver) {
        if (receiver != null) {
            Bundle b = new Bundle();
            b.putSerializable(EXTRA_ERROR_MESSAGE, errorMessage);
            // Same result shape as notifyGuyNotAdded, so one receiver can handle both failures.
            receiver.send(Activity.RESULT_CANCELED, b);
        }
    }
}
