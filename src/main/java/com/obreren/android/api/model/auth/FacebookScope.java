/*
 * Wraps the permission names carried under the "scope" key. The array is cloned on the way in and
 * on the way out, so no caller can change the stored permissions, and getPermissionsList offers
 * the same names as an immutable list that is never null.
 */
package com.obreren.android.api.model.auth;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.api.client.util.Key;
import com.google.common.collect.ImmutableList;
import com.obreren.android.api.model.LuluModel;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.concurrent.Immutable;

@JsonIgnoreProperties(ignoreUnknown = true)
@Immutable
public class FacebookScope extends LuluModel {

	private static final String SCOPE = "scope";

	@Key(SCOPE)
	private final String[] mPermissions;

	@JsonCreator
	public FacebookScope(@JsonProperty(SCOPE) final String[] permissions) {
		// Null stays null rather than becoming an empty array, so an absent scope and an empty one
		// remain distinguishable.
		mPermissions = permissions != null ? permissions.clone() : null;
	}

	@JsonProperty(SCOPE)
	@CheckForNull
	public String[] getPermissions() {
		return mPermissions != null ? mPermissions.clone() : null;
	}

	@JsonIgnore
	@Nonnull
	public ImmutableList<String> getPermissionsList() {
		final String[] permissions = getPermissions();
		// getPermissions already hands back a clone, and copyOf copies it again; a null array
		// yields the inherited EMPTY_LIST.
		return permissions != null ? ImmutableList.copyOf(permissions) : LuluModel.EMPTY_LIST;
	}

}
