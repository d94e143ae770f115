/*
 * Lays archive issues out in a vertical grid. prepare picks the column count from the orientation
 * and derives each issue's width from the screen width, and the getters return the values from the
 * last prepare, null and 0 before it.
 */
package com.ralsavia.reader.fragment.archive;

import android.app.Activity;
import android.content.res.Configuration;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;

import com.ralsavia.paperlitcore.R;

public class GridArchiveLayout implements ArchiveLayout {
	
	private RecyclerView.LayoutManager layoutManager;
	private int issueWidth;
	private Activity activity;
	
	public GridArchiveLayout(Activity activity){
		this.activity = activity;
	}

	@Override
	public void prepare() {
		// define the layout manager depending on orientation
        boolean isLandscape = activity.getResources().getConfiguration().orientation 
        		== Configuration.ORIENTATION_LANDSCAPE;
        // Five columns in landscape, four otherwise.
        int spanCount = isLandscape ? 5 : 4;
        layoutManager = new GridLayoutManager(activity, spanCount, 
                GridLayoutManager.VERTICAL, false);
        // calculate issue width
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int screenWidth = displayMetrics.widthPixels;
        // The dimension is cast to int before doubling, giving padding on both sides.
        int padding = (int) activity.getResources().getDimension(R.dimen.ra_issue_container_padding) * 2;
        // For example, a 1080 px portrait screen with a 8 px padding dimension gives 1080 / 4 - 16
        // = 254.
        issueWidth = screenWidth / spanCount - padding;
	}

	@Override
	public RecyclerView.LayoutManager getLayoutManager() {
		return layoutManager;
	}

	@Override
	public int getIssueWidth() {
		return issueWidth;
	}

}
