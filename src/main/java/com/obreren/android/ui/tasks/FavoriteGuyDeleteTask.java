package com.obreren.android.ui.tasks;

import com.github.obreren.droid_utils.content.ContentProxy;
import com.github.obreren.droid_utils.content.loaders.ContentLoader;
import com.obreren.android.api.model.user.GuyProfile;
import com.obreren.android.api.rest.exceptions.FailedLuluRequestException;
import com.obreren.android.api.rest.girls.GuyFavoriteDeleteRequest;
import com.obreren.android.client.content.users.GuysProxy;
import com.obreren.android.client.ui.activities.LuluActivity;
import com.obreren.android.client.ui.tasks.LuluAsyncTask;

/**
 * An asynchronous task for removing a guy from girl's list of favorite guys.
 * Returns a {@link GuyProfile} object (updated on the server).
 * 
 */
public class FavoriteGuyDeleteTask extends LuluAsyncTask<Void, GuyProfile> {

    private final GuysProxy mGuysProxy;
    private final ContentLoader.RequestHandler mRequestHandler;
    private final GuyProfile mGuy;

    /**
     * @param guysProxy
     *            The {@link GuysProxy} instance
     * @param requestHandler
     *            The {@link ContentLoader.RequestHandler} to talk to API client
     * @param guy
     *            the guy profile
     */
    public FavoriteGuyDeleteTask(final GuysProxy guysProxy,
	    final ContentLoader.RequestHandler requestHandler, final GuyProfile guy) {
	this.mGuysProxy = guysProxy;
	this.mRequestHandler = requestHandler;
	this.mGuy = guy;
    }

    /**
     * Performs an asynchronous DELETE favorite guy API request. In case of
     * success, the proxy cache is refreshed for GET single guy and GET favorite
     * guy list. Returns an updated {@link GuyProfile} object.
     * 
     */
    @Override
    protected GuyProfile doInBackground(final LuluActivity... params) {
	GuyProfile guyProfileTemp = null;
	try {
	    // Issue the delete request
	    final GuyFavoriteDeleteRequest request = new GuyFavoriteDeleteRequest(mGuy.getId());
	    // The DELETE response is not used. The returned profile comes from the GET refresh on the
	    // next step.
	    mRequestHandler.execRequest(request);

	    // Refresh the GET single guy cache
	    guyProfileTemp = mGuysProxy.getGuy(ContentProxy.ActionType.REFRESH, mGuy.getId());

	    // Clean the GET favorite guy list cache
	    mGuysProxy.clearListCache();

	} catch (Exception e) {
	    // Reported before the 404 check, so even a handled 404 still goes through
	    // handleExceptions.
	    handleExceptions(e, params[0]);
	    if (e instanceof FailedLuluRequestException) {
		final FailedLuluRequestException ex = (FailedLuluRequestException) e;
		// A 404 is treated as "already not a favorite". The profile passed in is flagged and
		// returned instead of null. The favorite list cache is cleared, but the single guy
		// cache is not refreshed on this path.
		if (ex.getStatusCode() == 404) {
		    mGuy.setIsFavorite(false);
		    guyProfileTemp = mGuy;
		    mGuysProxy.clearListCache();
		}
	    }
	}
	// Null on any failure other than a 404.
	return guyProfileTemp;
    }
}
