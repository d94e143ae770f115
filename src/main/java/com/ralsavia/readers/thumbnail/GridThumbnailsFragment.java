/*
 * Grid form of the thumbnails panel: every page of the issue is a cell, and tapping one moves the
 * reader there. setupViews sizes the grid from the page count and screen orientation. show
 * attaches a fresh page adapter, scrolls to the current page and slides the panel up over 250 ms,
 * and hide slides it back down.
 */
package com.ralsavia.readers.thumbnail;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.ralsavia.reader.ReaderHost;
import com.ralsavia.reader.model.PPConfiguration;
import com.ralsavia.reader.interfaces.ReaderSession;
import com.ralsavia.readers.BaseReaderActivity;
import com.ralsavia.readers.R;

/**
 * Displays all pages of an issue as a grid of thumbnails
 */
public class GridThumbnailsFragment extends ThumbnailsFragment {

	private GridView grid;

	public static ThumbnailsFragment newInstance(boolean startVisible) {
		ThumbnailsFragment target = new GridThumbnailsFragment();
		setStartVisible(startVisible, target);
		return target;
	}

	@Override
	protected int getLayoutRes() {
		return R.layout.reader_thumbnails_grid;
	}

	@Override
	protected void setupViews(BaseReaderActivity activity) {
		// The resource color is only the fallback passed to the configured color lookup.
		int defaultColor = this.getResources().getColor(R.color.panels_background);
		int backgroundColor = PPConfiguration.getInstance().getColor("ui-panels-background", defaultColor);
		container.setBackgroundColor(backgroundColor);

		grid = (GridView) container.findViewById(R.id.reader_thumbnails_grid);

		ReaderHost app = (ReaderHost) activity.getApplicationContext();
		int pageCount = app.getPageCount();
		// Landscape width scales with the page count: 40 pages give 40 / 4 = 10, times 6 = 60
		// pixels. Integer division makes the width 0 for any issue under 4 pages. Portrait fills
		// the parent.
		int portraitFactor = pageCount / 4;
		int orientation = app.getResources().getConfiguration().orientation;
		int width = (orientation == Configuration.ORIENTATION_LANDSCAPE) ? portraitFactor * 6 : RelativeLayout.LayoutParams.MATCH_PARENT;
		grid.setLayoutParams(new RelativeLayout.LayoutParams(width, RelativeLayout.LayoutParams.MATCH_PARENT));
		// Spacing also follows the page count: 100 pages give (int) 2.22 = 2, doubled to 4 pixels,
		// and any count under 45 gives 0.
		int verticalSpacing = (int) (pageCount / 45f);
		grid.setVerticalSpacing(verticalSpacing * 2);

		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// Position maps directly to the page index.
				navigator.onPositionChanged(position, true);
			}
		});
	}

	@Override
	public boolean isShowing() {
		return container != null && container.getVisibility() == View.VISIBLE;
	}

	@Override
	public boolean show(ReaderSession navigator, BaseReaderActivity activity) {
		// Returns false rather than throwing when a resource is missing or a null view or
		// navigator is hit. Setup stops wherever that happens, possibly before the panel becomes
		// visible.
		boolean shown = false;
		try {
			this.navigator = navigator;
			this.navigator.cancelHideTimer();
			adapter = activity.createPageAdapter();

			grid.setAdapter(adapter);
			// Scrolls to the cell for the reader's current page before the panel appears.
			grid.setSelection(this.navigator.getCurrentPosition());
			selectCurrent(container, navigator);

			Animation slide = AnimationUtils.loadAnimation(activity, R.anim.slide_in_from_bottom_and_fade_in);
			slide.setInterpolator(new DecelerateInterpolator());
			slide.setDuration(250L);
			container.setVisibility(View.VISIBLE);
			container.startAnimation(slide);

			shown = true;
		} catch (Resources.NotFoundException e) {
			// the panel is not shown
		} catch (NullPointerException e) {
			// the panel is not shown
		}
		return shown;
	}

	@Override
	public void hide() {
		if (container != null && container.getVisibility() != View.GONE) {
			Animation slide = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_to_bottom);
			slide.setDuration(250L);
			slide.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					container.setVisibility(View.GONE);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}
			});
			container.startAnimation(slide);
		}
	}

}
