/*
 * Base for disk-cached Facebook proxies that fetch both single models and lists of them.
 * Subclasses build FacebookFQLRequest objects from mRequestFactory and run them through
 * execModelRequest or execModelListRequest. These wrap the inherited getModel and getModelList:
 * authorization failures are rethrown, and other exceptions are logged and yield null. When a new
 * list arrives, onContentUpdated also stores each of its models on its own.
 */
package com.obreren.android.client.content;

import android.content.Context;

import com.facebook.FacebookAuthorizationException;
import com.github.obreren.droid_utils.content.AbstractDiskModelListContentProxy;
import com.github.obreren.droid_utils.content.ContentProxy;
import com.github.obreren.droid_utils.logging.LogUtils;
import com.obreren.android.LuluApplication;
import com.obreren.android.api.facebook.model.FacebookListModel;
import com.obreren.android.api.facebook.model.FacebookModel;
import com.obreren.android.api.facebook.rest.FacebookFQLRequest;
import com.obreren.android.api.facebook.rest.FacebookRequestFactory;

import javax.annotation.Nullable;
import javax.annotation.concurrent.ThreadSafe;

/**
 * Class for {@link ContentProxy}s to manage {@link FacebookModel}s disk caches.
 */
@ThreadSafe
public abstract class AbstractFbDiskModelListContentProxy<
				MODEL extends FacebookModel,
				LIST extends FacebookListModel<MODEL>>
				extends AbstractDiskModelListContentProxy<MODEL, LIST> {

	/**
	 * Fetched once from the application singleton in the constructor and shared by every request
	 * this proxy builds.
	 */
	protected final FacebookRequestFactory mRequestFactory;

	public AbstractFbDiskModelListContentProxy(
					Context context,
					Class<MODEL> modelClass,
					int modelsInCache,
					Class<LIST> modelListClass,
					int listsInCache,
					String diskFolder, long ttl) {
		super(context, modelClass, modelsInCache, modelListClass, listsInCache, diskFolder, ttl);
		mRequestFactory = LuluApplication.get().getFacebookRequestFactory();
	}

	@Override
	public void onContentUpdated(final LIST newContent) {
		// The loop is wrapped in a Runnable handed to the inherited prefetch rather than run
		// inline, so each item of the new list is put into the single-model cache by putModel with
		// false; a list of 20 albums yields 20 putModel calls.
		prefetch(new Runnable() {

			public void run() {
				for (MODEL model : newContent.getList()) {
					putModel(model, false);
				}
			}
		});
	}

	@Nullable
	protected MODEL execModelRequest(ContentProxy.ActionType action,
					FacebookFQLRequest<MODEL> request)
					throws FacebookAuthorizationException {
		MODEL model = null;
		try {
			// Only FacebookAuthorizationException escapes; any other failure is logged and null is
			// returned.
			model = getModel(action, request);

		} catch (FacebookAuthorizationException e) {
			/*
			 * This is a special case. As we have to handle the exception, catch
			 * and re-throw it
			 */
			throw e;

		} catch (Exception e) {
			LogUtils.logException(e);
		}
		return model;
	}

	@Nullable
	protected LIST execModelListRequest(ContentProxy.ActionType action,
					FacebookFQLRequest<LIST> request)
					throws FacebookAuthorizationException {
		LIST modelList = null;
		try {
			// Same contract as execModelRequest: authorization failures are rethrown, anything
			// else is logged and the list comes back null.
			modelList = getModelList(action, request);

		} catch (FacebookAuthorizationException e) {
			/*
			 * This is a special case. As we have to handle the exception, catch
			 * and re-throw it
			 */
			throw e;

		} catch (Exception e) {
			LogUtils.logException(e);
		}
		return modelList;
	}
}
