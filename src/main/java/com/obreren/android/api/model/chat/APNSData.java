package com.obreren.android.api.model.chat;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.obreren.android.api.model.LuluModel;

/**
 * POJO that represents the "aps" part of a message sent by apns from chat
 * service.
 * 
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class APNSData extends LuluModel {

	@JsonProperty("alert")
	String alert;

	@JsonProperty("sound")
	String sound;

	/**
	 * DO NOT REMOVE. Default constructor, needed by Jackson.
	 */
	public APNSData() {
	}

	public APNSData(String alert, String sound) {
		this.alert = alert;
		this.sound = sound;
	}

	public String getAlert() {
		return alert;
	}

	public void setAlert(String alert) {
		this.alert = alert;
	}

	public String getSound() {
		return sound;
	}

	public void setSound(String sound) {
		this.sound = sound;
	}
}
