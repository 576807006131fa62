package com.obreren.android.ui.tasks;

import android.content.res.Resources;

import com.github.obreren.droid_utils.content.loaders.ContentLoader;
import com.obreren.android.LuluApplication;
import com.obreren.android.api.model.LuluError;
import com.obreren.android.api.model.image.ImageSizes;
import com.obreren.android.api.model.user.GuyProfile;
import com.obreren.android.api.model.wikidate.AddFavouriteGuyPayload;
import com.obreren.android.api.rest.exceptions.FailedLuluRequestException;
import com.obreren.android.api.rest.girls.GuyFavoritePostRequest;
import com.obreren.android.client.content.bitmap.ImageSizesUtils;
import com.obreren.android.client.content.users.GuysProxy;
import com.obreren.android.client.ui.activities.LuluActivity;
import com.obreren.android.client.ui.tasks.LuluAsyncTask;

import java.util.Map;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

/**
 * An asynchronous task for adding a guy to a girl's list of favorite guys.
 * Returns a {@link GuyProfile} object (updated/cached).
 * 
 */
public class FavoriteGuySetTask extends LuluAsyncTask<Void, GuyProfile> {

    private final GuysProxy mGuysProxy;
    private final ContentLoader.RequestHandler mRequestHandler;
    private final GuyProfile mGuyProfile;

    /**
     * @param guysProxy
     *            the guys proxy
     * @param requestHandler
     *            the request handler
     * @param guyProfile
     *            Guy profile
     */
    public FavoriteGuySetTask(@Nonnull final GuysProxy guysProxy,
	    @Nonnull final ContentLoader.RequestHandler requestHandler,
	    @Nonnull final GuyProfile guyProfile) {
	this.mGuysProxy = guysProxy;
	this.mRequestHandler = requestHandler;
	this.mGuyProfile = guyProfile;
    }

    /**
     * Performs an asynchronous SET favorite guy API request. In case of
     * success, the cache is refreshed for the GET single guy request.
     * 
     */
    @Override
    protected GuyProfile doInBackground(final LuluActivity... params) {
	GuyProfile result = null;
	try {
	    // Delegates to the public static helper so the same logic can run outside this task.
	    // Anything it throws leaves the result null.
	    result = execSetFavoriteGuy(mGuysProxy, mRequestHandler, mGuyProfile);
	} catch (Exception e) {
	    handleExceptions(e, params[0]);
	}
	return result;
    }

    /**
     * Perform the real GuyFavoritePostRequest
     * 
     * @param guysProxy
     *            the {@link GuysProxy}
     * @param requestHandler
     *            the request handler
     * @param guyProfile
     *            the guy profile associated to the guy to add as favorite
     * @return the updated {@link GuyProfile} (cached)
     * @throws Exception
     *             in case of a failed request other than a bad request
     */
    @CheckForNull
    public static GuyProfile execSetFavoriteGuy(@Nonnull final GuysProxy guysProxy,
	    @Nonnull final ContentLoader.RequestHandler requestHandler,
	    @Nonnull final GuyProfile guyProfile) throws Exception {
	GuyProfile result = null;
	// Image sizes are resolved from the application resources on every call. The server uses them
	// to build the image URLs in the returned profile.
	final Resources res = LuluApplication.get().getResources();
	final ImageSizes imgSizes = ImageSizesUtils.getUsersImageSizes(res);
	try {
	    final String guyId = guyProfile.getId();
	    final AddFavouriteGuyPayload favouriteGuy = new AddFavouriteGuyPayload(guyId);
	    final GuyFavoritePostRequest request = new GuyFavoritePostRequest(favouriteGuy, imgSizes);

	    result = requestHandler.execRequest(request);

	} catch (Exception e) {
	    // If the problem is the duplicate of a "add fan guy" entry, don't
	    // break all, since we can handle it
	    if (e instanceof FailedLuluRequestException) {
		final FailedLuluRequestException ex = (FailedLuluRequestException) e;
		// A 400 is handled only when its field errors name "guy_id". That case is taken as
		// "already a favorite", and the caller's profile is flagged and returned. A 400 without
		// that field error is not rethrown, and the method returns null.
		if (ex.getStatusCode() == 400) {
		    final LuluError errors = ex.getErrors();
		    if (errors != null) {

			final Map<String, String[]> fieldErrors = errors.getFieldErrors();
			if (fieldErrors != null && fieldErrors.containsKey("guy_id")) {
			    guyProfile.setIsFavorite(true);
			    result = guyProfile;
			}
		    }
		} else {
		    // Any other status is rethrown, as are exceptions that are not FailedLuluRequestException.
		    throw e;
		}
	    } else {
		throw e;
	    }
	}

	// The cache receives either the server's profile or the locally flagged one. Nothing is cached
	// when the result is null.
	if (result != null) {
	    // Insert the returned guy into the cache
	    guysProxy.putModel(result);
	}
	return result;
    }
}
