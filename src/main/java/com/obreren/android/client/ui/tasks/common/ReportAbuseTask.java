package com.obreren.android.client.ui.tasks.common;

import com.obreren.android.api.model.wikidate.ReportAbusePayload;
import com.obreren.android.api.model.wikidate.ReportAbuseResponse;
import com.obreren.android.api.rest.ReportAbusePostRequest;
import com.obreren.android.authentication.ApiKeyRequestHandler;
import com.obreren.android.client.ui.activities.LuluActivity;
import com.obreren.android.client.ui.tasks.LuluAsyncTask;

import javax.annotation.Nonnull;

/**
 * This class extends the {@link LuluAsyncTask} and is in charge of performing
 * the request for reporting abuse(s)
 * 
 */
public class ReportAbuseTask extends
		LuluAsyncTask<Void, ReportAbuseResponse> {

	private final ReportAbusePayload mPayload;

	/**
	 * Constructs the task to execute a request for posting reports
	 * 
	 * @param payload the report to post
	 */
	public ReportAbuseTask(@Nonnull ReportAbusePayload payload) {
		mPayload = payload;
	}

	@Override
	protected ReportAbuseResponse doInBackground(LuluActivity... params) {

		// Stays null on any failure, including a handler result of the wrong type.
		ReportAbuseResponse reportResponse = null;

		try {
			final ReportAbusePostRequest request = new ReportAbusePostRequest(
					mPayload);
			// This request goes through the API-key handler, whereas SharePutTask uses the
			// application's request handler.
			final ApiKeyRequestHandler requestHander = ApiKeyRequestHandler.getHandler();
			reportResponse = requestHander.execRequest(request);
		} catch (Exception e) {
			// params must hold at least one activity; the caller receives null after this.
			handleExceptions(e, params[0]);
		}
		return reportResponse;
	}

	@Override
	protected void onPostExecute(ReportAbuseResponse reportAbuseResponse) {
		// STUB
	}
}
