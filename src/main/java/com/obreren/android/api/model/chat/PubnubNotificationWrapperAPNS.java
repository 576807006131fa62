/*
 * Holds the iOS push part of a chat message, which Jackson maps from the JSON fields aps, u and
 * code. Unknown fields are ignored, and the class only stores and returns these values.
 */
package com.obreren.android.api.model.chat;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.obreren.android.api.model.LuluModel;

/**
 * POJO that represents a message sent by apns from chat service
 * 
 */

@JsonIgnoreProperties(ignoreUnknown = true)
public class PubnubNotificationWrapperAPNS extends LuluModel {

	@JsonProperty("aps")
	APNSData aps;

	@JsonProperty("u")
	String u;
	
	@JsonProperty("code")
	String code;

	public APNSData getAps() {
		return aps;
	}

	public void setAps(APNSData aps) {
		this.aps = aps;
	}

	public String getU() {
		return u;
	}

	public void setU(String u) {
		this.u = u;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}
}
