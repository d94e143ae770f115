package com.ralsavia.reader.activity.appviewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralsavia.paperlitcore.R;
import com.ralsavia.reader.download.cache.CacheCallback;
import com.ralsavia.reader.download.cache.PageCache;
import com.ralsavia.reader.model.bundle.BundleContainer;
import com.ralsavia.reader.model.bundle.AppBundle;

import java.util.List;

/**
 * A {@link BaseAdapter} listing the apps available for selection.
 */
public class AppSelectionAdapter extends BaseAdapter {

	private Context context;
	/** 
	 * Loads the app icons.
	 */
	private PageCache imageLoader = PageCache.getInstance();
	private final List<AppBundle> apps;

	/**
	 * Constructs a new {@code AppSelectionAdapter}.
	 * 
	 * @param context
	 * @param appList
	 */
	public AppSelectionAdapter(Context context, BundleContainer appList) {
		this.context = context;
		// Keeps the bundle list itself, so the adapter shows whatever that list holds when the
		// view asks.
		this.apps = appList.getBundles().getBundles();
	}

	/**
	 * Returns the number of items in this adapter.
	 * 
	 * @return the number of items in this adapter
	 */
	@Override
	public int getCount() {
		return apps.size();
	}

	/**
	 * Returns the app at {@code position} in this adapter.
	 * 
	 * @param position
	 *            position of the item whose data we want
	 * @return the app at {@code position} in this adapter
	 */
	@Override
	public Object getItem(int position) {
		return apps.get(position);
	}

	/**
	 * Returns the id of the item, taken from its hash code.
	 * 
	 * @param position
	 *            position of item whose data we want
	 * @return the id of the item at {@code position} in this adapter
	 */
	@Override
	public long getItemId(int position) {
		// Ids come from the item's hash code, so two equal apps share an id and a position's id
		// can change if the app changes.
		return getItem(position).hashCode();
	}



	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder;
		if (convertView == null) {
			/** set default values for the layout and references **/
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.appviewer_app_selection_list_item, parent, false);
			
			viewHolder = new ViewHolder();
			viewHolder.titleView = (TextView) convertView.findViewById(R.id.appviewer_app_selection_list_item_title);
			viewHolder.captionView = (TextView) convertView.findViewById(R.id.appviewer_app_selection_list_item_caption);
			viewHolder.iconView = (ImageView) convertView.findViewById(R.id.appviewer_app_selection_list_item_icon);
			
			convertView.setTag(viewHolder);
		}
		else {
			// A recycled row reuses the holder stored in its tag, so the tag must always be set
			// when a row is inflated.
			viewHolder = (ViewHolder) convertView.getTag();
		}

		AppBundle app = apps.get(position);
		String name = app.getBundleName();
		String platformName = app.getTarget();
		String caption = app.getCaption();

		// Clears the icon left over from a recycled row so it doesn't show the previous app's
		// image while the new one loads.
		viewHolder.iconView.setImageBitmap(null);
		viewHolder.titleView.setText(String.format("%s for %s", name, platformName));
		viewHolder.captionView.setText(caption);
		viewHolder.titleView.setTag(app);

		String thumbnailUrl = app.getPosterUrl();
		viewHolder.thumbnailUrl = thumbnailUrl;
		// Apps without a thumbnail keep the cleared icon; no load is started.
		if (!TextUtils.isEmpty(thumbnailUrl)) {
			imageLoader.getCachedBitmapAsync(thumbnailUrl, viewHolder);
		}

		return convertView;
	}

	/**
	 * The holder itself is the cache callback; a bitmap is only shown if its url is the one the
	 * row currently serves.
	 */
	static class ViewHolder extends CacheCallback {
		String thumbnailUrl;
		TextView titleView;
		TextView captionView;
		ImageView iconView;

		@Override
		public void onBitmap(String url, Bitmap bm) {
			if (TextUtils.equals(url, thumbnailUrl)) {
				iconView.setImageBitmap(bm);
			}
		}
	}

}
