/*
 * Plain holder for a product's display price and currency code, both kept as strings read from the
 * store's SKU details.
 */
package com.ralsavia.billing;

public class ProductPrice {
	String price;
	String priceCurrencyCode;

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getPriceCurrencyCode() {
		return priceCurrencyCode;
	}

	public void setPriceCurrencyCode(String priceCurrencyCode) {
		this.priceCurrencyCode = priceCurrencyCode;
	}
}
