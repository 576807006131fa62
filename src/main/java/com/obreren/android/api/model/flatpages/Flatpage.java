/*
 * An immutable page of content with an id, a title, an HTML body and a last-edited date. The
 * @JsonCreator constructor builds it from JSON, and the annotated getters write it back under the
 * same names. The names are kept in constants so the @Key fields, the constructor parameters and
 * the getters agree.
 */
package com.obreren.android.api.model.flatpages;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.api.client.util.Key;
import com.obreren.android.api.model.LuluModel;

import java.util.Date;

import javax.annotation.concurrent.Immutable;

@JsonIgnoreProperties(ignoreUnknown=true)
@Immutable
public class Flatpage extends LuluModel {
	
	protected static final String LAST_EDITED = "last_edited_on";
	protected static final String ID = "id";
	protected static final String TITLE = "title";
	protected static final String HTML = "html";
	
	@Key(ID)
	private final String id;
	
	@Key(TITLE)
	private final String title;
	
	@Key(HTML)
	private final String html;
	
	@Key(LAST_EDITED)
	private final Date last_edited_on;

	@JsonCreator
	public Flatpage(	@JsonProperty(ID) final String id,
						@JsonProperty(TITLE) final String title,
						@JsonProperty(HTML) final String html,
						@JsonProperty(LAST_EDITED) final Date last_edited_on) {
		this.id = id;
		this.title = title;
		this.html = html;
		// The Date is copied here and in getLastEdited, so no caller can change the stored value.
		// A null date stays null.
		this.last_edited_on = (last_edited_on != null) ? (Date)last_edited_on.clone() : null;
	}

	@JsonProperty(ID)
	public String getId() {
		return id;
	}

	@JsonProperty(TITLE)
	public String getTitle() {
		return title;
	}

	@JsonProperty(HTML)
	public String getHtml() {
		return html;
	}

	@JsonProperty(LAST_EDITED)
	public Date getLastEdited() {
		return (last_edited_on != null) ? (Date)last_edited_on.clone() : null;
	}

}
