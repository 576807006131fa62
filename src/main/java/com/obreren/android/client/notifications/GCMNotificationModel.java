/*
 * Holds the eight optional strings of a push notification (id, code, uri, title, message, image
 * and the ok and cancel labels) in final fields. An instance is built either by Jackson from JSON
 * through the annotated constructor or from an Intent's string extras through buildFromIntent.
 * Both paths use the same key constants. The annotated getters write the same names back out when
 * the object is serialized.
 */
package com.obreren.android.client.notifications;

import android.content.Intent;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.obreren.android.api.model.LuluModel;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.concurrent.Immutable;

/**
 * Model class to be used to interpret native notifications received by GCM.
 */
@Immutable
@JsonIgnoreProperties(ignoreUnknown = true)
public class GCMNotificationModel extends LuluModel {

	/**
	 * Each key string is both a JSON property name and an Intent extra key, so renaming one
	 * changes both formats at once.
	 */
	public static final String ID = "id";

	public static final String CODE = "code";

	public static final String URI = "uri";

	public static final String TITLE = "title";

	public static final String MESSAGE = "message";

	/**
	 * IMAGE, OK and CANCEL are private, so only this class refers to these keys directly.
	 */
	private static final String IMAGE = "image";

	private static final String OK = "ok";

	private static final String CANCEL = "cancel";

	/**
	 * Each field may be null, because JSON or an Intent can lack any of these keys.
	 */
	@CheckForNull
	public final String id;

	@CheckForNull
	public final String code;

	@CheckForNull
	public final String uri;

	@CheckForNull
	public final String title;

	@CheckForNull
	public final String message;

	@CheckForNull
	public final String image;

	@CheckForNull
	public final String ok;

	@CheckForNull
	public final String cancel;

	@JsonCreator
	public GCMNotificationModel(@JsonProperty(ID) final String id, @JsonProperty(CODE) final String code,
			@JsonProperty(URI) final String uri, @JsonProperty(TITLE) final String title,
			@JsonProperty(MESSAGE) final String message, @JsonProperty(IMAGE) final String image,
			@JsonProperty(OK) final String ok, @JsonProperty(CANCEL) final String cancel) {

		this.id = id;
		this.code = code;
		this.uri = uri;
		this.title = title;
		this.message = message;
		this.image = image;
		this.ok = ok;
		this.cancel = cancel;
	}

	@JsonProperty(ID)
	@CheckForNull
	public String getId() {
		return id;
	}

	@JsonProperty(CODE)
	@CheckForNull
	public String getCode() {
		return code;
	}

	@JsonProperty(URI)
	@CheckForNull
	public String getUri() {
		return uri;
	}

	@JsonProperty(TITLE)
	@CheckForNull
	public String getTitle() {
		return title;
	}

	@JsonProperty(MESSAGE)
	@CheckForNull
	public String getMessage() {
		return message;
	}

	/**
	 * NON_NULL leaves a null image out of serialized JSON, while id through message are written
	 * even when null.
	 */
	@JsonProperty(IMAGE)
	@CheckForNull
	@JsonInclude(JsonInclude.Include.NON_NULL)
	public String getImageUrl() {
		return image;
	}

	@JsonProperty(OK)
	@CheckForNull
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public String getOkMessage() {
        return ok;
    }
	
	@JsonProperty(CANCEL)
    @JsonInclude(JsonInclude.Include.NON_NULL)
	@CheckForNull
    public String getCancelMessage() {
        return cancel;
    }
	
	@Nonnull
	public static GCMNotificationModel buildFromIntent(@Nonnull final Intent intent) {
		// getStringExtra returns null for an absent extra, so an Intent with no extras gives a
		// model whose fields are all null.
		final String id = intent.getStringExtra(GCMNotificationModel.ID);
		final String code = intent.getStringExtra(GCMNotificationModel.CODE);
		final String uri = intent.getStringExtra(GCMNotificationModel.URI);
		final String title = intent.getStringExtra(GCMNotificationModel.TITLE);
		final String message = intent.getStringExtra(GCMNotificationModel.MESSAGE);
		final String image = intent.getStringExtra(GCMNotificationModel.IMAGE);
		final String ok = intent.getStringExtra(GCMNotificationModel.OK);
		final String cancel = intent.getStringExtra(GCMNotificationModel.CANCEL);

		return new GCMNotificationModel(id, code, uri, title, message, image, ok, cancel);
	}
	
}
