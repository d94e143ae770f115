/*
 * Adapts a list of named items to text labels for a Gallery strip. A label is inflated and styled
 * only when no view is recycled; recycled labels come back through their holder tag. Every call
 * resets the text from the item's name.
 */
package com.ralsavia.readers.section;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;

import com.ralsavia.reader.model.IdentifiedItem;
import com.ralsavia.reader.support.ThemeColorHelper;
import com.ralsavia.reader.view.PPTextView;
import com.ralsavia.readers.R;

import java.util.List;

/**
 * Shows the labels of the sections of the current issue
 */
public class SectionLabelAdapter extends BaseAdapter {

    private static class ViewHolder {

        PPTextView label;

    }

    private final List<IdentifiedItem> sections;
    private final Activity activity;
    private final ThemeColorHelper styler;

    public SectionLabelAdapter(List<IdentifiedItem> sections, Activity activity, ThemeColorHelper styler) {
        this.sections = sections;
        this.activity = activity;
        this.styler = styler;
    }

    @Override
    public int getCount() {
        return sections.size();
    }

    @Override
    public Object getItem(int position) {
        return sections.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids come from the item's own hashCode, so two equal items share an id.
        return getItem(position).hashCode();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        PPTextView view;
        if (convertView == null) {

            ViewHolder holder = new ViewHolder();
            view = (PPTextView) activity.getLayoutInflater().inflate(R.layout.reader_section_label, parent, false);

            // The color is applied only on inflation and recycled labels keep it, so each label is
            // styled exactly once.
            styler.applyTextColor(activity.getResources(), "ui-panels-text", R.color.panels_text, view);

            // Uses the Gallery's own LayoutParams type, with wrap-content sizing each label to its
            // text.
            view.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.WRAP_CONTENT, Gallery.LayoutParams.WRAP_CONTENT));
            holder.label = view;
            view.setTag(holder);
        } else {
            ViewHolder holder = (ViewHolder) convertView.getTag();
            view = holder.label;
        }

        final IdentifiedItem section = sections.get(position);

        // Set on every call because a recycled label still holds the previous item's name.
        view.setText(section.getName());

        return view;
    }

}
