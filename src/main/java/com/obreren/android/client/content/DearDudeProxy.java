package com.obreren.android.client.content;

import android.util.Log;

import com.github.obreren.droid_utils.content.ContentProxy;
import com.github.obreren.droid_utils.logging.LogUtils;
import com.obreren.android.LuluApplication;
import com.obreren.android.api.model.deardude.DearDudeQA;
import com.obreren.android.api.model.deardude.DearDudeQAList;
import com.obreren.android.api.rest.exceptions.FailedLuluRequestException;
import com.obreren.android.api.rest.exceptions.LuluAuthenticationException;
import com.obreren.android.api.rest.girls.DearDudeQAListRequest;
import com.obreren.android.api.rest.girls.DearDudeQARequest;
import com.obreren.android.api.rest.params.PaginatedGetParameters;

import java.util.concurrent.TimeUnit;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Caches single Dear Dude QAs by id and paginated QA lists, both expiring six hours after they are
 * stored.
 */
public class DearDudeProxy extends AbstractLuluListableContentProxy<DearDudeQA, DearDudeQAList> {

	private final static String TAG = DearDudeProxy.class.getSimpleName();

	/**
	 * 30 cached pages of QA_PER_PAGE (20) items give 600 QAs, which matches this limit.
	 */
	private final static int QAS_IN_CACHE = 600;
	private final static int PAGES_IN_CACHE = 30;
	/**
	 * 6 hours, so 21,600,000 ms.
	 */
	private final static long EXPIRATION = TimeUnit.HOURS.toMillis(6);

	public final static int QA_PER_PAGE = 20;

	public DearDudeProxy() {
		super(LuluApplication.get(), DearDudeQA.class, QAS_IN_CACHE,
				DearDudeQAList.class, PAGES_IN_CACHE, "ddqa", EXPIRATION);
	}

	@Override
	protected String generateModelKey(@Nonnull DearDudeQA modelObj) {
		return modelObj.getId();
	}

	/**
	 * Return a DearDudeQA associated with the given qaId, if present.
	 * 
	 * @param action
	 *            the action type
	 * @param qaId
	 *            the QA id
	 * @return DearDudeQA or null
	 * @throws LuluAuthenticationException
	 *             if a security error occurs
	 * @throws FailedLuluRequestException
	 *             if the request fails (server errors or network problems)
	 */
	@CheckForNull
	public DearDudeQA getDearDudeQA(@Nullable ContentProxy.ActionType action,
			@Nonnull String qaId) throws LuluAuthenticationException, FailedLuluRequestException {
		DearDudeQARequest request = new DearDudeQARequest(qaId);
		return getModel(action, request);
	}

	/**
	 * Return a DearDudeQAList according to the given QA list params
	 * 
	 * @param action
	 *            the action type
	 * @param listParams
	 *            the QA list params
	 * @return DearDudeQAList or null
	 * @throws LuluAuthenticationException
	 *             if a security error occurs
	 * @throws FailedLuluRequestException
	 *             if the request fails (server errors or network problems) 
	 */
	@CheckForNull
	public DearDudeQAList getDeardudeQAList(@Nullable ContentProxy.ActionType action,
			@Nonnull PaginatedGetParameters listParams)
					throws LuluAuthenticationException, FailedLuluRequestException {
		DearDudeQAListRequest request = new DearDudeQAListRequest(listParams);
		return getModelList(action, request);
	}

	/**
	 * Pre-loads a DearDude QA into cache
	 * 
	 * @param qaId
	 *            the QA id
	 * @param push
	 *            whether to refresh the cached content
	 */
	public void prefetchDearDudeQA(@Nonnull final String qaId,
			final boolean push) {
		// push maps to REFRESH, which bypasses the cached copy. Otherwise NORMAL is used.
		final ContentProxy.ActionType action = push ? ContentProxy.ActionType.REFRESH
				: ContentProxy.ActionType.NORMAL;
		prefetch(new Runnable() {
			@Override
			public void run() {
				try {
					getDearDudeQA(action, qaId);
				} catch (Exception e) {
					LogUtils.logException(e);
				}
			}
		});
		// Logged once the task is queued, not after the fetch finishes.
		LogUtils.log(Log.VERBOSE, TAG, "Prefetching QA with ID " + qaId);
	}

	/**
	 * Pre-loads into cache a DearDude QAs list page, fetched with
	 * {@link #QA_PER_PAGE} items per page
	 * 
	 * @param page
	 * @param push
	 *            whether to refresh the cached content
	 */
	public void prefetchDearDudeQAList(final int page, final boolean push) {
		final ContentProxy.ActionType action = push ? ContentProxy.ActionType.REFRESH
				: ContentProxy.ActionType.NORMAL;
		prefetch(new Runnable() {
			@Override
			public void run() {
				try {
					// The page size must match the one used by normal list requests, or the
					// prefetched page is cached under different parameters.
					getDeardudeQAList(action, new PaginatedGetParameters(
							QA_PER_PAGE, page));
				} catch (Exception e) {
					LogUtils.logException(e);
				}
			}
		});
		LogUtils.log(Log.VERBOSE, TAG, "Prefetching list page: " + page);
	}

}
