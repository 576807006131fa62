package com.obreren.android.network;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.obreren.android.LuluApplication;

import java.io.File;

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
			// Built as Volley.newRequestQueue does, without its code path for the Apache HTTP client
			sQueue = new RequestQueue(new DiskBasedCache(new File(LuluApplication.get().getCacheDir(), "volley")),
					new BasicNetwork(new HurlStack()));
			sQueue.start();
		}
		return sQueue;
	}
}
