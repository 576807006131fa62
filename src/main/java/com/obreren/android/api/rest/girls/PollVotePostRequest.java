package com.obreren.android.api.rest.girls;

import android.util.Log;

import com.github.obreren.droid_utils.json.jackson.JacksonHttpContent;
import com.github.obreren.droid_utils.json.jackson.JacksonJsonManager;
import com.github.obreren.droid_utils.logging.LogUtils;
import com.google.api.client.http.HttpContent;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpResponse;
import com.obreren.android.api.model.deardude.PollVote;
import com.obreren.android.api.model.deardude.PollVotePostPayload;
import com.obreren.android.api.rest.AbstractLuluRequest;

import java.io.IOException;
import java.util.Locale;

import javax.annotation.concurrent.ThreadSafe;

/**
 * Request to vote the poll by an user
 * 
 */
@ThreadSafe
public class PollVotePostRequest extends AbstractLuluRequest<PollVote> {

	private static final String TAG = PollVotePostRequest.class.getSimpleName();

	private static final String HTTP_METHOD = "POST";
	/**
	 * Represents The URL where user can vote the poll
	 */
	private static final String REQUEST_URL = "https://api.service.example/api/4.2/poll/%s/vote/";

	/**
	 * The user-generated poll vote to POST.
	 */
	private final PollVotePostPayload pollVotePostPayload;


	/**
	 * Builds the URL for this Request. A Poll ID is required as argument.
	 * @param pollId
	 * @return the built URL
	 */
	public static String buildUrl(String pollId) {
		// The poll ID is inserted verbatim, so buildUrl("5") gives ".../poll/5/vote/", and a null
		// ID puts "null" in the path.
		return String.format(Locale.US, REQUEST_URL, pollId);
	}


	/**
	 * Ask for vote a poll.
	 * @param pollId the Poll's ID
	 * @param pollVotePostPayload the user-generated vote content of the poll
	 *            to POST
	 */
	public PollVotePostRequest(String pollId,
			PollVotePostPayload pollVotePostPayload) {
		super(HTTP_METHOD, buildUrl(pollId));
		// The vote is only held here; it is serialized later, in configRequest.
		this.pollVotePostPayload = pollVotePostPayload;

	}

	/* @see com.obreren.android.api.rest.AbstractLuluRequest#configRequest(
	 * com.google.api.client.http.HttpRequest) */
	@Override
	protected void configRequest(HttpRequest request) {
		setAuth(request, getApiKey());

		// The vote payload becomes the JSON request body and is rebuilt on every configRequest
		// call.
		final HttpContent hContent = JacksonJsonManager
				.buildHttpContent(pollVotePostPayload);
		request.setContent(hContent);

		// Debug
		LogUtils.log(Log.INFO, TAG, "Request headers: "
				+ request.getHeaders().keySet().toString());
		// The cast relies on buildHttpContent returning a JacksonHttpContent; otherwise
		// ClassCastException is thrown after the content is already set.
		LogUtils.log(Log.INFO, TAG, "Request content: "
				+ ((JacksonHttpContent) hContent).getData());
	}

	/* @see com.obreren.android.api.rest.AbstractLuluRequest
	 * #parseResponse(com.google.api.client.http.HttpResponse) */
	@Override
	protected PollVote parseResponse(HttpResponse response)
			throws IOException, IllegalArgumentException {
		// The response body is parsed as the PollVote that results from the POST.
		return response.parseAs(PollVote.class);
	}

	/* @see com.obreren.android.api.rest.AbstractLuluRequest#getTag()*/
	@Override
	protected String getTag() {
		return TAG;
	}
}
