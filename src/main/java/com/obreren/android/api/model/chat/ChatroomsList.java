package com.obreren.android.api.model.chat;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.github.obreren.droid_utils.json.model.JsonModel;

import java.util.List;

/**
 * POJO that represents the list of the user's chatrooms. Unknown JSON keys are
 * ignored.
 * 
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ChatroomsList extends JsonModel {

	@JsonProperty("results")
	List<ChatRoom> results;

	/**
	 * DO NOT REMOVE. Default constructor, needed by Jackson.
	 */
	public ChatroomsList() {
	}

	public List<ChatRoom> getResults() {
		return results;
	}

	public void setResults(List<ChatRoom> results) {
		this.results = results;
	}
}
