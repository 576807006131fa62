/*
 * Posts a guy's best and worst qualities as hashtags to the server in the background, then reloads
 * that guy's profile when the post succeeds. onHandleIntent reads a guy id and two string lists
 * from the intent, logs each quality, builds a PostHashtagReviewRequest and adds it to the shared
 * request queue. The success listener starts a GuyProfileLoaderTask with a REFRESH action, while a
 * failure is only logged.
 */
package com.obreren.android.services;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.github.obreren.droid_utils.content.ContentProxy;
import com.github.obreren.droid_utils.logging.LogUtils;
import com.obreren.android.LuluApplication;
import com.obreren.android.client.content.ContentManager;
import com.obreren.android.client.content.users.GuysProxy;
import com.obreren.android.client.ui.tasks.LuluAsyncTasksManager;
import com.obreren.android.network.LuluRequestQueue;
import com.obreren.android.requests.review.PostHashtagReviewRequest;
import com.obreren.android.ui.tasks.GuyProfileLoaderTask;

import java.util.List;

import org.json.JSONException;

public class PostHashtagsToGuyProfileService extends IntentService {

	/**
	 * Define a helping tag for logging purposes
	 */
	public static final String TAG = PostHashtagsToGuyProfileService.class.getSimpleName();

	public PostHashtagsToGuyProfileService() {
		super(TAG);
	}

	/**
	 * Extra keys that callers fill: the guy id as a string, and the two quality lists as string
	 * ArrayLists, read back with getStringArrayListExtra.
	 */
	public static final String EXTRA_GUY_ID = "EXTRA_GUY_ID";
	public static final String EXTRA_BEST_QUALITIES = "EXTRA_BEST_QUALITIES";
	public static final String EXTRA_WORST_QUALITIES = "EXTRA_WORST_QUALITIES";


	@Override
	protected void onHandleIntent(Intent intent) {
		LogUtils.log(Log.DEBUG, TAG, "PostHashtagReviewRequest.onHandleIntent(Intent intent)");


		final String guyId = intent.getStringExtra(EXTRA_GUY_ID);
		final List<String> bestQualities = intent.getStringArrayListExtra(EXTRA_BEST_QUALITIES);
		final List<String> worstQualities = intent.getStringArrayListExtra(EXTRA_WORST_QUALITIES);

		for (String quality : bestQualities) {
			LogUtils.log(Log.DEBUG, TAG, "PostHashtagReviewRequest.onHandleIntent : best  = " + quality);
		}

		for (String quality : worstQualities) {
			LogUtils.log(Log.DEBUG, TAG, "PostHashtagReviewRequest.onHandleIntent : worst = " + quality);
		}

		PostHashtagReviewRequest hashRequest;
		try {
			// The request is built on the worker thread, but its listeners run later, when the
			// queue delivers the response. If building it throws a JSONException, nothing is
			// queued and nothing is logged.
			hashRequest = new PostHashtagReviewRequest(guyId,
					bestQualities, worstQualities,
					new Response.Listener<Void>() {
						@Override
						public void onResponse(Void response) {
							LogUtils.log(Log.DEBUG, TAG, "PostHashtagReviewRequest.onResponse()");
				            // On success, the guy's profile is fetched again through the GUYS
				            // content proxy, using a REFRESH action on an async task.
				            final GuysProxy guysProxy = (GuysProxy) LuluApplication
				                    .get().getContent(ContentManager.Content.GUYS);
				            final GuyProfileLoaderTask profileTask =
				                    new GuyProfileLoaderTask(guysProxy, guyId);
				            profileTask.setAction(ContentProxy.ActionType.REFRESH);
				            new LuluAsyncTasksManager().addAndExecute(profileTask);
					    }
					},
					new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							LogUtils.log(Log.DEBUG, TAG, "PostHashtagReviewRequest.onError()");
						}
					}
				);
			// The service instance is the Volley tag, which lets requests be cancelled by tag.
			LuluRequestQueue.getQueue().add(hashRequest).setTag(this);
		} catch (JSONException e) {
		}
	}


}
