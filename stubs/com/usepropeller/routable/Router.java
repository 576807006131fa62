// Stand-in for com.usepropeller.routable.Router, the URL router of the Routable for Android library
// as forked by the app (callbacks get the open() extras, isCallbackUrl, Object default params). The
// library is not published in any reachable registry; this is a small working router written from
// the app's calls.
package com.usepropeller.routable;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Maps URL formats such as "guy/:id/review" either to a {@link RouterCallback} or to an Activity
 * class. Opening a URL finds the mapped format whose segments match it, ":name" segments giving the
 * params, and runs the callback or starts the Activity.
 */
public class Router {

	/**
	 * A default param or extra with this key set to true (or "true") opens the Activity in a new,
	 * cleared task.
	 */
	public static final String KEY_CLEAR_TASK = "com.usepropeller.routable.clear_task";

	private static final Router sSharedRouter = new Router();

	/** Mapped formats, in mapping order; a format mapped again replaces its options. */
	private final Map<String, RouterOptions> mRoutes = new LinkedHashMap<String, RouterOptions>();

	private Context mContext;

	public Router() {
	}

	/**
	 * @return the process-wide router
	 */
	public static Router sharedRouter() {
		return sSharedRouter;
	}

	/**
	 * Sets the context used to start Activities. With a non-Activity context (e.g. the
	 * Application) the Activities are started in a new task.
	 */
	public synchronized void setContext(Context context) {
		mContext = context;
	}

	public void map(String format, RouterCallback callback) {
		final RouterOptions options = new RouterOptions();
		options.mCallback = callback;
		synchronized (this) {
			mRoutes.put(format, options);
		}
	}

	public void map(String format, Class<? extends Activity> klass, RouterOptions options) {
		final RouterOptions routeOptions = new RouterOptions();
		routeOptions.mOpenClass = klass;
		if (options != null) {
			routeOptions.setDefaultParams(options.mDefaultParams);
		}
		synchronized (this) {
			mRoutes.put(format, routeOptions);
		}
	}

	public void open(String url) {
		open(url, null);
	}

	/**
	 * Runs the URL's callback with the URL params and the extras, or starts its Activity with the
	 * route's default params, the URL params (as Strings) and the extras, in that order of
	 * precedence from lowest to highest.
	 *
	 * @throws RouteNotFoundException if no mapped format matches the URL
	 */
	public void open(String url, Bundle extras) {
		final Match match = match(url);
		if (match.options.mCallback != null) {
			match.options.mCallback.run(match.params, extras);
			return;
		}

		final Context context;
		synchronized (this) {
			context = mContext;
		}
		if (context == null) {
			throw new IllegalStateException("No context set for the router; call setContext first");
		}

		final Intent intent = new Intent(context, match.options.mOpenClass);
		if (match.options.mDefaultParams != null) {
			for (Map.Entry<String, Object> entry : match.options.mDefaultParams.entrySet()) {
				putExtra(intent, entry.getKey(), entry.getValue());
			}
		}
		for (Map.Entry<String, String> entry : match.params.entrySet()) {
			intent.putExtra(entry.getKey(), entry.getValue());
		}
		if (extras != null) {
			intent.putExtras(extras);
		}

		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		final Bundle intentExtras = intent.getExtras();
		if (intentExtras != null && "true".equals(String.valueOf(intentExtras.get(KEY_CLEAR_TASK)))) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		}
		context.startActivity(intent);
	}

	/**
	 * @return true if the URL is mapped to a callback, false if it is mapped to an Activity
	 * @throws RouteNotFoundException if no mapped format matches the URL
	 */
	public boolean isCallbackUrl(String url) {
		return match(url).options.mCallback != null;
	}

	/**
	 * Finds the mapped format matching the URL: same number of segments, and every segment not
	 * starting with ':' equal. Among several, the one with the most such literal segments wins,
	 * then the first mapped.
	 */
	private Match match(String url) {
		final String[] urlParts = split(url);
		Match best = null;
		int bestLiterals = -1;
		synchronized (this) {
			for (Map.Entry<String, RouterOptions> route : mRoutes.entrySet()) {
				final String[] formatParts = split(route.getKey());
				if (formatParts.length != urlParts.length) {
					continue;
				}
				final Map<String, String> params = new HashMap<String, String>();
				int literals = 0;
				boolean matches = true;
				for (int i = 0; i < formatParts.length; i++) {
					if (formatParts[i].startsWith(":")) {
						params.put(formatParts[i].substring(1), urlParts[i]);
					} else if (formatParts[i].equals(urlParts[i])) {
						literals++;
					} else {
						matches = false;
						break;
					}
				}
				if (matches && literals > bestLiterals) {
					best = new Match(route.getValue(), params);
					bestLiterals = literals;
				}
			}
		}
		if (best == null) {
			throw new RouteNotFoundException("No route found for url " + url);
		}
		return best;
	}

	/**
	 * Splits a URL or format into its segments, ignoring leading and trailing slashes; "/" and ""
	 * have none.
	 */
	private static String[] split(String url) {
		String trimmed = url == null ? "" : url;
		while (trimmed.startsWith("/")) {
			trimmed = trimmed.substring(1);
		}
		while (trimmed.endsWith("/")) {
			trimmed = trimmed.substring(0, trimmed.length() - 1);
		}
		return trimmed.isEmpty() ? new String[0] : trimmed.split("/");
	}

	private static void putExtra(Intent intent, String key, Object value) {
		if (value == null || value instanceof String) {
			intent.putExtra(key, (String) value);
		} else if (value instanceof Boolean) {
			intent.putExtra(key, ((Boolean) value).booleanValue());
		} else if (value instanceof Integer) {
			intent.putExtra(key, ((Integer) value).intValue());
		} else if (value instanceof Long) {
			intent.putExtra(key, ((Long) value).longValue());
		} else if (value instanceof Double) {
			intent.putExtra(key, ((Double) value).doubleValue());
		} else if (value instanceof Float) {
			intent.putExtra(key, ((Float) value).floatValue());
		} else if (value instanceof Parcelable) {
			intent.putExtra(key, (Parcelable) value);
		} else if (value instanceof Serializable) {
			intent.putExtra(key, (Serializable) value);
		} else {
			intent.putExtra(key, value.toString());
		}
	}

	private static final class Match {

		final RouterOptions options;

		final Map<String, String> params;

		Match(RouterOptions options, Map<String, String> params) {
			this.options = options;
			this.params = params;
		}
	}

	/**
	 * Run when a URL mapped to it is opened.
	 */
	public static abstract class RouterCallback {

		/**
		 * @param params the URL's ":name" segments by name
		 * @param extras the extras given to open(), or null
		 */
		public abstract void run(Map<String, String> params, Bundle extras);
	}

	/**
	 * Options of an Activity route.
	 */
	public static class RouterOptions {

		private Class<? extends Activity> mOpenClass;

		private RouterCallback mCallback;

		private Map<String, Object> mDefaultParams;

		public RouterOptions() {
		}

		/**
		 * Extras given to the Activity unless the URL or the open() extras give the same key; null
		 * for none. The map is copied.
		 */
		public void setDefaultParams(Map<String, Object> defaultParams) {
			mDefaultParams = defaultParams == null ? null : new HashMap<String, Object>(defaultParams);
		}
	}

	/**
	 * Thrown when no mapped format matches a URL.
	 */
	public static class RouteNotFoundException extends RuntimeException {

		public RouteNotFoundException(String message) {
			super(message);
		}
	}
}
