/*
 * Shows a small audio control dialog for one URL passed in through the arguments, with a
 * play/pause button, elapsed and total time labels and a seek bar. newInstance stores the URL and
 * onCreate reads it back. onCreateView binds the controls, then onActivityCreated builds an
 * AudioPlayer with this fragment and wires the button and seek bar to it. onDetach releases that
 * player. The public show and set methods only change the bound views, taking seconds or percent
 * values.
 */
package com.ralsavia.reader.fragment.dialogs;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.PorterDuff.Mode;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ralsavia.paperlitcore.R;
import com.ralsavia.reader.media.AudioPlayer;

public class AudioDialog extends android.support.v4.app.DialogFragment {
	
	/**
	 * The URL goes through the arguments bundle so it is restored with the fragment when the
	 * fragment is recreated.
	 */
	public static AudioDialog newInstance(String url) {
		AudioDialog d = new AudioDialog();
		Bundle args = new Bundle();
		args.putString(ARG_URL, url);
		d.setArguments(args);
		return d;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		configureWindow(dialog);
		return dialog;
	}

	/**
	 * requestFeature must run before the dialog gets its content, which is why this is called from
	 * onCreateDialog. The transparent background lets the custom layout's own shape show.
	 */
	private void configureWindow(Dialog dialog) {
		Window w = dialog.getWindow();
		if (w != null) {
			w.requestFeature(Window.FEATURE_NO_TITLE);
			ColorDrawable colorDrawable = new ColorDrawable(Color.TRANSPARENT);
			w.setBackgroundDrawable(colorDrawable);
		}
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		audioUrl = getArguments().getString(ARG_URL);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.custom_audio_controls, container, false);
		playButton = (ImageView) v.findViewById(R.id.play_control);
		elapsedLabel = (TextView) v.findViewById(R.id.time_progress);
		totalLabel = (TextView) v.findViewById(R.id.time_total);
		seekBar = (SeekBar) v.findViewById(R.id.seeker_progress);
		// SRC_IN keeps each drawable's shape but replaces its color with white, for both the bar
		// and the thumb.
		seekBar.getProgressDrawable().setColorFilter(Color.WHITE, Mode.SRC_IN);
		seekBar.getThumb().setColorFilter(Color.WHITE, Mode.SRC_IN);
		return v;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// This needs audioUrl from onCreate and the views from onCreateView, so it cannot move
		// earlier in the lifecycle.
		player = new AudioPlayer(this, getActivity(), audioUrl);
		
		playButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				player.togglePlayback();
			}
		});
		
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			// Holds the last value the user dragged to and starts at 0. Releasing the thumb
			// without a user change sends nothing, and a drag that ends on 0 is not forwarded
			// either.
			private int progress = 0;

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				if (progress != 0) {
					player.seekToPercent(progress);
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Ignoring programmatic changes keeps updates made through setProgress from being
				// taken as a seek.
				if (fromUser) {
					this.progress = progress;
				}
			}
		});
	}
	
	@Override
	public void onDetach() {
		//cleanup:
		player.release();
		// The player released here is the one built in onActivityCreated, and it is released
		// before the base detach runs.
		super.onDetach();
	}
	
	
	public void showPlaying(int duration) {
		playButton.setImageDrawable(getResources().getDrawable(R.drawable.pauseicon));
		// formatElapsedTime renders seconds as minutes and seconds, adding hours from 3600 up; for
		// example, 125 shows as two minutes and five seconds.
		totalLabel.setText(DateUtils.formatElapsedTime(null, duration));
	}
	
	public void showPaused() {
		playButton.setImageDrawable(getResources().getDrawable(R.drawable.playicon));
	}
	
	public void setProgress(int percent) {
		seekBar.setProgress(percent);
	}
	
	public void setElapsedText(int seconds) {
		elapsedLabel.setText(DateUtils.formatElapsedTime(null, seconds));
	}
	
	public void setBufferProgress(int percent) {
		// The secondary progress draws the buffered share behind the played share on the same bar.
		seekBar.setSecondaryProgress(percent);
	}
	
	private static final String ARG_URL = "AudioDialog.url";

	private String audioUrl;

	private ImageView playButton;
	private TextView elapsedLabel;
	private TextView totalLabel;
	private SeekBar seekBar;

	private AudioPlayer player;
}
