/*
 * Receives the outcome of a price lookup: either the loaded price or a failure.
 */
package com.ralsavia.billing;

public interface PriceListener {

	public void onPriceLoaded(String productID, ProductPrice priceInfo);

	public void onPriceFailed();
}
