/*
 * Shows the app settings dialog, with toggles for push notifications and SD card storage, links
 * that open in an embedded web view, the app version and the device id. onCreateView first binds
 * the views and injects dependencies, then runs the setup steps, so each step can use both the
 * views and the injected managers. The push switch is saved to private shared preferences. The SD
 * card switch starts a background task that changes storage behind a loading dialog; if storage
 * permission is missing, it first requests it and waits for a local broadcast with the result. A
 * back press closes the web view first and the dialog second.
 */
package com.ralsavia.paperlitsp.presentation.view.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import javax.inject.Inject;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ralsavia.paperlitcore.configuration.AppConfiguration;
import com.ralsavia.paperlitcore.configuration.ConfigItemsView;
import com.ralsavia.paperlitcore.manager.DeviceIdManager;
import com.ralsavia.paperlitcore.manager.StorageManager;
import com.ralsavia.paperlitsp.R;
import com.ralsavia.paperlitsp.app.services.NotificationSetup;
import com.ralsavia.paperlitsp.util.Injector;
import com.ralsavia.reader.PPApplication;
import com.ralsavia.reader.fragment.dialogs.LoadingDialog;
import com.ralsavia.reader.n.drawable.BitmapDrawableLoader;
import com.ralsavia.reader.support.RalsaviaUtilities;
import com.ralsavia.reader.view.PPWebView;

public class SettingsFragment extends ModalDialogFragment {
	@BindView(R.id.settings_container) RelativeLayout settingsContainer;
	@BindView(R.id.settings_webview) PPWebView settingsWebView;
	@BindView(R.id.loading_progress) View loader;
	@BindView(R.id.logo) ImageView logo;
	@BindView(R.id.logo_small) ImageView powerByLogo;

	@Inject LocalBroadcastManager broadcastManager;
	@Inject StorageManager storageHelper;
	@Inject BitmapDrawableLoader imageProvider;
	@Inject NotificationSetup pushManager;
	@Inject ConfigItemsView themeManager;
	@Inject AppConfiguration configuration;

	@BindView(R.id.device_id) TextView deviceIdTextView;
	@BindView(R.id.tv_version) TextView versionTextView;

	@BindView(R.id.tv_push) TextView tvPush;
	@BindView(R.id.push_icon) ImageView pushIcon;
	@BindView(R.id.switch_push) Switch pushSwitch;
	@BindView(R.id.switch_sdcard) Switch sdCardSwitch;
	@BindView(R.id.sdcard_icon) ImageView sdCardIcon;
	@BindView(R.id.tv_sdcard) TextView tvSdCard;
	@BindView(R.id.tv_libraries_info) TextView librariesInfo;
	@BindView(R.id.libraries_icon) ImageView librariesIcon;

	@BindView(R.id.ll_privacy) LinearLayout privacyLayout;
	@BindView(R.id.tv_privacy) TextView tvPrivacy;
	@BindView(R.id.privacy_icon) ImageView privacyIcon;
	@BindView(R.id.last_separator) View separator;

	@BindView(R.id.close) ImageView close;

	/**
	 * Created and registered only when the SD card is switched on without permission; the receiver
	 * unregisters itself on the first broadcast it gets.
	 */
	private BroadcastReceiver permissionReceiver;
	/**
	 * Counts SD card tasks that have started but not finished; while it is above zero, onResume
	 * does not reset the switch from storage.
	 */
	private int pendingSdCardTasks;
	private View rootView;

	public static SettingsFragment newInstance() {
		return new SettingsFragment();
	}

	@Override
	protected void onDialogBackPressed() {
		// While a page is open, back slides the settings list back into view instead of dismissing
		// the dialog.
		if (isWebViewVisible()) {
			hideWebView();
		} else {
			dismiss();
		}
	}

	private boolean isWebViewVisible() {
		return settingsWebView.getVisibility() == View.VISIBLE;
	}

	@Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_settings, container, false);
		rootView = root;
		ButterKnife.bind(this, root);
		// Injection runs after binding and before the setup calls, which read the injected
		// managers.
		Injector.inject(this);
		bindIconClick(close, R.color.primary_tint_color_1, (v) -> dismiss());
		setupLogos();
		setupWebView();
		setupSettings();
		setupVersionInfo();
		applyTheme(root);
		return root;
	}

	private void setupLogos() {
		loadLogo(R.dimen.settings_logo_height, logo);
		loadPoweredByLogo(R.dimen.settings_logo_small_height, powerByLogo);
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void setupWebView() {
		// JavaScript and DOM storage are enabled for the pages opened from the libraries and
		// privacy links.
		settingsWebView.getSettings().setJavaScriptEnabled(true);
		settingsWebView.getSettings().setDomStorageEnabled(true);
		settingsWebView.setWebViewClient(new WebViewClient());
	}

	private void setupSettings() {
		setupPushSetting();
		setupSdCardSetting();
		setupLibraries();
		setupPrivacy();
	}

	private void setupPushSetting() {
		applyIconTint(pushIcon, R.color.primary_tint_color_1);
		// The listener is attached before the first setChecked, so restoring a saved value that
		// differs from the switch's current state also calls setNotificationsEnabled and saves the
		// value again.
		pushSwitch.setOnCheckedChangeListener((button, isChecked) -> {
			pushManager.setNotificationsEnabled(isChecked);
			savePref(isChecked, "settings.preferences.push.enabled");
		});
		boolean notificationsEnabled = getBooleanPref("settings.preferences.push.enabled");
		pushSwitch.setChecked(notificationsEnabled);
	}

	private boolean getBooleanPref(String key) {
		// Both preference helpers use the same private file; a missing key reads as true, so push
		// counts as enabled until the user turns it off.
		SharedPreferences sharedPref = getContext().getSharedPreferences("settings.preferences.key", Context.MODE_PRIVATE);
		if (sharedPref != null) {
			return sharedPref.getBoolean(key, true);
		}
		return false;
	}

	private void savePref(boolean value, String key) {
		SharedPreferences sharedPref = getContext().getSharedPreferences("settings.preferences.key", Context.MODE_PRIVATE);
		if (sharedPref != null) {
			SharedPreferences.Editor editor = sharedPref.edit();
			editor.putBoolean(key, value);
			editor.apply();
		}
	}

	private void setupSdCardSetting() {
		applyIconTint(sdCardIcon, R.color.primary_tint_color_1);
		// Here the first state is set before the listener is attached, so opening the screen
		// starts no storage task.
		boolean isSdCardEnabledByUser = storageHelper.canUseSdcard(getContext());
		sdCardSwitch.setChecked(isSdCardEnabledByUser);
		sdCardSwitch.setOnCheckedChangeListener((button, isChecked) -> {
			if (isChecked) {
				if (!hasStoragePermission()) {
					// Each permission request stores a new receiver in permissionReceiver,
					// replacing any earlier reference.
					permissionReceiver = new PermissionResultReceiver();
					broadcastManager.registerReceiver(permissionReceiver, new IntentFilter("ResideMenuActivity.REQUEST_PERMISSION_INTENT"));
					requestStoragePermission();
				} else {
					enableSdCard();
				}
			} else {
				disableSdCard();
			}
		});
	}

	/**
	 * Re-syncs the switch with storage on resume unless an SD card task is pending. The listener is
	 * already attached here, so this can start an enable or disable task.
	 */
	@Override public void onResume() {
		super.onResume();
		if (pendingSdCardTasks == 0) sdCardSwitch.setChecked(storageHelper.canUseSdcard(getContext()));
	}

	private void requestStoragePermission() {
		// The request goes through the current activity; its result comes back here only as the
		// local broadcast handled by PermissionResultReceiver, which checks for this same request
		// code.
		ActivityCompat.requestPermissions(PPApplication.getCurrentActivity(), new String[] {
			Manifest.permission.WRITE_EXTERNAL_STORAGE,
			Manifest.permission.READ_EXTERNAL_STORAGE
		}, 1234);
	}

	private boolean hasStoragePermission() {
		int writePermission = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
		int readPermission = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE);
		// Both read and write permission must be granted; if either is missing, a new request is
		// made.
		return (writePermission == PackageManager.PERMISSION_GRANTED &&
						readPermission == PackageManager.PERMISSION_GRANTED);
	}

	private void setupLibraries() {
		applyIconTint(librariesIcon, R.color.primary_tint_color_1);
		View.OnClickListener onClickListener = (v) -> openUrl("https://static.example/licenses/licenses_android.html");
		librariesIcon.setOnClickListener(onClickListener);
		librariesInfo.setOnClickListener(onClickListener);
	}

	private void setupPrivacy() {
		if (configuration.isSupportEnabled()) {
			privacyLayout.setVisibility(View.VISIBLE);
			View.OnClickListener onClickListener = (v) -> {
				String url = configuration.getSupportUrl();
				// A URL ending in "pdf" is wrapped in the Google Docs viewer address so the web
				// view can display it; any other URL is loaded as it is.
				if (url.endsWith("pdf")) url = "http://docs.google.com/gview?embedded=true&url=" + url;
				openUrl(url);
			};
			privacyLayout.setOnClickListener(onClickListener);
			privacyIcon.setOnClickListener(onClickListener);
			applyIconTint(privacyIcon, R.color.primary_tint_color_1);
		}
	}

	private void openUrl(String url) {
		settingsWebView.loadUrl(url);
		// The settings container slides out to the left and ends invisible, while the web view
		// goes from GONE to visible as it slides in; hideWebView plays the same steps in reverse.
		animateVisibility(settingsContainer, R.anim.settings_slide_out_to_left, View.VISIBLE, View.INVISIBLE);
		animateVisibility(settingsWebView, R.anim.settings_slide_in_to_left, View.GONE, View.VISIBLE);
	}

	private void hideWebView() {
		// Replaces the loaded page with a blank one before the web view slides out.
		settingsWebView.loadUrl("about:blank");
		animateVisibility(settingsContainer, R.anim.settings_slide_in_to_right, View.INVISIBLE, View.VISIBLE);
		animateVisibility(settingsWebView, R.anim.settings_slide_out_to_right, View.VISIBLE, View.GONE);
	}

	private void animateVisibility(View view, int animationRid, int startVisibility, int endVisibility) {
		Animation animation = AnimationUtils.loadAnimation(getContext(), animationRid);
		// The fill flags keep the animation's first and last frames applied outside its run, and
		// the listener switches visibility at start and end, so a view that starts GONE becomes
		// visible while it slides in.
		animation.setFillEnabled(true);
		animation.setFillAfter(true);
		animation.setFillBefore(true);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override public void onAnimationStart(Animation animation) {
				view.setVisibility(startVisibility);
			}

			@Override public void onAnimationEnd(Animation animation) {
				view.setVisibility(endVisibility);
			}

			@Override public void onAnimationRepeat(Animation animation) {}
		});
		view.startAnimation(animation);
	}

	private void setupVersionInfo() {
		versionTextView.setText(getString(R.string.sp_app_version, RalsaviaUtilities.getAppVersionName(getContext())));
		deviceIdTextView.setText(getString(R.string.sp_device_id, DeviceIdManager.getInstance().getDeviceId(getContext())));
	}

	private void loadLogo(int dimen, ImageView target) {
		// The dimension resource is truncated to whole pixels before a logo of that size is
		// requested.
		int logoSize = (int) getResources().getDimension(dimen);
		target.setImageDrawable(imageProvider.load("newsstand-header-logo", logoSize));
	}

	private void loadPoweredByLogo(int dimen, ImageView target) {
		int logoSmallSize = (int) getResources().getDimension(dimen);
		target.setImageDrawable(imageProvider.load("powered_by_logo", logoSmallSize));
	}

	private void applyTheme(View root) {
		// Theming is skipped when no ConfigItemsView was injected; onDestroy checks the same
		// condition before unregistering.
		if (themeManager != null) {
			themeManager.setItemView(R.string.key_primary_background_color_1, root);

			themeManager.setItemText(R.string.key_primary_tint_color_1, tvPush);
			themeManager.setItemImage(R.string.key_primary_tint_color_1, pushIcon);

			themeManager.setItemText(R.string.key_primary_tint_color_1, tvSdCard);
			themeManager.setItemImage(R.string.key_primary_tint_color_1, sdCardIcon);

			themeManager.setItemText(R.string.key_primary_tint_color_1, librariesInfo);
			themeManager.setItemImage(R.string.key_primary_tint_color_1, librariesIcon);

			themeManager.setItemText(R.string.key_primary_tint_color_1, tvPrivacy);
			themeManager.setItemImage(R.string.key_primary_tint_color_1, privacyIcon);

			themeManager.setItemView(R.string.key_primary_tint_color_1, separator);
		}
	}

	@Override public void onDestroy() {
		super.onDestroy();
		if (themeManager != null) {
			// addView unregisters the view itself; removeView only unregisters its direct children.
			themeManager.unregisterView(rootView);

			themeManager.unregisterChildViews(tvPush);
			themeManager.unregisterChildViews(pushIcon);

			themeManager.unregisterChildViews(tvSdCard);
			themeManager.unregisterChildViews(sdCardIcon);

			themeManager.unregisterChildViews(librariesInfo);
			themeManager.unregisterChildViews(librariesIcon);

			themeManager.unregisterChildViews(tvPrivacy);
			themeManager.unregisterChildViews(privacyIcon);

			// Covers the case where a permission request was made but no result broadcast arrived
			// before the fragment was destroyed.
			broadcastManager.unregisterReceiver(permissionReceiver);
		}
	}

	private void enableSdCard() {
		// The storage change runs off the main thread; afterwards the callback sets the switch to
		// the matching state, but only if the fragment still has a view.
		new SdCardChangeTask(
			() -> storageHelper.enableSdcard(),
			() -> sdCardSwitch.setChecked(true)
		).execute();
	}

	private void disableSdCard() {
		new SdCardChangeTask(
			() -> storageHelper.disableSdcard(),
			() -> sdCardSwitch.setChecked(false)
		).execute();
	}

	/**
	 * Wraps one storage change: onPreExecute and onPostExecute run on the main thread and update
	 * pendingSdCardTasks and the loading dialog around the background work.
	 */
	private class SdCardChangeTask extends AsyncTask<Void, Void, Void> {
		private TaskCallback callback;
		private Runnable work;
		private FragmentActivity activity;

		SdCardChangeTask(Runnable work, TaskCallback callback) {
			this.work = work;
			this.callback = callback;
		}

		@Override protected void onPreExecute() {
			super.onPreExecute();
			pendingSdCardTasks++;
			showProgressDialog();
		}

		@Override protected Void doInBackground(Void... params) {
			work.run();
			return null;
		}

		@Override protected void onPostExecute(Void aVoid) {
			super.onPostExecute(aVoid);
			pendingSdCardTasks--;
			dismissProgressDialog();
			// The callback touches bound views, so it is skipped once the view has been destroyed.
			if (getView() != null) callback.run();
		}

		private void showProgressDialog() {
			LoadingDialog loadingDialog = new LoadingDialog();
			// The activity is stored so that dismissProgressDialog can reach the same fragment
			// manager even if getActivity() returns null by then.
			activity = getActivity();
			activity.getSupportFragmentManager()
							.beginTransaction()
							.add(loadingDialog, "wait_deleting_dialog")
							.commitNow();
		}

		private void dismissProgressDialog() {
			DialogFragment dialog = ((DialogFragment) activity
							.getSupportFragmentManager()
							.findFragmentByTag("wait_deleting_dialog"));
			if (dialog != null) {
				// dismissAllowingStateLoss lets the dismissal go through even after the activity
				// has saved its state.
				dialog.dismissAllowingStateLoss();
			}
		}
	}

	interface TaskCallback {
		void run();
	}

	private class PermissionResultReceiver extends BroadcastReceiver {
		@Override public void onReceive(Context context, Intent intent) {
			// The receiver unregisters itself first, so each permission request is handled at most
			// once.
			broadcastManager.unregisterReceiver(permissionReceiver);
			int permissionRequest = intent.getIntExtra("ResideMenuActivity.REQUEST_PERMISSION_INTENT_REQUEST_CODE", -1);
			if (permissionRequest == 1234) {
				int[] result = intent.getIntArrayExtra("ResideMenuActivity.REQUEST_PERMISSION_INTENT_RESULT");
				// Only the first result is checked, which belongs to WRITE_EXTERNAL_STORAGE, the
				// first permission requested; an empty array counts as denied.
				boolean granted = result.length > 0 && result[0] == PackageManager.PERMISSION_GRANTED;
				if (granted) {
					enableSdCard();
				} else {
					disableSdCard();
				}
			}
		}
	}
}
