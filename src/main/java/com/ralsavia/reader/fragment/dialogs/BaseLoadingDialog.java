/*
 * Loading dialog that cannot be cancelled. Its body is an inflated layout whose text comes from
 * getLoadingMessage, and its title comes from getCustomTitle, which is null by default. It keeps
 * the base default of no buttons.
 */
package com.ralsavia.reader.fragment.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.ralsavia.paperlitcore.R;

public abstract class BaseLoadingDialog extends BaseAlertDialog {

	@Override	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCancelable(false);
	}

	@Override
	protected Object getTitle() {
		return getCustomTitle();
	}

	@Override
	protected Object getBody() {
		return getLoadingBody();
	}

	protected View getCustomTitle() {
		return null;
	}

	protected View getLoadingBody() {
		LayoutInflater inflater = getActivity().getLayoutInflater();
		// Inflated without a parent because the view is handed to the builder as the dialog's
		// content.
		View bodyView = inflater.inflate(R.layout.dialog_loading_body, null);
		
		TextView tv = (TextView) bodyView.findViewById(R.id.tv_dialog_loading);
		tv.setText(getLoadingMessage());
		
		return bodyView;
	}

	protected abstract String getLoadingMessage();
}
