/*
 * Stack form of the thumbnails panel: a Gallery of page thumbnails with a text block describing
 * the selected page. setupViews styles the text views and backgrounds, then wires selection to the
 * text block and clicks to page navigation. show attaches a fresh page adapter and selects the
 * current page, without animation.
 */
package com.ralsavia.readers.thumbnail;

import android.content.res.Resources;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Gallery;

import com.ralsavia.reader.interfaces.ReaderSession;
import com.ralsavia.reader.view.PPTextView;
import com.ralsavia.readers.BaseReaderActivity;
import com.ralsavia.readers.R;

/**
 * Displays the current issue's thumbnails as a scrolling stack
 */
public class ListThumbnailsFragment extends ThumbnailsFragment {

	protected Gallery gallery;

	public static ListThumbnailsFragment newInstance(boolean startVisible) {
		ListThumbnailsFragment target = new ListThumbnailsFragment();
		setStartVisible(startVisible, target);
		return target;
	}

	@Override
	protected int getLayoutRes() {
		return R.layout.reader_thumbnails_list;
	}

	@Override
	protected void setupViews(BaseReaderActivity activity) {
		PPTextView textView = (PPTextView) container.findViewById(R.id.stack_kicker);
		styler.applyTextColor(getResources(), "ui-panels-secondary-text",
				R.color.panels_secondary_text, textView);

		PPTextView authorTextView = (PPTextView) container.findViewById(R.id.stack_author);
		styler.applyTextColor(getResources(), "ui-panels-secondary-text",
				R.color.panels_secondary_text, authorTextView);
		// Hidden from the start, though ThumbTextListener still sets its text.
		authorTextView.setVisibility(View.GONE);

		PPTextView titleTextView = (PPTextView) container.findViewById(R.id.stack_title);
		styler.applyTextColor(getResources(), "ui-panels-text", R.color.panels_text, titleTextView);

		PPTextView descriptionTextView = (PPTextView) container.findViewById(R.id.stack_description);
		styler.applyTextColor(getResources(), "ui-panels-text", R.color.panels_text,
				descriptionTextView);

		View thumbnailInfoLayout = container.findViewById(R.id.reader_thumbnail_info_layout);
		styler.applyBackgroundColor(getResources(), "ui-panels-background", R.color.panels_background,
				thumbnailInfoLayout);

		gallery = (Gallery) container.findViewById(R.id.reader_thumbnails_gallery);
		styler.applyBackgroundColor(getResources(), "ui-panels-secondary-opaque-background",
				R.color.panels_secondary_opaque_background, gallery);

		// Selecting a thumbnail refills the four text views from the issue content for that page.
		gallery.setOnItemSelectedListener(new ThumbTextListener(reader, authorTextView, textView, titleTextView,
				descriptionTextView));
		// The listener keeps the navigator held at setup time, which onCreateView sets before
		// setupViews runs; a navigator passed to show later does not reach it.
		gallery.setOnItemClickListener(new SectionClickListener(navigator));
	}

	@Override
	public boolean show(ReaderSession navigator, BaseReaderActivity activity) {
		// Returns false rather than throwing if a resource is missing or a null view or navigator
		// is hit partway through.
		boolean shown = false;
		try {
			this.navigator = navigator;
			this.navigator.cancelHideTimer();
			adapter = activity.createPageAdapter();

			gallery.setAdapter(adapter);
			// Selects the thumbnail whose position equals the reader's current page.
			gallery.setSelection(this.navigator.getCurrentPosition());
			selectCurrent(container, navigator);
			container.setVisibility(View.VISIBLE);
			shown = true;
		} catch (Resources.NotFoundException e) {
			// the panel is not shown
		} catch (NullPointerException e) {
			// the panel is not shown
		}
		return shown;
	}
}
