package com.obreren.android.api.facebook.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.api.client.util.Key;

import javax.annotation.concurrent.Immutable;

/**
 * Superclass for Facebook models identified by a page ID
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@Immutable
public abstract class FacebookPage extends FacebookModel {

	protected static final String PAGE_ID = "page_id";
	@Key(PAGE_ID)
	private final String mPageId;

	/**
	 * Constructor
	 * 
	 * @param pageId
	 *            the page ID
	 */
	public FacebookPage(@JsonProperty(PAGE_ID) String pageId) {
		mPageId = pageId;
	}
	
	/**
	 * Gets the Id associated to this Facebook page
	 * @return the Id
	 */
	@JsonProperty(PAGE_ID)
	public String getId() {
		return mPageId;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean equals(Object other) {
		// Only the page id is compared, across all FacebookPage subclasses. A null id on either
		// side is equal only to the same instance.
		if (this == other) {
			return true;
		}
		if (other instanceof FacebookPage) {
			final FacebookPage page = (FacebookPage) other;
			if (mPageId != null) {
				final String id = page.getId();
				if (id != null) {
					return mPageId.equals(id);
				}
			}
		}
		return false;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int hashCode() {
		// Equal page ids give equal hashes, which matches equals.
		return (mPageId != null) ? mPageId.hashCode() : super.hashCode();
	}
	
}
