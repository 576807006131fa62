/*
 * Base for disk-cached proxies of single Facebook models. Subclasses build FacebookFQLRequest
 * objects with the shared mRequestFactory and pass them to execModelRequest, which runs them
 * through the inherited getModel. Authorization failures propagate to the caller, and any other
 * failure is logged and becomes a null result.
 */
package com.obreren.android.client.content;

import android.content.Context;

import com.facebook.FacebookAuthorizationException;
import com.github.obreren.droid_utils.content.AbstractDiskModelContentProxy;
import com.github.obreren.droid_utils.content.ContentProxy;
import com.github.obreren.droid_utils.logging.LogUtils;
import com.obreren.android.LuluApplication;
import com.obreren.android.api.facebook.model.FacebookModel;
import com.obreren.android.api.facebook.rest.FacebookFQLRequest;
import com.obreren.android.api.facebook.rest.FacebookRequestFactory;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.OverridingMethodsMustInvokeSuper;
import javax.annotation.concurrent.ThreadSafe;

/**
 * Implementation of {@link AbstractDiskModelContentProxy} for
 * {@link FacebookModel}s. It just provide access to
 * {@link #mRequestFactory} embedded instance.
 * 
 */
@ThreadSafe
public abstract class AbstractFbDiskModelContentProxy<MODEL extends FacebookModel>
				extends AbstractDiskModelContentProxy<MODEL> {

	/**
	 * Taken once from the application singleton at construction, so the application object must
	 * already exist when a proxy is created.
	 */
	protected final FacebookRequestFactory mRequestFactory;

	public AbstractFbDiskModelContentProxy(
					@Nonnull Context context,
					@Nonnull Class<MODEL> modelCltass,
					int modelsInCache,
					@Nonnull String diskPath,
					long ttl) {
		super(context, modelCltass, modelsInCache, diskPath, ttl);
		mRequestFactory = LuluApplication.get().getFacebookRequestFactory();
	}

	/**
	 * Overrides must call super. Callers get null both when the model is absent and when a
	 * non-authorization error occurred.
	 */
	@OverridingMethodsMustInvokeSuper
	@Nullable
	protected MODEL execModelRequest(@Nullable ContentProxy.ActionType action,
					@Nonnull FacebookFQLRequest<MODEL> request)
					throws FacebookAuthorizationException {
		MODEL model = null;
		try {
			// The authorization catch below must stay ahead of the general one, or that exception
			// would be logged and swallowed here, and callers would see null instead of a failure
			// to handle.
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

}
