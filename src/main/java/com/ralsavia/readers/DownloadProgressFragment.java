/*
 * Shows a panel with the issue cover, a progress bar and a status label while an issue downloads,
 * together with read and cancel buttons. The factory methods store the ids and an optional
 * starting progress and label in the arguments. onCreateView reads those, applies colors from
 * PPConfiguration and calls bindDownloadInfo, which fills the views and loads the cover
 * asynchronously through PageCache. Progress updates may come from any thread. updateProgress
 * stores the value and then posts the view changes to the UI thread, and reaching exactly 100
 * hides the label and dismisses a visible panel. Button clicks dismiss the panel through
 * ReaderSession once onReaderReady has run; earlier clicks are kept in pendingAction and replayed
 * by onReaderReady.
 */
package com.ralsavia.readers;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.ralsavia.reader.ReaderActivity;
import com.ralsavia.reader.model.PPConfiguration;
import com.ralsavia.reader.interfaces.ReaderSession;
import com.ralsavia.reader.support.BorderedShapeDrawable;
import com.ralsavia.reader.support.UrlResolver;
import com.ralsavia.reader.download.cache.CacheCallback;
import com.ralsavia.reader.download.cache.PageCache;
import com.ralsavia.reader.logging.Logger;
import com.ralsavia.reader.view.PPButtonFilled;
import com.ralsavia.reader.view.PPTextView;

import java.text.DecimalFormat;
import java.text.NumberFormat;

/**
 * Fragment used to show progress when the issue needs to be downloaded from the
 * server.
 * 
 */
public class DownloadProgressFragment extends Fragment {

	/**
	 * These ids route clicks in buttonClickListener and are also the values that pendingAction
	 * stores.
	 */
	private static final int readButtonId = R.id.folio_progress_panel_read_button;
	private static final int cancelButtonId = R.id.folio_progress_panel_cancel_button;
	private static final int cancelDownloadButtonId = R.id.reader_cancel_download_button;

	private FrameLayout panelView;
	private ProgressBar totalProgressBar;
	private ReaderSession readerCallbacks;
	private int progress;
	private String label;
	private int baseColor;
	private int glowColor;
	private int textColor;
	private PPTextView labelView;

	/**
	 * readerReady stays false until onReaderReady runs. pendingAction is -1 while no click is
	 * waiting, and otherwise holds readButtonId or cancelButtonId.
	 */
	private boolean readerReady = false;
	private int pendingAction = -1;
    UrlResolver imageUrlBuilder;

    private void showWaitingDialog() {
        Activity activity = getActivity();
        // Returns without doing anything when the fragment has no activity or the activity is
        // finishing, since a dialog cannot be shown then.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        Handler handler = new Handler(activity.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                final FragmentManager fragmentManager = getFragmentManager();
                // The tag lookup keeps repeated read clicks from stacking dialogs; hidePanel finds
                // and dismisses the dialog by the same tag.
                Fragment dialog = fragmentManager.findFragmentByTag("reader.waiting.dialog");
                if (dialog == null) {
                    LoadingDialogFragment dialogFragment =
                            LoadingDialogFragment.newInstance();
                    dialogFragment.show(fragmentManager, "reader.waiting.dialog");
                }
            }
        });
	}

	/**
	 * Shared by all three buttons. Clicks are ignored until onCreateView has set readerCallbacks.
	 */
	View.OnClickListener buttonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
            if (readerCallbacks == null) {
                return;
            }
            if(v == null) {
                return;
            }
			int id = v.getId();
			if (id == readButtonId) {
                handleReadClick();
            } else if (id == cancelButtonId || id == cancelDownloadButtonId) {
                handleCancelClick();
			}
		}

        private void handleReadClick() {
            // The waiting dialog is shown whether or not the reader is ready yet.
            showWaitingDialog();
            if (readerReady) {
                readerCallbacks.dismissDownloadPanel();
            } else {
                pendingAction = readButtonId;
            }
        }

        private void handleCancelClick() {
            if (readerReady) {
                readerCallbacks.dismissDownloadPanel();
            } else {
                // Stores cancelButtonId even when the cancel-download button was pressed, so
                // onReaderReady only ever sees readButtonId or cancelButtonId.
                pendingAction = cancelButtonId;
            }

        }
	};

	/**
	 * Creates a new instance of the fragment with no initial progress (0).
	 */
	public static DownloadProgressFragment newInstance(String publicationId, String issueId) {
		// No progress or label is stored, so onCreateView falls back to progress 0 and a null
		// label.
		DownloadProgressFragment fragment = new DownloadProgressFragment();
		Bundle args = new Bundle();
		args.putString("publicationId", publicationId);
		args.putString("issueId", issueId);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Creates a new instance of the fragment.
	 */
	public static DownloadProgressFragment newInstanceWithProgress(String publicationId,
			String issueId, int currentProgress, String currentLabel) {

		DownloadProgressFragment fragment = new DownloadProgressFragment();
		Bundle args = new Bundle();
		args.putString("publicationId", publicationId);
		args.putString("issueId", issueId);
		args.putInt("currentProgress", currentProgress);
		args.putString("currentLabel", currentLabel);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        ReaderInjectors.injectViewer(this);
    }

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
		panelView = (FrameLayout) inflater.inflate(R.layout.folio_download_progress_panel, container, false);

		// Requires the hosting activity to be a ReaderActivity; any other host fails this cast.
		readerCallbacks = ((ReaderActivity) getActivity()).getViewerDelegate();
		progress = getArguments().getInt("currentProgress", 0);
		label = getArguments().getString("currentLabel");

		// Prevent the panel from letting the folio view fall through the panel.
		panelView.findViewById(R.id.folio_progress_panel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		// Set the total progress bar
		totalProgressBar = (ProgressBar) panelView.findViewById(R.id.folio_progress_panel_total_progress_bar);

		PPConfiguration configuration = PPConfiguration.getInstance();
		baseColor = configuration.getColor("css-basic-color", Color.WHITE);
		// The glow color falls back to the base color when the configuration has no glow entry.
		glowColor = configuration.getColor("css-glow", baseColor);
		textColor = configuration.getColor("css-box-text", Color.BLACK);

		// Set the progress text
		labelView = (PPTextView) panelView.findViewById(R.id.folio_progress_panel_text);
		labelView.setTextColor(baseColor);

		//set default background for text views!
		float outerR[] = new float[] { 5, 5, 5, 5, 5, 5, 5, 5 };
		int shadowColor = Color.parseColor("#B2000000");
		BorderedShapeDrawable background = new BorderedShapeDrawable(new RoundRectShape(outerR, null, null), shadowColor, shadowColor, 0);
		// Two separate instances, so the label and the cancel button each own a drawable, since a
		// drawable's bounds and state belong to the view it is drawn in.
		BorderedShapeDrawable backgroundTemp = new BorderedShapeDrawable(new RoundRectShape(outerR, null, null), shadowColor, shadowColor, 0);

		panelView.findViewById(R.id.reader_download_label).setBackgroundDrawable(backgroundTemp);

		PPTextView cancelButton = (PPTextView) panelView.findViewById(cancelDownloadButtonId);
		cancelButton.setBackgroundDrawable(background);
		cancelButton.setOnClickListener(buttonClickListener);

		// Bind to the given issue
		bindDownloadInfo(getArguments().getString("publicationId"), getArguments().getString("issueId"));

		return panelView;
	}

	/**
	 * Binds the fragment to the desired publication/issue.
	 * 
	 * @param publicationId
	 *            the publication id
	 * @param issueId
	 *            the issue id
	 */
	public void bindDownloadInfo(String publicationId, String issueId) {
		panelView.setVisibility(View.VISIBLE);

		// Setup progress
		totalProgressBar.setMax(100);
		// At progress 0 the bar keeps whatever indeterminate state the layout gives it; any other
		// value switches it to a determinate bar.
		if (progress != 0) {
			totalProgressBar.setIndeterminate(false);
			totalProgressBar.setProgress(progress);
		}
		if (label != null) {
			labelView.setText(label);
		}

		// Null ids become empty strings, which the isEmpty check below rejects, so no cover is
		// requested.
		if (publicationId == null) {
			publicationId = "";
		}
		if (issueId == null) {
			issueId = "";
		}

		bindButtons();

		final ImageView coverView = (ImageView) panelView.findViewById(R.id.folio_progress_panel_issue_cover);
		// Clears any earlier cover before the asynchronous load, so a rebind never shows the
		// previous issue's image.
		coverView.setImageBitmap(null);

		String coverUrl = imageUrlBuilder.buildUrl(null, -1, publicationId, issueId, 400);

		// The cover is fetched only when both ids and the built URL are non-empty; on failure the
		// image stays cleared.
		if (!TextUtils.isEmpty(publicationId) && !TextUtils.isEmpty(issueId) && !TextUtils.isEmpty(coverUrl)) {
			final String coverUrlFinal = coverUrl;
			CacheCallback cb = new CacheCallback() {

				@Override
				public void onBitmap(String url, Bitmap bitmap) {
					coverView.setImageBitmap(bitmap);
				}

				@Override
				public void onBitmapError(String url, Exception cause) {
					Log.w("ReaderApp", "PPFolioreadeActivity.initDownloadPanel - exception loading cover: ", cause);
					coverView.setImageBitmap(null);
				}
			};
			
			PageCache.getInstance().getCachedBitmapAsync(coverUrlFinal, cb);
		}
	}

	/** Binds the read and cancel buttons. */
	private void bindButtons() {
		PPButtonFilled readButton = (PPButtonFilled) panelView.findViewById(readButtonId);
		readButton.setOnClickListener(buttonClickListener);
		readButton.setColors(baseColor, glowColor, textColor);

		PPButtonFilled cancelButton = (PPButtonFilled) panelView.findViewById(cancelButtonId);
		cancelButton.setOnClickListener(buttonClickListener);
		// The cancel button uses fixed grays and does not take the configured colors.
		cancelButton.setColors(Color.LTGRAY, Color.GRAY, Color.WHITE);
	}

	/**
	 * Shows the detailed progress with absolute and relative values.
	 * 
	 * @param progress
	 *            the current relative progress
	 * @param total
	 *            the total absolute progress
	 */
	public void showProgressDetails(int progress, float total) {
		// Example: progress 40 with total 12.5 formats downloaded as 40 / 100 × 12.5 = 5 and total
		// as "12.5". The pattern prints at most two decimals and drops trailing zeros.
		NumberFormat df = new DecimalFormat("###.##");
		String totalDownloaded = df.format(total);
		String downloaded = df.format(progress / 100.0f * total);
		String percentage = String.valueOf(progress);

		// Stored in the label field, so getLabel returns the latest detailed text; setProgress
		// does not update this field.
		label = getResources().getString(R.string.sp_issue_downloading, downloaded, totalDownloaded, percentage);

		updateProgress(progress, label);
	}

	/**
	 * Shows the given progress with the generic loading label.
	 * 
	 * @param progress
	 *            the current relative progress
	 */
	public void setProgress(int progress) {
		updateProgress(progress, getResources().getString(R.string.sp_loading));
	}

	private void updateProgress(final int newProgress, final String newLabel) {
		// The progress field changes right away on the caller's thread, while the views change
		// later on the UI thread. getActivity must be non-null, so this works only while the
		// fragment is attached.
		progress = newProgress;
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				setProgressBar(newProgress);
				setLabelText(newLabel);
				// Only a value of exactly 100 triggers completion handling; a jump from 99 to 101
				// would not.
				if (newProgress == 100) {
					dismissLabelIfLoaded();
				}
			}
		});
	}

	private void setProgressBar(int newProgress) {
		if (totalProgressBar != null) {
			totalProgressBar.setIndeterminate(false);
			totalProgressBar.setProgress(newProgress);
		}
	}

	/**
	 * Writes the same text to both the panel label and the reader_download_label view, whichever
	 * of them exist.
	 */
	private void setLabelText(String newLabel) {
		if (labelView != null) {
			labelView.setText(newLabel);
		}
		if (panelView != null) {
			PPTextView labelView = (PPTextView) panelView.findViewById(R.id.reader_download_label);
			if (labelView != null) {
				labelView.setText(newLabel);
			}
		}
	}

	private void dismissLabelIfLoaded() {
		final View view = getView();
		if (view != null) {
			Logger.debug("Loading completed, dismissing download label");

			View label = view.findViewById(R.id.reader_download_label_container);
			// Hides the label container; the panel is dismissed only if it is still visible, and
			// readerReady is not checked here.
			label.setVisibility(View.GONE);

			if (isPanelVisible()) {
				Logger.debug("Initializing reader");
				// This is the only path that dismisses the panel without a button click.
				readerCallbacks.dismissDownloadPanel();
			}
		}
	}

	/**
	 * Shows the panel and the download label container.
	 */
	public void showPanel() {
		final View view = getView();
		View panel = null;
		View laebelContainer = null;

		if (view != null) {
			panel = view.findViewById(R.id.folio_progress_panel);
			laebelContainer = view.findViewById(R.id.reader_download_label_container);
		}

		if (panel != null) {
			panel.setVisibility(View.VISIBLE);
		}

		if (laebelContainer != null) {
			laebelContainer.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * @return <code>true</code> if the download panel is visible, <code>false</code> otherwise
	 */
	public boolean isPanelVisible() {
		final View view = getView();
		View panel = null;

		if (view != null) {
			panel = view.findViewById(R.id.folio_progress_panel);
		}

		return panel != null && panel.getVisibility() == View.VISIBLE;
	}

	public String getLabel() {
		return label;
	}

	public int getProgress() {
		return progress;
	}

	public void onReaderReady() {
		// Replays a click made before the reader was ready. Either stored action dismisses the
		// panel, and pendingAction is not cleared afterwards.
		readerReady = true;
		if (pendingAction != -1) {
			if (pendingAction == readButtonId) {
				readerCallbacks.dismissDownloadPanel();
			} else if (pendingAction == cancelButtonId || pendingAction == cancelDownloadButtonId) {
				readerCallbacks.dismissDownloadPanel();
			}
		}
	}

	public void resetProgress() {
		// Touches the views directly rather than through updateProgress, so it must be called on
		// the main thread, and the progress field keeps its old value.
		setProgressBar(0);
		setLabelText(getResources().getString(R.string.sp_loading));
	}

	public void hidePanel() {
		final View view = getView();
		if (view != null) {
			view.findViewById(R.id.folio_progress_panel).setVisibility(View.GONE);

			// Also dismisses the waiting dialog that a read click may have opened.
			Fragment dialog = getFragmentManager().findFragmentByTag("reader.waiting.dialog");
			if (dialog != null) {
				((LoadingDialogFragment) dialog).dismiss();
			}
		}
	}
}
