/*
 * Hands a list-type view one ImageView per page of the issue, loading each view from the thumbnail
 * uri that IssueContent gives for that page index. The page count comes from the same content
 * object. Subclasses change only the thumbnail height, through getThumbnailHeight.
 */
package com.ralsavia.reader.pdf.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.ralsavia.reader.interfaces.IssueContent;

/**
 * Page thumbnails of the open issue for the thumbnails panel, one image per page, taken from the
 * issue's thumbnail uris.
 */
public class PhonePageAdapter extends BaseAdapter {

	protected final Context context;
	protected final IssueContent content;

	public PhonePageAdapter(Context context, IssueContent content) {
		this.context = context;
		this.content = content;
	}

	@Override
	public int getCount() {
		return content.getPageCount();
	}

	@Override
	public Object getItem(int position) {
		// Returns the same uri that getView loads, not a view.
		return content.getPageThumbUri(position);
	}

	@Override
	public long getItemId(int position) {
		// The page index doubles as the stable id, so page 0 has id 0.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view is reused only when it is an ImageView; any other kind is replaced with
		// a new one.
		ImageView image = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(context);
		// The phone panel lays its thumbnails out in a Gallery, the tablet one in a grid: each takes its own params.
		image.setLayoutParams(parent instanceof Gallery
				? new Gallery.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, getThumbnailHeight())
				: new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getThumbnailHeight()));
		image.setScaleType(ImageView.ScaleType.FIT_CENTER);
		// The image is set again on every call, so a reused view never keeps the previous page's
		// thumbnail.
		image.setImageURI(content.getPageThumbUri(position));
		return image;
	}

	/**
	 * WRAP_CONTENT lets each phone thumbnail take the image's own height; subclasses return a
	 * height in pixels.
	 */
	protected int getThumbnailHeight() {
		return ViewGroup.LayoutParams.WRAP_CONTENT;
	}
}
