/*
 * Base for the thumbnail panels. It inflates the subclass layout, takes the navigator and issue
 * content from the reader activity, and lets the subclass set up its views. It then optionally
 * shows the panel and fills the section strip. Subclasses provide the layout, view setup and show,
 * while the section strip and selectCurrent here map 1-based section ids to 0-based page
 * positions.
 */
package com.ralsavia.readers.thumbnail;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;

import com.ralsavia.reader.model.IdentifiedItem;
import com.ralsavia.reader.interfaces.IssueContent;
import com.ralsavia.reader.interfaces.ReaderSession;
import com.ralsavia.reader.support.ThemeColorHelper;
import com.ralsavia.readers.BaseReaderActivity;
import com.ralsavia.readers.R;
import com.ralsavia.readers.section.SectionLabelAdapter;

import java.util.List;

/**
 * Displays thumbnails representing each page in the current issue. Concrete implementations can provide different views for displaying the data.
 */
public abstract class ThumbnailsFragment extends Fragment {

	protected ReaderSession navigator;
	protected IssueContent reader;
	protected ViewGroup container;
	protected BaseAdapter adapter;

	protected boolean startVisible;

	protected final ThemeColorHelper styler = new ThemeColorHelper();

	protected abstract int getLayoutRes();

	protected abstract void setupViews(BaseReaderActivity activity);

	public abstract boolean show(ReaderSession navigator, BaseReaderActivity activity);

	/**
	 * Stores the flag in the arguments. onCreateView reads them without a null check, so instances
	 * must be created through this method.
	 */
	protected static void setStartVisible(boolean visible, ThumbnailsFragment target) {
		Bundle args = new Bundle();
		args.putBoolean("startVisible", visible);
		target.setArguments(args);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.container = (ViewGroup) inflater.inflate(getLayoutRes(), container, false);

		startVisible = getArguments().getBoolean("startVisible");

		BaseReaderActivity activity = (BaseReaderActivity) getActivity();
		// Set before setupViews so subclasses can hand the navigator and content to their
		// listeners.
		navigator = activity.getViewerDelegate();
		reader = activity.getReaderState();

		setupViews(activity);

		if (startVisible) {
			show(navigator, activity);
		}

		setupGallery(this.container);

		return this.container;
	}

	protected void setupGallery(ViewGroup container) {
		final Gallery gallery = (Gallery) container.findViewById(R.id.section_gallery);
		styler.applyBackgroundColor(getResources(), "ui-panels-secondary-background",
				R.color.panels_secondary_background, gallery);

		final List<IdentifiedItem> issues = reader.getIssues();
		// A null or empty section list hides the strip entirely.
		if (issues != null && !(issues.isEmpty())) {
			SectionLabelAdapter sectionLabelAdapter = new SectionLabelAdapter(issues, getActivity(), styler);

			gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					IdentifiedItem section = issues.get(position);
					BaseReaderActivity activity = (BaseReaderActivity) getActivity();
					// Section ids are 1-based page numbers, so id 5 jumps to position 4.
					activity.getViewerDelegate().onPositionChanged((section.getId() - 1), true);
				}
			});

			gallery.setAdapter(sectionLabelAdapter);
		} else {
			gallery.setVisibility(View.GONE);
		}
	}

	public boolean isShowing() {
		return container != null && container.getVisibility() == View.VISIBLE;
	}

	/**
	 * Hides at once with no animation; GridThumbnailsFragment overrides this with a slide.
	 */
	public void hide() {
		if (container != null) {
			container.setVisibility(View.GONE);
		}
	}

	protected void selectCurrent(ViewGroup root, ReaderSession navigator) {
		final Gallery gallery = (Gallery) root.findViewById(R.id.section_gallery);
		List<IdentifiedItem> sections = reader.getIssues();
		// As in setupGallery, a null or empty section list leaves the strip as it is.
		if (sections != null && !sections.isEmpty()) {
			// Keeps the last section, in list order, whose id - 1 is at or before the current
			// page; if none qualifies, the first is kept. With ids 1, 5, 9 and page 6, values 0
			// and 4 qualify and 8 does not, giving index 1.
			int currentPage = navigator.getCurrentPosition();
			IdentifiedItem current = sections.get(0);
			for (IdentifiedItem section : sections) {
				IdentifiedItem next = (section.getId() - 1) <= currentPage ? section : current;
				current = next;
			}

			int index = sections.indexOf(current);
			gallery.setSelection(index);
		}
	}

	public void refresh() {
		// The adapter stays null until a subclass's show assigns it.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	public boolean isShown() {
		return container != null && container.getVisibility() == View.VISIBLE;
	}

}
