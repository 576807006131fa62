package com.obreren.android.utils.iab;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The store listing of an in-app product, as the billing service describes it.
 */
public class SkuDetails {

	private final String mItemType;
	private final String mSku;
	private final String mPrice;
	private final String mJson;

	public SkuDetails(String itemType, String jsonSkuDetails) throws JSONException {
		mItemType = itemType;
		mJson = jsonSkuDetails;
		final JSONObject o = new JSONObject(jsonSkuDetails);
		mSku = o.optString("productId");
		mPrice = o.optString("price");
	}

	public String getSku() {
		return mSku;
	}

	/**
	 * @return The formatted price, like "$0.99"
	 */
	public String getPrice() {
		return mPrice;
	}

	@Override
	public String toString() {
		return "SkuDetails(" + mItemType + "): " + mJson;
	}
}
