// Stands in for Google Play's in-app billing service interface (the IInAppBillingService AIDL of
// billing API v3), which is not rebuilt: only the calls PurchaseManager makes. Its only
// implementation is InAppBillingServiceStandIn; nothing here reaches Google Play or any host.
package com.android.vending.billing;

import android.os.Bundle;
import android.os.RemoteException;

public interface IInAppBillingService {

	/**
	 * @return 0 (BILLING_RESPONSE_RESULT_OK) if the item type is supported
	 */
	int isBillingSupported(int apiVersion, String packageName, String type)
			throws RemoteException;

	/**
	 * @param skusBundle holds the SKUs under "ITEM_ID_LIST"
	 * @return "RESPONSE_CODE" and, on success, the JSON details under "DETAILS_LIST"
	 */
	Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle)
			throws RemoteException;

	/**
	 * @return "RESPONSE_CODE" and, on success, the PendingIntent of the purchase flow under
	 *         "BUY_INTENT"
	 */
	Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
			String developerPayload) throws RemoteException;
}
