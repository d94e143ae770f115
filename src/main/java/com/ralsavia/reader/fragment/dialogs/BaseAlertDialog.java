/*
 * Base for alert dialogs whose title, body, button set and labels come from overridable methods.
 * onCreateDialog builds an AlertDialog from getTitle and getBody. It adds the buttons chosen by
 * getButtonMode only when the fragment has arguments. Each button calls the optional
 * ButtonCallback and then dismisses. The instance is retained across configuration changes, so a
 * listener set with setListener stays in place.
 */
package com.ralsavia.reader.fragment.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import com.ralsavia.paperlitcore.R;

public abstract class BaseAlertDialog extends android.support.v4.app.DialogFragment {

	public interface ButtonCallback {
		public void onPositive();
		public void onNegative();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRetainInstance(true);
	}
	
	public void setListener(ButtonCallback callback) {
		listener = callback;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getActivity());

		// Both values go through applyField. A String sets the title or message, a View sets a
		// custom title or content view, any other type is ignored, and null clears the custom
		// title.
		applyField(alertBuilder, getTitle(), "title");
		applyField(alertBuilder, getBody(), "body");

		Bundle args = getArguments();
		// With no arguments no buttons are added, whatever getButtonMode returns.
		if (args != null) {
			int buttonMode = getButtonMode();
			switch (buttonMode) {
			case 1:
				addPositiveButton(alertBuilder);
				break;
			case 2:
				addNegativeButton(alertBuilder);
				break;
			case 3:
				addPositiveButton(alertBuilder);
				addNegativeButton(alertBuilder);
				break;
			}
		}

		return alertBuilder.create();
	}
	
	private void applyField(AlertDialog.Builder alertBuilder, Object field, String fieldName) {
		boolean isTitle = fieldName.compareTo("title") == 0;

		if(field != null) {
			if(field instanceof String) {
				if(isTitle) {
					alertBuilder.setTitle((String) field);
				} else {
					alertBuilder.setMessage((String) field);
				}
			} else if(field instanceof View) {
				if(isTitle) {
					alertBuilder.setCustomTitle((View) field);
				} else {
					alertBuilder.setView((View) field);
				}
			}
		} else {
			// This branch runs for a null body as well as for a null title.
			alertBuilder.setCustomTitle(null);
		}
	}
	
	private void addPositiveButton(AlertDialog.Builder alertBuilder) {
		String label = getPositiveLabel();
		// A null label falls back to the shared OK string; the negative button does the same with
		// the Cancel string.
		if (label == null) {
			label = getResources().getString(R.string.sp_ok);
		}
		
		alertBuilder.setPositiveButton(label, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog,int which) {
				if (listener != null) {
					listener.onPositive();
				}
				// dismissAllowingStateLoss lets a click dismiss the dialog even after state has
				// been saved, without throwing.
				dismissAllowingStateLoss();
			}
		});
	}
	
	private void addNegativeButton(AlertDialog.Builder alertBuilder) {
		String label = getNegativeLabel();
		if (label == null) {
			label = getResources().getString(R.string.sp_cancel);
		}
		
		alertBuilder.setNegativeButton(label, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog,int which) {
				if (listener != null) {
					listener.onNegative();
				}
				dismissAllowingStateLoss();
			}
		});
	}
	
	// 1 = positive button, 2 = negative button, 3 = both
	protected int getButtonMode() {
		// 0 matches no case in onCreateDialog, so by default the dialog has no buttons.
		return 0;
	}
	
	protected String getPositiveLabel() {
		return null;
	}
	
	protected String getNegativeLabel() {
		return null;
	}
	
	protected abstract Object getTitle();
	protected abstract Object getBody();

	private ButtonCallback listener;
}
