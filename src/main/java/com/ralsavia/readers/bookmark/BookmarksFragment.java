/*
 * Hosts the bookmark panel: a list of saved pages plus a button that bookmarks the reader's
 * current page. onCreateView builds the panel, creates the adapter and wires the button, and show
 * and refreshAddButton need it to have run first. The add button is hidden when the current page
 * is already bookmarked. This is decided by building a bookmark for that page and asking the
 * adapter whether the list contains it. The panel slides in from the right and back out over 250
 * ms.
 */
package com.ralsavia.readers.bookmark;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.ralsavia.reader.BaseReader;
import com.ralsavia.reader.model.favorites.FavoriteItem;
import com.ralsavia.reader.interfaces.IssueContent;
import com.ralsavia.reader.support.ThemeColorHelper;
import com.ralsavia.reader.logging.DebugChecks;
import com.ralsavia.readers.R;
import com.ralsavia.readers.ReaderInjectors;

/**
 * Shows a stack of all bookmarked pages for this issue.
 */
public class BookmarksFragment extends Fragment {

	private LinearLayout root;

	private BookmarksAdapter adapter;
	private LinearLayout addButtonLayout;
	private final ThemeColorHelper styler = new ThemeColorHelper();

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		root = (LinearLayout) inflater.inflate(R.layout.reader_bookmarks_list, container, false);
		// Consuming every touch keeps taps on the panel's background from reaching the reader
		// views underneath.
		root.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

		styler.applyBackgroundColor(getResources(), "ui-panels-darkening-layer", R.color.panels_darkening_layer, root);

		ReaderInjectors.injectBookmarksFragment(this);

		setupList(root);
		setupAddButton();
		return root;
	}

	private void setupList(ViewGroup container) {
		final ListView bookmarksList = (ListView) this.root.findViewById(R.id.reader_bookmarks);

		adapter = new BookmarksAdapter(this);

		bookmarksList.setAdapter(adapter);
		// The ListView shows this view in place of the list while the adapter reports no
		// bookmarks.
		bookmarksList.setEmptyView(container.findViewById(R.id.reader_bookmarks_empty));
	}

	private void setupAddButton() {
		addButtonLayout = (LinearLayout) this.root.findViewById(R.id.add_to_bookmarks_button_layout);
		ImageView addButton = (ImageView) this.root.findViewById(R.id.add_to_bookmarks_button_image);
		addButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Builds the bookmark from the page the reader shows now. Once it is added, that
				// page counts as bookmarked, so the button hides and the options menu is rebuilt.
				int currentPage = ((BaseReader) getActivity()).getCurrentPosition();
				FavoriteItem bookmark = buildBookmark(currentPage);
				adapter.addBookmark(bookmark);
				adapter.notifyDataSetChanged();
				addButtonLayout.setVisibility(View.GONE);
				getActivity().invalidateOptionsMenu();
			}
		});
	}

	public void refreshAddButton() {
		DebugChecks.assertNotNull(root);
		DebugChecks.assertNotNull(addButtonLayout);
		int currentPage = ((BaseReader) getActivity()).getCurrentPosition();
		// A freshly built item, so the check depends on how FavoriteItem compares with the stored
		// one, not on identity.
		FavoriteItem itemToCheck = buildBookmark(currentPage);
		boolean isImageBookmarked = adapter.isBookmarked(itemToCheck);

		int visibility = isImageBookmarked ? View.GONE : View.VISIBLE;
		addButtonLayout.setVisibility(visibility);
	}

	private FavoriteItem buildBookmark(int currentPage) {
		IssueContent content = ((BaseReader) getActivity()).getReaderState();
		Uri pageImageUri = content.getPageImageUri(currentPage);
		String pageImageUrl = "";

		if (pageImageUri != null) {
			pageImageUrl = pageImageUri.getSchemeSpecificPart();
		} else {
			Log.i("Ralsavia", "PPFolioreaderActivity.updateSearchButton - " + "image for bookmark button not found");
		}

		String publicationTitle = content.getCurrentTitle();
		String issueName = content.getIssueName();
		String pageTitle = content.getPageTitle(currentPage);
		String pageLabel = content.getPageLabel(currentPage);
		String pageName = content.getPageName(currentPage);
		String coverUrl = content.getCoverName();
		boolean isActive = ((BaseReader) getActivity())
				.isActive();

		return new FavoriteItem(publicationTitle, issueName, currentPage, pageTitle, pageLabel,
				pageImageUrl, pageName, coverUrl, isActive);
	}

	public void show() {
		DebugChecks.assertNotNull(root);
		// Updated before sliding in, because the current page may have changed while the panel was
		// hidden.
		refreshAddButton();
		Animation slide = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_from_right);
		slide.setDuration(250L);
		root.setVisibility(View.VISIBLE);
		root.startAnimation(slide);
	}

	public void hide() {
		// falls back to the root when the layout has no inner content view
		View content = root.findViewById(R.id.reader_bookmarks_layout);
		if (content == null) {
			content = root;
		}

		// The check uses the inner content view, but the animation and GONE apply to the root, so
		// a panel that is already hidden is left alone. GONE is set when the slide ends, so the
		// panel stays drawn while it slides.
		if (content.getVisibility() != View.GONE) {
			// Local copy captured by the animation listener.
			final View root = this.root;
			Animation slide = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_to_right);
			slide.setDuration(250L);
			slide.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {}

				@Override
				public void onAnimationEnd(Animation animation) {
					root.setVisibility(View.GONE);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {}
			});
			this.root.startAnimation(slide);
		}
	}

	public boolean isShown() {
		// falls back to the root when the layout has no inner content view
		View content = root.findViewById(R.id.reader_bookmarks_layout);
		if (content == null) {
			content = root;
		}
		// Only VISIBLE counts; INVISIBLE and GONE both report the panel as hidden.
		return content.getVisibility() == View.VISIBLE;
	}
}
