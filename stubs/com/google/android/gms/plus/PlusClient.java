// Stand-in for com.google.android.gms.plus.PlusClient of the retired Google Play services API (no
// served play-services release has it). It signs in to nothing: connect() always succeeds, calling
// onConnected on the main thread.
package com.google.android.gms.plus;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.GooglePlayServicesClient;

public class PlusClient implements GooglePlayServicesClient {

	private final ConnectionCallbacks mConnectionCallbacks;

	private final Handler mHandler = new Handler(Looper.getMainLooper());

	private boolean mConnected;

	private boolean mConnecting;

	private final Runnable mConnectRunnable = new Runnable() {
		@Override
		public void run() {
			mConnecting = false;
			mConnected = true;
			mConnectionCallbacks.onConnected(null);
		}
	};

	PlusClient(ConnectionCallbacks connectionCallbacks) {
		mConnectionCallbacks = connectionCallbacks;
	}

	/**
	 * Connects asynchronously; the callbacks' onConnected follows on the main thread.
	 */
	@Override
	public void connect() {
		if (mConnected || mConnecting) {
			return;
		}
		mConnecting = true;
		mHandler.post(mConnectRunnable);
	}

	/**
	 * Disconnects at once, cancelling a pending connection; onDisconnected is not called, as it is
	 * only for connections lost unexpectedly.
	 */
	@Override
	public void disconnect() {
		mHandler.removeCallbacks(mConnectRunnable);
		mConnecting = false;
		mConnected = false;
	}

	@Override
	public boolean isConnected() {
		return mConnected;
	}

	@Override
	public boolean isConnecting() {
		return mConnecting;
	}

	public static class Builder {

		private final ConnectionCallbacks mConnectionCallbacks;

		public Builder(Context context, ConnectionCallbacks connectionCallbacks,
				OnConnectionFailedListener connectionFailedListener) {
			mConnectionCallbacks = connectionCallbacks;
		}

		public PlusClient build() {
			return new PlusClient(mConnectionCallbacks);
		}
	}
}
