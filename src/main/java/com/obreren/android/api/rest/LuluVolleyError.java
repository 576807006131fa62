package com.obreren.android.api.rest;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.obreren.android.LuluApplication;
import com.obreren.android.R;
import com.obreren.android.api.model.LuluError;

/**
 * Extends {@link VolleyError} to include {@link LuluError}
 * 
 */
public class LuluVolleyError extends VolleyError {

	/** The Lulu field or normal errors, if any. {@link #getLuluErrorMessage()} */
	private LuluError mErrors;

	/**
	 * @param response
	 *            The HTTP error response
	 * @param errors
	 *            The Lulu field or normal errors, if any.
	 *            {@link #getLuluErrorMessage()}
	 */
	public LuluVolleyError(NetworkResponse response, LuluError errors) {
		super(response);
		mErrors = errors;
	}

	public LuluVolleyError(Throwable cause, LuluError errors) {
		super(cause);
		mErrors = errors;
	}

	/**
	 * @return The Lulu field or normal errors, if any.
	 */
	public LuluError getLuluError() {
		return mErrors;
	}

	/**
	 * @return The first Lulu API error message to display, or a general failure
	 *         if none is available.
	 */
	public String getLuluErrorMessage() {
		String luluErrMsg;
		if ((mErrors != null) && (mErrors.getErrors() != null)
				&& (mErrors.getErrors().length > 0)) {
			// Getting the first from "errors" array
			luluErrMsg = mErrors.getErrors()[0];
		} else if ((mErrors != null) && (mErrors.getFieldErrors() != null)
				&& (mErrors.getFieldErrors().size() > 0)) {
			// Getting the first from field errors
			luluErrMsg = mErrors.getFieldErrors().values().iterator().next()[0];
		} else {
			luluErrMsg = LuluApplication.get().getString(
					R.string.message_error_failure);
		}
		return luluErrMsg;
	}
}
