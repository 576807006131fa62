package com.obreren.android.utils.iab;

import java.util.HashMap;
import java.util.Map;

/**
 * The store listings queried from the billing service, by SKU.
 */
public class Inventory {

	private final Map<String, SkuDetails> mSkuMap = new HashMap<String, SkuDetails>();

	/**
	 * @return The listing of the SKU, or null if it wasn't listed
	 */
	public SkuDetails getSkuDetails(String sku) {
		return mSkuMap.get(sku);
	}

	public void addSkuDetails(SkuDetails details) {
		mSkuMap.put(details.getSku(), details);
	}
}
