/*
 * Holds the Android push part of a chat message, which Jackson maps from the JSON field data into
 * a GCMNotificationModel; any other fields are ignored.
 */
package com.obreren.android.api.model.chat;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.obreren.android.api.model.LuluModel;
import com.obreren.android.client.notifications.GCMNotificationModel;

/**
 * POJO that represents a message sent by gcm from chat service
 * 
 */

@JsonIgnoreProperties(ignoreUnknown = true)
public class PubnubNotificationWrapperGCM extends LuluModel {

	@JsonProperty("data")
	GCMNotificationModel data;

	public GCMNotificationModel getData() {
		return data;
	}

	public void setData(GCMNotificationModel data) {
		this.data = data;
	}
}
