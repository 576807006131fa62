/*
 * Anything with an id and a URL, either of which may be null.
 */
package com.obreren.android.api.model.image;

import javax.annotation.CheckForNull;

public interface Picture {

	@CheckForNull
	public String getId();
	
	@CheckForNull
	public String getUrl();
	
}
