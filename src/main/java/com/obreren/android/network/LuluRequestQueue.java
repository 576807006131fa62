package com.obreren.android.network;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.obreren.android.LuluApplication;

/**
 * The app-wide Volley request queue. Retrying a request after a 401 with a fresh key is
 * done by the retry policy of {@link LuluRequest}.
 */
public final class LuluRequestQueue {

	private static RequestQueue sQueue;

	private LuluRequestQueue() {
	}

	public static synchronized RequestQueue getQueue() {
		if (sQueue == null) {
			sQueue = Volley.newRequestQueue(LuluApplication.get(), new HurlStack());
		}
		return sQueue;
	}
}
