/*
 * Shows a short notice near the top-right corner that dismisses itself. onCreateDialog builds a
 * translucent window positioned from the arguments and prepares a delayed dismiss task. onStart
 * posts that task and onDismiss removes it. The view shows the "msg" argument and, when the file
 * exists on disk, a check image. Tapping the view or outside the dialog also closes it.
 */
package com.ralsavia.reader.fragment.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralsavia.paperlitcore.R;
import com.ralsavia.reader.support.RalsaviaUtilities;
import com.ralsavia.reader.n.drawable.BitmapDrawableLoader;

import java.io.File;

public class RemoteArchiveDialog extends android.support.v4.app.DialogFragment {
	/**
	 * Created in onCreateDialog, so it is bound to that thread's looper, and the dismiss task runs
	 * on that thread.
	 */
	private Handler handler;
	private int dismissDelayMillis;
	private Runnable dismissTask;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar);
		Window window = dialog.getWindow();
		dialog.setCanceledOnTouchOutside(true);
		dialog.setTitle(null);
		Drawable background = getActivity().getResources().getDrawable(R.drawable.remote_archive_notify);
		dialog.getWindow().setBackgroundDrawable(background);

		WindowManager.LayoutParams layoutParams = new LayoutParams();
		// With RIGHT gravity the x offset is measured from the right edge, so x holds the right
		// margin and y holds the top margin.
		layoutParams.gravity = Gravity.TOP | Gravity.RIGHT;
		layoutParams.width = LayoutParams.WRAP_CONTENT;
		layoutParams.height = LayoutParams.WRAP_CONTENT;

		// These defaults apply when there are no arguments or a key is missing; for example, with
		// no "top_position" the window sits 125 pixels below the top.
		int topPos = 125;
		int rightPos = 55;

		Bundle args = getArguments();
		if (args != null) {
			topPos = args.getInt("top_position", topPos);
			rightPos = args.getInt("right_position", rightPos);
		}

		layoutParams.x = rightPos;
		layoutParams.y = topPos;
		window.setAttributes(layoutParams);

		// the dialog dismisses itself after the configured delay
		handler = new Handler();
		dismissTask = new Runnable() {

			@Override
			public void run() {
				dismissAllowingStateLoss();
			}
		};
		// 5000 ms applies when "millisecs_to_dismiss" is absent.
		dismissDelayMillis = getArguments().getInt("millisecs_to_dismiss", 5000);

		return dialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.remote_archive_dialog, container);
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismissAllowingStateLoss();
			}
		});

		String checkImagePath = RalsaviaUtilities.getHomeFolderPath() + "/assets/notify-check.png";
		// The image is optional; without the file, the image view keeps whatever the layout gives
		// it.
		if (new File(checkImagePath).exists()) {
			BitmapDrawableLoader bitmapDrawableLoader = new BitmapDrawableLoader(getResources(), getActivity().getAssets());
			BitmapDrawable checkImageDrawable = bitmapDrawableLoader.loadFromPath(checkImagePath, 32);
			ImageView checkImageView = (ImageView) view.findViewById(R.id.iv_ar_dialog_notify_check);
			checkImageView.setImageDrawable(checkImageDrawable);
		}

		TextView messageTextView = (TextView) view.findViewById(R.id.tv_ar_dialog_notify_message);
		messageTextView.setText(getArguments().getString("msg"));

		return view;
	}

	@Override
	public void onStart() {
		// Posted at each start, so the countdown begins when the dialog is shown rather than when
		// it was built.
		handler.postDelayed(dismissTask, dismissDelayMillis);
		super.onStart();
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// Removing the pending task keeps it from calling dismissAllowingStateLoss after the
		// dialog has already gone.
		if (handler != null && dismissTask != null) {
			handler.removeCallbacks(dismissTask);
		}
		super.onDismiss(dialog);
	}
}
