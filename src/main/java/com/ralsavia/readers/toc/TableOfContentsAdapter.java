/*
 * Builds table-of-contents rows from an IssueContent source: a page image from its link URI, an
 * optional title and a subtitle, each coloured through ThemeColorHelper.
 */
package com.ralsavia.readers.toc;

import android.app.Activity;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ralsavia.reader.interfaces.IssueContent;
import com.ralsavia.reader.support.ThemeColorHelper;
import com.ralsavia.reader.view.PPTextView;
import com.ralsavia.readers.R;

public class TableOfContentsAdapter extends BaseAdapter {
	
	private final FragmentActivity activity;
	private final IssueContent source;
	private TocViewHolder holder;
	private final ThemeColorHelper theme = new ThemeColorHelper();
	
	public TableOfContentsAdapter(FragmentActivity activity, IssueContent source) {
		this.activity = activity;
		this.source = source;
	}
	
	@Override
	public int getCount() {
		return source.getIssueCount();
	}
	
	@Override
	public Object getItem(int position) {
		return source.getPageData(position);
	}
	
	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			holder = new TocViewHolder();
			LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
			holder.rowView = inflater.inflate(R.layout.reader_list_element, parent, false);
			holder.rowView.setTag(holder);
		}
		else {
			holder = (TocViewHolder) convertView.getTag();
		}
		// Views are looked up again on every call; the holder stores only the row view.
		ImageView tocImage = (ImageView) holder.rowView.findViewById(R.id.toc_image);
		PPTextView title = (PPTextView) holder.rowView.findViewById(R.id.toc_kicker_name);
		theme.applyTextColor(activity.getResources(), "ui-panels-secondary-text", R.color.panels_secondary_text, title);
		PPTextView subtitle = (PPTextView) holder.rowView.findViewById(R.id.toc_title_name);
		theme.applyTextColor(activity.getResources(), "ui-panels-text", R.color.panels_text, subtitle);
		
		// On OutOfMemoryError the row is logged, a collection is requested and the row keeps
		// whatever image it had.
		try {
			Uri uri = source.getPageLinkUri(position);
			tocImage.setImageURI(uri);
		} catch (OutOfMemoryError e) {
			Log.w("Ralsavia", "PPTableOfContentsAdapter.getView - memory warning");
			System.gc();
		}
		String html = source.getPageHtml(position);
		// The title is shown only when the source has HTML for that row; the string is set as
		// plain text.
		if (html != null) {
			title.setVisibility(View.VISIBLE);
			title.setText(html);
		}
		else {
			title.setVisibility(View.GONE);
		}
		
		subtitle.setText(source.getPageText(position));
		return holder.rowView;
	}
	
	private static class TocViewHolder {
		View rowView;
	}
}
