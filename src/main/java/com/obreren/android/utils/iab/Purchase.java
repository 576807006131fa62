package com.obreren.android.utils.iab;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase, as the billing service reports it at the end of a purchase flow.
 */
public class Purchase {

	private final String mItemType;
	private final String mSku;
	private final String mToken;
	private final String mOriginalJson;
	private final String mSignature;

	/**
	 * @param itemType "subs" or "inapp"
	 * @param jsonPurchaseInfo The INAPP_PURCHASE_DATA of the purchase flow result
	 * @param signature The INAPP_DATA_SIGNATURE of the purchase flow result
	 */
	public Purchase(String itemType, String jsonPurchaseInfo, String signature)
			throws JSONException {
		mItemType = itemType;
		mOriginalJson = jsonPurchaseInfo;
		mSignature = signature;
		final JSONObject o = new JSONObject(jsonPurchaseInfo);
		mSku = o.optString("productId");
		mToken = o.optString("token", o.optString("purchaseToken"));
	}

	public String getSku() {
		return mSku;
	}

	/**
	 * @return The purchase token, which is the receipt the API checks
	 */
	public String getToken() {
		return mToken;
	}

	@Override
	public String toString() {
		return "Purchase(" + mItemType + "): " + mOriginalJson + " signature " + mSignature;
	}
}
