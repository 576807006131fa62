package com.github.obreren.droid_utils.json.rest;

import com.github.obreren.droid_utils.json.model.JsonModel;

import javax.annotation.Nullable;

/**
 * Callback of an {@link AbstractModelRequest} execution.
 * 
 * @param <E>
 *            the model type of the response
 */
public interface ModelResponseCallback<E extends JsonModel> {

	/** The request succeeded; result is the parsed response */
	void onSuccess(@Nullable E result);

	/** The server answered with an unsuccessful status */
	void onError(int statusCode, @Nullable String statusMessage);

	/** The request failed with an exception */
	void onException(Exception e);
}
