/*
 * Proxy for flatpages and paged flatpage lists, held in a memory cache of 100 pages and 10 lists
 * plus the flatpg disk folder, with a six-hour expiry. Requests are built from the page id or
 * paging parameters alone, with no Facebook request factory. They are passed straight to the
 * inherited getModel or getModelList, so the declared Lulu and Facebook-token exceptions reach the
 * caller unchanged.
 */
package com.obreren.android.client.content;

import com.github.obreren.droid_utils.content.ContentProxy;
import com.obreren.android.LuluApplication;
import com.obreren.android.api.model.flatpages.Flatpage;
import com.obreren.android.api.model.flatpages.FlatpageList;
import com.obreren.android.api.rest.FlatpageRequest;
import com.obreren.android.api.rest.FlatpagesListRequest;
import com.obreren.android.api.rest.exceptions.FailedLuluRequestException;
import com.obreren.android.api.rest.exceptions.InvalidFacebookTokenException;
import com.obreren.android.api.rest.exceptions.LuluAuthenticationException;
import com.obreren.android.api.rest.params.PaginatedGetParameters;

import java.util.concurrent.TimeUnit;

import javax.annotation.Nullable;
import javax.annotation.concurrent.ThreadSafe;

@ThreadSafe
public class FlatpageProxy extends
				AbstractLuluListableContentProxy<Flatpage, FlatpageList> {
	private static final String TAG = FlatpageProxy.class
					.getSimpleName();

	public static final int FLATPAGES_PER_PAGE = 10;
	private static final long EXPIRATION = TimeUnit.HOURS.toMillis(6);

	private static final int PAGES_IN_CACHE = 10;
	private static final int FLATPAGES_IN_CACHE = 100;

	/**
	 * Takes its context from the application singleton, so no context is passed in, but the
	 * application object must exist first.
	 */
	public FlatpageProxy() {
		super(
						LuluApplication.get(),
						Flatpage.class,
						FLATPAGES_IN_CACHE,
						FlatpageList.class,
						PAGES_IN_CACHE,
						"flatpg",
						EXPIRATION);
	}

	@Override
	protected String generateModelKey(Flatpage model) {
		// Flatpages are cached under their id, so two pages reporting the same id share one entry.
		return model.getId();
	}

	public Flatpage getFlatpage(@Nullable ContentProxy.ActionType action,
					String flatpageId) throws InvalidFacebookTokenException,
					LuluAuthenticationException, FailedLuluRequestException {
		FlatpageRequest request = new FlatpageRequest(flatpageId);
		// Not wrapped in a try block, so a failed request surfaces as one of the three declared
		// exceptions rather than a null.
		return getModel(action, request);
	}

	public FlatpageList getFlatpageList(@Nullable ContentProxy.ActionType action,
					PaginatedGetParameters listParams)
					throws InvalidFacebookTokenException,
					LuluAuthenticationException, FailedLuluRequestException {
		FlatpagesListRequest request = new FlatpagesListRequest(listParams);
		return getModelList(action, request);
	}

}
