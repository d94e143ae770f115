/*
 * Builds and shows an AlertDialog from the stored title, message, button labels and cancelable
 * flag. Button clicks and cancel are forwarded to overridable hooks that do nothing by default.
 * show first calls canShow and creates nothing when it fails, returning false. Otherwise every
 * call makes a new builder and dialog and stores the dialog in a field that the hooks receive.
 * Title and message may each be a String or a View.
 */
package com.ralsavia.reader.support;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.view.View;

import com.ralsavia.reader.PPApplication;

public class DialogHelper
{
	private AlertDialog.Builder dialogBuilder;

	private Context context;
	private Object title;
	private Object message;
	private String positiveLabel;
	private String negativeLabel;
	private String neutralLabel;
	private boolean cancelable;

	private AlertDialog dialog;

	private DialogInterface.OnClickListener positiveListener;
	private DialogInterface.OnClickListener negativeListener;
	private DialogInterface.OnClickListener neutralListener;
	private DialogInterface.OnCancelListener cancelListener;

	//----------------------------------------------------------------------------------------------
	// Constructors/Builders
	//----------------------------------------------------------------------------------------------

	public DialogHelper(Context context, Object title, Object message, boolean cancelable, String positiveLabel, String negativeLabel, String neutralLabel)
	{
		this.context = context;
		this.title = title;
		this.message = message;
		this.cancelable = cancelable;
		this.positiveLabel = positiveLabel;
		this.negativeLabel = negativeLabel;
		this.neutralLabel = neutralLabel;

		this.positiveListener = new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// Passes the dialog field set by the latest show rather than the callback's own
				// argument; the other listeners do the same.
				onPositive(DialogHelper.this.dialog);
			}
		};

		this.negativeListener = new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				onNegative(DialogHelper.this.dialog);
			}
		};

		this.neutralListener = new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				onNeutral(DialogHelper.this.dialog);
			}
		};

		this.cancelListener = new DialogInterface.OnCancelListener()
		{
			@Override
			public void onCancel(DialogInterface dialog)
			{
				DialogHelper.this.onCancel(DialogHelper.this.dialog);
			}
		};
	}

	//----------------------------------------------------------------------------------------------
	// Public Methods
	//----------------------------------------------------------------------------------------------

	public final boolean show()
	{
		final boolean result = canShow();
		if (result)
		{
			dialogBuilder = new AlertDialog.Builder(context);
			
			// Valorizzo il titolo della dialog, se non e' ne' una stringa ne' una view lascio senza titolo
			if (this.title != null && !(this.title instanceof View) ) {
				if (this.title instanceof String) {
					dialogBuilder.setTitle((String) this.title);
				}
			}
			else
			{
				// Reached for a View or for null; null is passed through as the custom title. A
				// non-String, non-View object sets no title at all.
				dialogBuilder.setCustomTitle((View) this.title);
			}
			
			// Valorizzo il message della dialog, se non e' ne' una stringa ne' una view lascio senza message
			if (this.message != null && !(this.message instanceof View) ) {
				if (this.message instanceof String) {
					dialogBuilder.setMessage((String) this.message);
				}
			}
			else
			{
				// As with the title, a View or null becomes the content view, and other non-String
				// objects are ignored.
				dialogBuilder.setView((View) this.message);
			}

			dialogBuilder.setCancelable(this.cancelable);
			// The labels are handed over as given; AlertDialog shows no button for a null label.
			dialogBuilder.setPositiveButton(this.positiveLabel, this.positiveListener);
			dialogBuilder.setNegativeButton(this.negativeLabel, this.negativeListener);
			dialogBuilder.setNeutralButton(this.neutralLabel, this.neutralListener);
			dialogBuilder.setOnCancelListener(this.cancelListener);
			dialog = dialogBuilder.create();
			dialog.show();
		}
		return result;
	}

	/**
	 * Checks if the current context is a valid one, i.e. not null and one that allows showing the dialog.
	 *
	 * @return true if the dialog can be shown
	 */
	private boolean canShow()
	{
		// Ensuring that if the current context is an activity, that it is not finishing
		boolean ok = true;
		// Fails when the context is null or when the application reports no current activity, even
		// when the context is not an activity.
		if (context == null || PPApplication.getCurrentActivity() == null)
		{
			ok = false;
		}

		if (context instanceof Activity)
		{
			Activity activity = (Activity) context;
			// isDestroyed only exists from API 17, so older devices check isFinishing alone.
			if (Build.VERSION.SDK_INT > 16)
			{
				ok &= !activity.isFinishing() && !activity.isDestroyed();
			}
			else
			{
				ok &= !activity.isFinishing();
			}
		}

		return ok;
	}

	/**
	 * These hooks are empty; subclasses override the ones they need, and each receives the dialog
	 * created by the most recent show.
	 */
	public void onPositive(final AlertDialog dialog)
	{
	}

	public void onNegative(final AlertDialog dialog)
	{
	}

	public void onNeutral(final AlertDialog dialog)
	{
	}

	public void onCancel(final AlertDialog dialog)
	{
	}
}
