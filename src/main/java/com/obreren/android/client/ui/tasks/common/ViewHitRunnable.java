package com.obreren.android.client.ui.tasks.common;

import com.github.obreren.droid_utils.logging.LogUtils;
import com.obreren.android.api.model.wikidate.ViewHitPayload;
import com.obreren.android.api.rest.girls.ViewHitPostRequest;
import com.obreren.android.authentication.ApiKeyRequestHandler;

/**
 * A non-GUI-thread task that posts a view hit
 * 
 */
public class ViewHitRunnable implements Runnable {

    private final static String TAG = ViewHitRunnable.class.getSimpleName();

    private final ViewHitPayload mPayload;

    /**
     * Creates a new ViewHitRunnable
     * 
     * @param payload the request payload
     */
    public ViewHitRunnable(final ViewHitPayload payload) {
        // The payload is stored as given; nothing is checked here.
        mPayload = payload;
    }

    @Override
    public void run() {
        try {
            // Failures are only logged, so a lost view hit never reaches the caller.
            executeViewHit(mPayload);
        } catch (Exception e) {
            LogUtils.logException(TAG, "Failed view hit", e);
        }
    }

    /**
     * Executes the post request.
     * 
     * @throws Exception if the request fails
     */
    public static void executeViewHit(final ViewHitPayload payload) throws Exception {
        final ViewHitPostRequest request = new ViewHitPostRequest(payload);
        // This uses ApiKeyRequestHandler's handler, not the application request handler the other
        // tasks use. It blocks until done.
        ApiKeyRequestHandler.getHandler().execRequest(request);
    }

}
