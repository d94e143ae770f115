/*
 * Non-cancelable loading dialog with no title whose message is the deleting string; its other
 * overrides return what BaseLoadingDialog already gives.
 */
package com.ralsavia.reader.fragment.dialogs;

import android.os.Bundle;
import android.view.View;

import com.ralsavia.paperlitcore.R;

public class DeletingDialog extends BaseLoadingDialog {

	@Override
	protected View getCustomTitle() {
		return null;
	}
	
	@Override	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCancelable(false);
	}
	
	@Override
	protected String getLoadingMessage() {
		return getActivity().getResources().getString(R.string.sp_deleting);
	}

	@Override
	protected Object getTitle() {
		return getCustomTitle();
	}
}
