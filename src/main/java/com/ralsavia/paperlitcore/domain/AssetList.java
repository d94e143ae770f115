package com.ralsavia.paperlitcore.domain;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import com.ralsavia.reader.support.JsonDataObject;

/**
 * Representation of a paged list of assets.
 */
public class AssetList extends PagedResult {

	/**
	 * {@inheritDoc}
	 */
	@Override
	public JsonDataObject setData(String data) {
		return parse(data);
	}

	/**
	 * Parse assets from a JSON paged list of assets.
	 *
	 * @param data JSON text
	 *
	 * @return this asset list
	 */
	public AssetList parse(String data) {
		// Only the raw data is stored here, and the assets themselves are built each time
		// getAssets is called.
		final AssetList newAsset = (AssetList) super.setData(data);
		return newAsset;
	}

	/**
	 * Parses the "items" array into assets, sorted by asset number.
	 * @return the list of assets
	 */
	public List<Asset> getAssets() {
		List<Asset> assets = new ArrayList<Asset>();
		if (this.hasData()) {
			try {
				// Throws ClassCastException if "items" is not an array. This is not caught, since
				// only JSONException is.
				JSONArray root = (JSONArray) getObject("items");
				int count = root.length();
				for (int i = 0; i < count; i++) {
					final Object next = root.get(i);
					String data = next.toString();
					final Asset newAsset = new Asset().parse(data);
					// Items whose data failed to load are skipped.
					if (newAsset.hasData()) {
						assets.add(newAsset);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		sortByAssetNumber(assets);

		return assets;
	}

	private void sortByAssetNumber(List<Asset> assets) {
		Collections.sort(assets, new Comparator() {
			@Override
			public int compare(Object lhsObj, Object rhsObj) {
				Asset lhs = (Asset) lhsObj;
				Asset rhs = (Asset) rhsObj;
				// Subtraction is exact for ordinary asset numbers, including the default of -1. It
				// could overflow only near the int limits.
				return lhs.getAssetNumber() - rhs.getAssetNumber();
			}
		});
	}

}
