/*
 * List-view adapter over the search hits, reusing row views through a SearchResultHolder stored as
 * each row's tag. It keeps the list reference it was given, so the fragment's in-place changes
 * appear after notifyDataSetChanged.
 */
package com.ralsavia.readers.search;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ralsavia.paperlitcore.R;
import com.ralsavia.pdf.SearchHit;
import com.ralsavia.reader.view.PPTextView;

import java.util.List;

public class SearchResultsAdapter extends BaseAdapter {

    private final Context context;
    private List<SearchHit> results;
    /**
     * Scratch holder overwritten on every getView call; it holds only the row being built.
     */
    private SearchResultHolder holder;

    public SearchResultsAdapter(Context context, List<SearchHit> results) {
        this.context = context;
        this.results = results;
    }

    @Override
    public int getCount() {
        return this.results.size();
    }

    @Override
    public Object getItem(int position) {
        return this.results.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Views are looked up once per inflated row and kept in the holder; recycled rows reuse
        // them through the tag.
        if (convertView == null) {
            holder = new SearchResultHolder(this.context);
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.search_list_element, parent, false);
            holder.resultText = (PPTextView)convertView.findViewById(R.id.search_list_element_result);
            holder.pageImage = (ImageView)convertView.findViewById(R.id.search_list_element_page);
            holder.pageNumberText = (PPTextView)convertView.findViewById(R.id.search_list_element_page_number);
            convertView.setTag(holder);
        } else {
            holder = (SearchResultHolder) convertView.getTag();
        }

        SearchHit hit = this.results.get(position);
        holder.bind(hit, position);

        return convertView;
    }



}
