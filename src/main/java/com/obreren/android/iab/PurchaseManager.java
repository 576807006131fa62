/*
 * Wraps the billing service in one shared instance. init connects and records whether
 * subscriptions are supported; getInventory and purchaseSubscription then go through getService,
 * which throws until that check has passed, or again after destroy. getInventory takes the SKU
 * from the cached client config, queries its details on a background thread and reports on the
 * main thread. The purchase result comes back to the activity under REQUEST_CODE_PURCHASE, and
 * sendReceiptToApi then posts the SKU and token through the shared Volley queue.
 */
package com.obreren.android.iab;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;
import com.android.vending.billing.InAppBillingServiceStandIn;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.github.obreren.droid_utils.logging.LogUtils;
import com.obreren.android.LuluApplication;
import com.obreren.android.api.model.ClientConfig;
import com.obreren.android.api.model.iab.PurchaseModel;
import com.obreren.android.client.content.ClientConfigProxy;
import com.obreren.android.client.tracking.InstallTrackingUtil;
import com.obreren.android.network.LuluRequestQueue;
import com.obreren.android.network.NetworkUtils;
import com.obreren.android.requests.iab.PurchaseRequest;
import com.obreren.android.utils.iab.Inventory;
import com.obreren.android.utils.iab.SkuDetails;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;

/**
 * In-app billing (API v3) of the score unlock subscription: lists the product of the client
 * config, starts its purchase flow, and sends the purchase receipt to the API, which alone
 * unlocks anything.
 */
public class PurchaseManager {

	private static final String TAG = PurchaseManager.class.getSimpleName();

	/** The request code of the purchase flow activity result */
	public static final int REQUEST_CODE_PURCHASE = 10001;

	/**
	 * The API version and item type are passed to every service call; 0 is the response code the
	 * service uses for success.
	 */
	private static final int BILLING_API_VERSION = 3;
	private static final String ITEM_TYPE_SUBS = "subs";
	private static final int BILLING_RESPONSE_RESULT_OK = 0;

	private static final PurchaseManager INSTANCE = new PurchaseManager();

	/**
	 * A single thread runs the inventory queries one at a time, in the order they were asked for.
	 */
	private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
	/**
	 * Posting through this handler makes the inventory listener run on the main thread.
	 */
	private final Handler mUiHandler = new Handler(Looper.getMainLooper());

	/**
	 * These two fields are read and written only inside synchronized methods, so setup state
	 * changes atomically.
	 */
	private IInAppBillingService mService;
	private boolean mSetupDone;

	/**
	 * init calls exactly one of these methods, on its own thread, before it returns.
	 */
	public interface InitCompletedListener {
		void onComplete();

		void onError();
	}

	/**
	 * Reached through the main-thread handler, except when no product is configured: then onError
	 * runs at once on the caller's thread.
	 */
	public interface InventoryListener {
		void onComplete(Inventory inventory);

		void onError();
	}

	/**
	 * Thrown when billing is used before {@link PurchaseManager#init(InitCompletedListener)}
	 * completed, or after {@link PurchaseManager#destroy()}.
	 */
	public static class SetupNotCompleteException extends Exception {
		private static final long serialVersionUID = 1L;
	}

	private PurchaseManager() {
	}

	public static PurchaseManager getInstance() {
		return INSTANCE;
	}

	/**
	 * Connects to the billing service and checks that it supports subscriptions.
	 */
	public synchronized void init(InitCompletedListener listener) {
		// Each init opens a new connection and replaces the previous one.
		mService = InAppBillingServiceStandIn.connect(LuluApplication.get());
		try {
			final int response = mService.isBillingSupported(BILLING_API_VERSION, getPackageName(),
					ITEM_TYPE_SUBS);
			// Any code other than success leaves setup undone, so getService keeps throwing.
			mSetupDone = (response == BILLING_RESPONSE_RESULT_OK);
			if (!mSetupDone) {
				LogUtils.log(Log.ERROR, TAG, "Subscriptions not supported: " + response);
			}
		} catch (RemoteException e) {
			LogUtils.logException(TAG, "Billing setup failed", e);
			mSetupDone = false;
		}
		// The listener runs while the instance lock is held, so other threads calling getService
		// or destroy wait until it returns.
		if (mSetupDone) {
			listener.onComplete();
		} else {
			listener.onError();
		}
	}

	/**
	 * Disconnects from the billing service.
	 */
	public synchronized void destroy() {
		// Clearing the flag is enough to make getService throw from now on.
		mSetupDone = false;
		mService = null;
	}

	private synchronized IInAppBillingService getService() throws SetupNotCompleteException {
		if (!mSetupDone || mService == null) {
			throw new SetupNotCompleteException();
		}
		return mService;
	}

	private static String getPackageName() {
		return LuluApplication.get().getPackageName();
	}

	/**
	 * Queries, off the UI thread, the store listing of the product of the client config; the
	 * listener is called on the UI thread.
	 */
	public void getInventory(final InventoryListener listener) throws SetupNotCompleteException {
		// The service is captured here, so a query already queued still uses it even if destroy
		// runs before it executes.
		final IInAppBillingService service = getService();
		final ClientConfig config = ClientConfigProxy.getCachedConfig();
		final ClientConfig.Product product = (config != null) ? config.getProductHelper() : null;
		if (product == null) {
			LogUtils.log(Log.ERROR, TAG, "No product to list");
			listener.onError();
			return;
		}
		final String sku = product.getId();
		mExecutor.execute(new Runnable() {

			@Override
			public void run() {
				final Inventory inventory = queryInventory(service, sku);
				mUiHandler.post(new Runnable() {

					@Override
					public void run() {
						// A null inventory means the query failed; a successful query that listed
						// nothing still goes to onComplete with an empty inventory.
						if (inventory != null) {
							listener.onComplete(inventory);
						} else {
							listener.onError();
						}
					}
				});
			}
		});
	}

	private Inventory queryInventory(IInAppBillingService service, String sku) {
		final ArrayList<String> skus = new ArrayList<String>();
		skus.add(sku);
		final Bundle query = new Bundle();
		query.putStringArrayList("ITEM_ID_LIST", skus);
		try {
			final Bundle details = service.getSkuDetails(BILLING_API_VERSION, getPackageName(),
					ITEM_TYPE_SUBS, query);
			final int response = details.getInt("RESPONSE_CODE");
			if (response != BILLING_RESPONSE_RESULT_OK) {
				LogUtils.log(Log.ERROR, TAG, "SKU details query failed: " + response);
				return null;
			}
			final Inventory inventory = new Inventory();
			final ArrayList<String> list = details.getStringArrayList("DETAILS_LIST");
			// A reply without a details list gives an empty inventory, not an error.
			if (list != null) {
				for (String json : list) {
					// A single unparseable entry throws JSONException, which discards the whole
					// inventory.
					inventory.addSkuDetails(new SkuDetails(ITEM_TYPE_SUBS, json));
				}
			}
			return inventory;
		} catch (RemoteException | JSONException e) {
			LogUtils.logException(TAG, "SKU details query failed", e);
			return null;
		}
	}

	/**
	 * Starts the purchase flow of the subscription. Its result comes to the activity's
	 * onActivityResult with {@link #REQUEST_CODE_PURCHASE}.
	 */
	public void purchaseSubscription(Activity activity, String sku, String price)
			throws SetupNotCompleteException {
		final IInAppBillingService service = getService();
		// The price is used here only for the log.
		LogUtils.log(Log.DEBUG, TAG, "Purchasing " + sku + " for " + price);
		try {
			final Bundle buyIntentBundle = service.getBuyIntent(BILLING_API_VERSION,
					getPackageName(), sku, ITEM_TYPE_SUBS, null);
			final int response = buyIntentBundle.getInt("RESPONSE_CODE");
			// On any code other than success, the flow never starts and the activity gets no
			// result.
			if (response != BILLING_RESPONSE_RESULT_OK) {
				LogUtils.log(Log.WARN, TAG, "Purchase flow ended without a purchase: " + response);
				return;
			}
			final PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
			// An empty fill-in intent and zero flags send the pending intent as the service built
			// it.
			activity.startIntentSenderForResult(pendingIntent.getIntentSender(),
					REQUEST_CODE_PURCHASE, new Intent(), 0, 0, 0);
		} catch (RemoteException | IntentSender.SendIntentException e) {
			// On a failure here the caller gets no callback and no activity result.
			LogUtils.logException(TAG, "Purchase flow failed", e);
		}
	}

	/**
	 * Sends the purchase receipt to the API, and tracks the purchase once the API accepted it.
	 */
	public void sendReceiptToApi(String sku, String purchaseToken, final String price) {
		// The receipt is sent without calling getService, so this works even when billing setup
		// has not completed.
		try {
			final PurchaseRequest request = new PurchaseRequest(sku, purchaseToken,
					new Response.Listener<PurchaseModel>() {

						@Override
						public void onResponse(PurchaseModel response) {
							LogUtils.log(Log.DEBUG, TAG, "Purchase accepted: "
									+ ((response != null) ? response.getProductId() : null));
							// Tracking happens only after the API accepts the receipt; a rejected
							// receipt is never tracked.
							InstallTrackingUtil.trackPurchase(price);
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							// A rejection is only logged, with no retry from here.
							LogUtils.log(Log.ERROR, TAG, "Purchase not accepted: "
									+ NetworkUtils.getVolleyErrorMessage(error));
						}
					});
			LuluRequestQueue.getQueue().add(request);
		} catch (JSONException e) {
			// Building the request failed, so nothing was queued.
			LogUtils.logException(TAG, "Couldn't build the purchase request", e);
		}
	}
}
