/*
 * Hosts the table-of-contents list over the reader and slides it in and out from the left. When
 * its view is created, it takes the viewer delegate and reader state from the BaseReaderActivity
 * host and builds the adapter on that state. TocItemClickListener moves the viewer when a row is
 * tapped. Visibility is toggled on the reader_toc_layout view, or on the root container when that
 * id is absent. refresh re-reads the adapter data on the view's message queue.
 */
package com.ralsavia.readers.toc;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.ralsavia.paperlitcore.R;
import com.ralsavia.reader.interfaces.IssueContent;
import com.ralsavia.reader.interfaces.ReaderSession;
import com.ralsavia.reader.model.issue.IssueAccessState;
import com.ralsavia.reader.support.ThemeColorHelper;
import com.ralsavia.readers.BaseReaderActivity;

public class TableOfContentsFragment extends Fragment implements TableOfContentsView {
	
    private LinearLayout container;
    private final ThemeColorHelper theme = new ThemeColorHelper();
    private ListView listView;
    private ReaderSession navigator;
    private TableOfContentsAdapter adapter;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
    	
		container = (LinearLayout) inflater.inflate(R.layout.native_table_of_contents, parent, false);
		
		// The host must be a BaseReaderActivity; the cast fails otherwise.
		BaseReaderActivity activity = (BaseReaderActivity) getActivity();
		navigator = activity.getViewerDelegate();
		IssueContent issueContent = activity.getReaderState();
		
		theme.applyBackgroundColor(getResources(), "ui-panels-darkening-layer", R.color.panels_darkening_layer, container);
		
		listView = (ListView) container.findViewById(R.id.reader_toc);
		// The applied background colour is reused as the cache colour hint so the list's scrolling
		// cache matches it.
		int backgroundColor = theme.applyBackgroundColor(getResources(), "ui-panels-background", R.color.panels_background, listView);
		listView.setCacheColorHint(backgroundColor);
		
		adapter = new TableOfContentsAdapter(getActivity(), issueContent);
		listView.setAdapter(adapter);
		
		listView.setOnItemClickListener(new TocItemClickListener(activity, navigator, issueContent, adapter));
		
		return container;
    }
    
	@Override
	public boolean isShowing() {
		View layout = container.findViewById(R.id.reader_toc_layout);
		if (layout == null) {
			layout = container;
		}
		return (layout.getVisibility() == View.VISIBLE);
	}

	@Override
	public void slideOut(FragmentActivity activity) {
		// Hiding happens only when the animation ends; if listView is null no animation starts and
		// the layout stays visible.
		Animation animation = AnimationUtils.loadAnimation(activity, R.anim.slide_out_to_left);
		animation.setDuration(250);
		animation.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {}
			
			@Override
			public void onAnimationRepeat(Animation animation) {}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				View layout = TableOfContentsFragment.this.container.findViewById(R.id.reader_toc_layout);
				if(layout == null) {
					layout = TableOfContentsFragment.this.container;
				}
				layout.setVisibility(View.GONE);
			}
		});
		if (listView != null) {
			listView.startAnimation(animation);
		}
	}
	
	@Override
	public void slideIn(FragmentActivity activity) {
		Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_from_left);
		animation.setDuration(250);
		View layout = container.findViewById(R.id.reader_toc_layout);
		if(layout == null) {
			layout = container;
		}
		// Made visible before the animation starts so the list is drawn while it slides in.
		layout.setVisibility(View.VISIBLE);
		listView.startAnimation(animation);
	}

	@Override
	public void onIssueChanged(boolean readingModeChanged, String id,
			IssueAccessState accessGranted, String articleId,
			String categoryId, String authorId, String tag, String query,
			int currentPage, String dossierId) {
		
	}

	@Override
	public void refresh() {
		final View fragmentView = getView();
		// Skips the update when there is no adapter or view or the fragment is not attached; the
		// change itself is posted to the view's message queue.
		if (adapter != null && fragmentView != null && !isDetached() && isAdded()) {
			fragmentView.post(new Runnable() {
				
				@Override
				public void run() {
					adapter.notifyDataSetChanged();
				}
			});
		}
	}
}
