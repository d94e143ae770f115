/*
 * Wraps one purchase transaction record: its product, consumed issue ids, timestamp, reason, tags
 * and store transaction id, all read on demand from the stored JSON. Identity is the key built
 * from the product id and the raw date text, which equals and hashCode both use, while compareTo
 * orders by the parsed date instead. Parcelling writes the object's string form and reading runs
 * parse on that string, so the two sides must stay in step.
 */
package com.ralsavia.paperlitcore.domain;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.ralsavia.reader.support.JsonDataObject;
import com.ralsavia.reader.support.RalsaviaUtilities;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PurchasedTransaction extends JsonDataObject implements
		Parcelable, Comparable {
	@Override
	public JsonDataObject setData(String jsonString) {
		return parse(jsonString);
	}

	@Override
	public int compareTo(Object obj) {
		return compareByDate((PurchasedTransaction) obj);
	}

	public PurchasedTransaction() {
	}

	public PurchasedTransaction parse(String jsonString) {
		return (PurchasedTransaction) super.setData(jsonString);
	}

	private JSONObject getProductJson() {
		Object product = getObject("product");
		// A stored JSON null has the text "null" and is reported as no product.
		return product != null && !TextUtils.equals("null", product.toString()) ? (JSONObject) product
				: null;
	}

	public StoreProduct getProduct() {
		// Builds a new StoreProduct from the JSON text on every call, so each call returns a
		// distinct instance.
		return (getProductJson() != null) ? new StoreProduct()
				.parse(getProductJson().toString()) : null;
	}

	private JSONObject getConsumptionsJson() {
		// Starts as an empty object so callers never receive null: a missing, JSON-null or
		// unparsable consumptions value all yield {}.
		JSONObject consumptions = new JSONObject();
		Object objConsumptions = getObject("consumptions");
		if (objConsumptions != null
				&& !TextUtils.equals("null", objConsumptions.toString())) {
			try {
				consumptions = new JSONObject(objConsumptions.toString());
			} catch (JSONException e) {
				ThrowableExtension.printStackTrace(e);
			}
		}
		return consumptions;
	}

	public List<String> getIssueIds() {
		List<String> issueIds = new ArrayList<>();
		JSONObject consumptions = getConsumptionsJson();
		// Example: consumptions {"issues":["i1","i2"]} gives [i1, i2]; without an issues key the
		// list is empty.
		if (consumptions.has("issues")) {
			JSONArray issuesArr = consumptions.optJSONArray("issues");
			String issueId;
			for (int i = 0; i < issuesArr.length(); i++) {
				issueId = issuesArr.optString(i);
				issueIds.add(issueId);
			}
		}
		return issueIds;
	}

	public String getReason() {
		return getStringValue("reason");
	}

	public String getKey() {
		// Example: product id p1 and date text D give "p1.D". The raw date text is used rather
		// than the parsed Date, so two records whose dates differ only in formatting get different
		// keys. A product is required here.
		StringBuilder key = new StringBuilder();
		StoreProduct product = getProduct();
		key.append(product.getProductId());
		key.append(".");
		key.append(getDateString());
		return key.toString();
	}

    public String getStoreTransactionId(){
        return getStringValue("storeTransactionId");
    }

	public Date getDate() {
		// Creates a new formatter on each call, using the default locale and time zone; text that
		// does not parse in year-month-day hour:minute:second form returns null.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		Date theDate = null;
		try {
			theDate = simpleDateFormat.parse((String) getObject("date"));
		} catch (ParseException e) {
			ThrowableExtension.printStackTrace(e);
		}
		return theDate;
	}

	public boolean matchesProduct() {
		// Passes the parsed date and the product's duration in days to
		// RalsaviaUtilities.isWithinDays and returns its answer.
		StoreProduct storeProduct = getProduct();
		return RalsaviaUtilities.isWithinDays(getDate(),
				storeProduct.getDurationInDays());
	}

	public String getDateString() {
		return getStringValue("date");
	}

	@Override
	public boolean equals(Object o) {
		if (o == this)
			return true;
		if (o == null || o.getClass() != this.getClass())
			return false;
		PurchasedTransaction transaction = (PurchasedTransaction) o;
		// Equal keys mean equal transactions, which keeps equals consistent with hashCode, since
		// hashCode hashes the same key.
		return TextUtils.equals(getKey(), transaction.getKey());
	}

	@Override
	public int hashCode() {
		return getKey().hashCode();
	}

	/* Parcelable implementation */
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int paramInt) {
		// The whole transaction travels as one string, which readFromParcel hands back to parse.
		parcel.writeString(toString());
	}

	public PurchasedTransaction(Parcel in) {
		readFromParcel(in);
	}

	private void readFromParcel(Parcel in) {
		String jsonString = in.readString();
		parse(jsonString);
	}

	public static final Creator<PurchasedTransaction> CREATOR = new Creator<PurchasedTransaction>() {
		public PurchasedTransaction createFromParcel(Parcel in) {
			return new PurchasedTransaction(in);
		}

		public PurchasedTransaction[] newArray(int size) {
			return new PurchasedTransaction[size];
		}
	};

	public int compareByDate(PurchasedTransaction o) {
		// Orders by parsed date, so both records need a date that parses.
		return (this.getDate().compareTo(o.getDate()));
	}

	public int[] getTags() {
		// Stays null when the tags text is empty or is not a JSON array. For example, the text
		// "[3,7]" yields {3, 7}, each element unboxed to int.
		int[] tags = null;
		final String tagsStr = getStringValue("tags");
		if (!TextUtils.isEmpty(tagsStr)) {
			try {
				final JSONArray array = new JSONArray(tagsStr);
				final int len = array.length();
				tags = new int[len];
				for (int i = 0; i < len; i++) {
					tags[i] = (int) array.get(i);
				}
			} catch (JSONException e) {
				ThrowableExtension.printStackTrace(e);
			}
		}
		return tags;
	}
}
