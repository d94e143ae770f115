/*
 * A list of PurchasedTransaction records parsed from a JSON document's items array, after which
 * the whole document is stored through the base class. equals compares the lists element by
 * element, which in turn compares transactions by their keys. Parcelling carries only the
 * transactions, as a Parcelable array, not the document data.
 */
package com.ralsavia.paperlitcore.domain;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralsavia.reader.logging.Logger;
import com.ralsavia.reader.support.JsonDataObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PurchasedTransactionList extends JsonDataObject implements
		Parcelable {

	/**
	 * Held by reference: a list passed to the constructor is used as is, and addAll appends the
	 * other list's element references.
	 */
	private List<PurchasedTransaction> transactions;

	@Override
	public JsonDataObject setData(String jsonString) {
		return parse(jsonString);
	}

	public PurchasedTransactionList() {
		this(new ArrayList<PurchasedTransaction>());
	}

	public PurchasedTransactionList(List<PurchasedTransaction> transactions) {
		this.transactions = transactions;
	}

	public PurchasedTransactionList parse(String jsonString) {
		try {
			JSONObject mainObject = new JSONObject(jsonString);
			// A missing items key or a bad element logs an error; transactions parsed before it
			// remain, and the base setData still runs. Parsing appends, so calling it twice keeps
			// the earlier entries.
			JSONArray array = mainObject.getJSONArray("items");
			for (int i = 0; i < array.length(); i++) {
				PurchasedTransaction transaction = new PurchasedTransaction()
						.parse(array.getJSONObject(i).toString());
				transactions.add(transaction);
			}
		} catch (JSONException e) {
			Logger.error("Error parsing the Purchased Transaction list");
		}
		return (PurchasedTransactionList) super.setData(jsonString);
	}

	@Override
	public boolean equals(Object o) {
		if (o == this)
			return true;
		if (o == null || o.getClass() != this.getClass())
			return false;
		PurchasedTransactionList tList = (PurchasedTransactionList) o;
		return transactions.equals(tList.transactions);
	}

	public int size() {
		return transactions.size();
	}

	public List<PurchasedTransaction> getTransactions() {
		return transactions;
	}

	public void addAll(PurchasedTransactionList tList) {
		transactions.addAll(tList.transactions);
	}

	/* Parcelable implementation */
	@Override
	public int describeContents() {
		return 0;
	}

	public PurchasedTransactionList(Parcel in) {
		readFromParcel(in);
	}

	private void readFromParcel(Parcel in) {
		// The element class loader lets the framework find the PurchasedTransaction CREATOR while
		// rebuilding each element.
		Parcelable[] parcelables = in
				.readParcelableArray(PurchasedTransaction.class
						.getClassLoader());
		// Arrays.asList returns a fixed-size list, so after unparcelling, addAll and parse throw
		// UnsupportedOperationException.
		transactions = Arrays
				.asList(Arrays.copyOf(parcelables, parcelables.length,
						PurchasedTransaction[].class));
	}

	@Override
	public void writeToParcel(Parcel parcel, int paramInt) {
		parcel.writeParcelableArray(
				transactions.toArray(new Parcelable[0]), 0);
	}

	public static final Creator<PurchasedTransactionList> CREATOR = new Creator<PurchasedTransactionList>() {
		public PurchasedTransactionList createFromParcel(Parcel in) {
			return new PurchasedTransactionList(in);
		}

		public PurchasedTransactionList[] newArray(int size) {
			return new PurchasedTransactionList[size];
		}
	};

}
