// Stands in for Google Play's in-app billing service (billing API v3), which is not rebuilt and
// is never reached. It answers unpaid: every SKU asked for is listed with a price, and a
// purchase flow ends without a purchase (BILLING_RESPONSE_RESULT_USER_CANCELED, no buy intent).
// Only test code may switch it to paid with setPaid(true); main code never does. Nothing here
// unlocks anything: a purchase is only a receipt the app sends to its API.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

public final class InAppBillingServiceStandIn implements IInAppBillingService {

	private static final int RESULT_OK = 0;
	private static final int RESULT_USER_CANCELED = 1;
	private static final int RESULT_ERROR = 6;

	private static final String PRICE = "$0.99";
	private static final long PRICE_MICROS = 990000L;
	private static final String CURRENCY = "USD";

	private static volatile boolean sPaid;

	private final Context mContext;

	private InAppBillingServiceStandIn(Context context) {
		mContext = context.getApplicationContext();
	}

	/**
	 * @return The billing service, in place of binding to Google Play's
	 */
	public static IInAppBillingService connect(Context context) {
		return new InAppBillingServiceStandIn(context);
	}

	/**
	 * For tests only: when paid, a purchase flow ends with a purchase of the SKU.
	 */
	public static void setPaid(boolean paid) {
		sPaid = paid;
	}

	@Override
	public int isBillingSupported(int apiVersion, String packageName, String type) {
		return RESULT_OK;
	}

	@Override
	public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
		final Bundle result = new Bundle();
		final ArrayList<String> details = new ArrayList<String>();
		final ArrayList<String> skus = skusBundle.getStringArrayList("ITEM_ID_LIST");
		try {
			if (skus != null) {
				for (String sku : skus) {
					details.add(new JSONObject().put("productId", sku).put("type", type)
							.put("price", PRICE).put("price_amount_micros", PRICE_MICROS)
							.put("price_currency_code", CURRENCY).put("title", sku)
							.put("description", sku).toString());
				}
			}
		} catch (JSONException e) {
			result.putInt("RESPONSE_CODE", RESULT_ERROR);
			return result;
		}
		result.putInt("RESPONSE_CODE", RESULT_OK);
		result.putStringArrayList("DETAILS_LIST", details);
		return result;
	}

	@Override
	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
			String developerPayload) {
		final Bundle result = new Bundle();
		if (!sPaid) {
			result.putInt("RESPONSE_CODE", RESULT_USER_CANCELED);
			return result;
		}
		final long now = System.currentTimeMillis();
		final String purchaseData;
		try {
			purchaseData = new JSONObject().put("orderId", "standin." + now)
					.put("packageName", packageName).put("productId", sku)
					.put("purchaseTime", now).put("purchaseState", 0)
					.put("developerPayload", developerPayload)
					.put("purchaseToken", "standin-token-" + now).toString();
		} catch (JSONException e) {
			result.putInt("RESPONSE_CODE", RESULT_ERROR);
			return result;
		}
		// The result the purchase flow would hand back to the activity
		final Intent flowResult = new Intent("com.android.vending.billing.PURCHASE")
				.putExtra("RESPONSE_CODE", RESULT_OK)
				.putExtra("INAPP_PURCHASE_DATA", purchaseData)
				.putExtra("INAPP_DATA_SIGNATURE", "");
		result.putInt("RESPONSE_CODE", RESULT_OK);
		result.putParcelable("BUY_INTENT", PendingIntent.getActivity(mContext, 0, flowResult,
				PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
		return result;
	}
}
