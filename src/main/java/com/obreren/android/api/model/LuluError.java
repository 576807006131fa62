package com.obreren.android.api.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.api.client.util.Key;
import com.google.common.collect.ImmutableMap;

import java.io.Serializable;
import java.util.Map;

import javax.annotation.concurrent.Immutable;

/**
 * Class wrapping the Lulu error JSON response
 */
@Immutable
@JsonIgnoreProperties(ignoreUnknown=true)
public final class LuluError extends LuluModel implements Serializable {
	
	/**
	 * Changing this makes previously serialized LuluError instances unreadable.
	 */
	private static final long serialVersionUID = -1454664944226647782L;
	private static final String ERRORS = "errors";
	private static final String FIELD_ERRORS = "field_errors";
	
	@Key(ERRORS)
	private final String[] mErrors;
	@Key(FIELD_ERRORS)
	private final Map<String, String[]> mFieldErrors;
	
	/** 
	 * Creates a LuluError, copying the given errors and field errors.
	 */
	@JsonCreator
    public LuluError(
    		@JsonProperty(ERRORS) String[] errors,
    		@JsonProperty(FIELD_ERRORS)Map<String, String[]> fieldErrors) {
		// The array is cloned on the way in and out, so callers cannot alter it. The map is copied
		// into an ImmutableMap, which throws on null keys or values. Its String[] values are
		// shared, not cloned.
		mErrors = errors != null ? errors.clone() : null;
		mFieldErrors = fieldErrors != null ? ImmutableMap.copyOf(fieldErrors) : null;
    }
	
	/**
	 * @return The errors that lead to this LuluError. May be null.
	 */
	@JsonProperty(ERRORS)
	@JsonInclude(JsonInclude.Include.NON_NULL)
	public String[] getErrors() {
		return mErrors != null ? mErrors.clone() : null;
	}
	
	/**
	 * @return A Map representing the field (key) and the errors happened on
	 * that field (array of errors). May be null.
	 */
	@JsonProperty(FIELD_ERRORS)
	@JsonInclude(JsonInclude.Include.NON_NULL)
	public Map<String, String[]> getFieldErrors() {
		return mFieldErrors;
	}
	
}
