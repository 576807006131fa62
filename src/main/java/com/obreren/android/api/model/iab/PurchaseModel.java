/*
 * Jackson fills the package-private fields from product_id and expires_on. Afterwards only the
 * product id can be changed, through setProductId.
 */
package com.obreren.android.api.model.iab;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.github.obreren.droid_utils.json.model.JsonModel;

import java.util.Date;

public class PurchaseModel extends JsonModel {
	@JsonProperty("product_id")
	String productId;
	@JsonProperty("expires_on")
	Date expiresOn;
	
	public Date getExpiresOn() {
		return expiresOn;
	}
	public String getProductId() {
		return productId;
	}
	
	public void setProductId(String id){
		productId = id;
	}
}
