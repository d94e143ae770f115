package com.ralsavia.reader.fragment.dialogs;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

/**
 * Dialog that shows the "title" and "msg" arguments as plain text.
 */
public class MessageDialog extends BaseAlertDialog {

	@Override
	public void show(FragmentManager manager, String tag) {
        // The dialog is added through a transaction committed with commitAllowingStateLoss() instead of the inherited
        // show path.
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        ft.commitAllowingStateLoss();
	}

	@Override
	protected Object getTitle() {
		return (getArguments() != null) ? getArguments().getString("title") : null;
	}

	@Override
	protected Object getBody() {
		return (getArguments() != null) ? getArguments().getString("msg") : null;
	}
}
