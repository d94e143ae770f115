/*
 * Panel chosen for ralsavia hosts listed in TYPES. It inflates a layout that contains a child
 * ArchiveFragment and gives that child an ArchiveAdapterFactory. Activation changes are announced
 * through local broadcasts before the base class sends START or STOP to the lifecycle state. On
 * resume, an active panel asks the child to load its issues.
 */
package com.ralsavia.reader.fragment.panel.nativepanel.archive;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralsavia.paperlitcore.R;
import com.ralsavia.reader.fragment.archive.ArchiveFragment;
import com.ralsavia.reader.fragment.panel.PanelFragment;
import com.ralsavia.reader.model.ContentItem;

import java.util.ArrayList;
import java.util.List;

public class ArchivePanelFragment extends PanelFragment {
	
	/**
	 * The set of hosts that PanelManager maps to this panel.
	 */
	public static final List<String> TYPES = new ArrayList<String>(){
		{
			add("newsstand-archive");
		}
	};

	public static ArchivePanelFragment newInstance(ContentItem args, int index, boolean clearCache)
	{
		ArchivePanelFragment result = new ArchivePanelFragment();
		applyArguments(args, index, clearCache, result);
		return result;
	}

	@Override
	public void callback(String message) {}
	@Override
	public void onFinish() {}
	@Override
	public void finishStop() {}
	@Override
	public void onScrolled(int position, float positionOffset, float positionOffsetPixels) {}

	@Override
	public void onPanelShown() {}

	@Override
	public void onPanelHidden() {}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.panel_archive, container, false);
		view.setBackgroundColor(Color.BLACK);
		return view;
	}

	@Override
	public void setVisibleState(boolean active) {
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Issues are reloaded only while the panel is active, as recorded by setActive.
		if (shouldAutoStart()) {
			ArchiveFragment archive = (ArchiveFragment) getChildFragmentManager().findFragmentById(R.id.native_panel_archive);
			if (archive != null) {
				archive.loadIssues();
			}
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Requires the inflated layout to contain an ArchiveFragment with this id; unlike
		// onResume, there is no null check here.
		ArchiveFragment archive = (ArchiveFragment)getChildFragmentManager().findFragmentById(R.id.native_panel_archive);
		archive.setViewFactory(new ArchiveAdapterFactory(getActivity()));
		// Repeats the current active flag so the activate broadcast and the lifecycle event go out
		// once the view exists.
		setActive(shouldAutoStart());
	}
	
	@Override
	public void setActive(boolean active) {
		// Broadcasts the activation flag for the archive fragment. On activation it also
		// broadcasts an internal page change stamped with the current time. The base class then
		// records the flag and sends the state event.
		LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(getActivity());
		Intent bcastIntent = new Intent("ArchiveFragment.activateAction");
		bcastIntent.putExtra("ArchiveFragment.activate", active);
		broadcastManager.sendBroadcast(bcastIntent);
		if (active) {
			Intent ii = new Intent("com.ralsavia.reader.util.home.internalPageChange");
			ii.putExtra("bc_calling_time", System.currentTimeMillis());
			LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(ii);
		}
		super.setActive(active);
	}

}
