package com.github.obreren.droid_utils.content.loaders;

import com.github.obreren.droid_utils.content.ContentProxy;
import com.github.obreren.droid_utils.json.model.JsonModel;
import com.github.obreren.droid_utils.json.rest.AbstractModelRequest;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Loads the content of a request, using caches as the action says.
 * 
 * @param <REQUEST>
 *            the request type
 * @param <MODEL>
 *            the content type
 */
public abstract class ContentLoader<REQUEST, MODEL extends JsonModel> {

	/**
	 * Notified of content loaded from the network.
	 */
	public interface ContentUpdateCallback<T> {
		void onContentUpdated(T newContent);
	}

	/**
	 * Executes the requests that need special handling (e.g. authentication)
	 * in place of their own {@link AbstractModelRequest#execute()}.
	 */
	public interface RequestHandler {

		/**
		 * Prepares the request for {@link #execRequest(AbstractModelRequest)}.
		 * 
		 * @return true if this handler must execute the request
		 */
		boolean validateRequest(@Nonnull AbstractModelRequest<?> request);

		/**
		 * Executes the request.
		 * 
		 * @return the parsed response
		 * @throws Exception
		 *             the exception of the failed request, as is
		 */
		<M extends JsonModel> M execRequest(@Nonnull AbstractModelRequest<M> request) throws Exception;
	}

	/**
	 * Loads the content of request.
	 * 
	 * @param action
	 *            how to use the caches; null means NORMAL
	 * @param callback
	 *            notified of content loaded from the network, may be null
	 * @return the content, or null
	 * @throws Exception
	 *             the exception of the failed request, as is
	 */
	@CheckForNull
	public abstract MODEL load(@Nullable ContentProxy.ActionType action, @Nonnull REQUEST request,
			@Nullable ContentUpdateCallback<MODEL> callback) throws Exception;
}
