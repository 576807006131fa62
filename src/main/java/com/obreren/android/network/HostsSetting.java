package com.obreren.android.network;

import java.io.IOException;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;

/**
 * The setting that points the app at the stand-in servers of stubs/: with the system property
 * {@value #PROPERTY} set to a loopback base URL (e.g. http://127.0.0.1:8080), every http or https
 * request to a host off this machine goes to that server, path and query kept. Without the
 * property the code's own hosts stand. Read when the app starts.
 */
public final class HostsSetting {

	public static final String PROPERTY = "obreren.stubs";

	private HostsSetting() {}

	/**
	 * Installs the redirect once per process when the property is set; the target is read again
	 * on every connection.
	 */
	public static synchronized void apply() {
		if (System.getProperty(PROPERTY) == null || System.getProperty(PROPERTY + ".applied") != null) {
			return;
		}
		try {
			// URLs made before the factory keep the JDK's own handlers
			final URL http = new URL("http://localhost/");
			final URL https = new URL("https://localhost/");
			URL.setURLStreamHandlerFactory(new URLStreamHandlerFactory() {
				@Override
				public URLStreamHandler createURLStreamHandler(String protocol) {
					return "http".equals(protocol) ? new Redirect(http, http)
							: "https".equals(protocol) ? new Redirect(https, http) : null;
				}
			});
			System.setProperty(PROPERTY + ".applied", "true");
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static final class Redirect extends URLStreamHandler {

		private final URL mOwn;
		private final URL mHttp;

		Redirect(URL own, URL http) {
			mOwn = own;
			mHttp = http;
		}

		@Override
		protected URLConnection openConnection(URL u) throws IOException {
			return openConnection(u, Proxy.NO_PROXY);
		}

		@Override
		protected URLConnection openConnection(URL u, Proxy p) throws IOException {
			final String base = System.getProperty(PROPERTY);
			final String host = u.getHost();
			final boolean local = "localhost".equals(host) || host.startsWith("127.") || "[::1]".equals(host);
			final URL target = base == null || local ? new URL(mOwn, u.toString())
					: new URL(mHttp, base + u.getFile());
			return target.openConnection(p);
		}
	}
}
