/*
 * Binds the settings screen into twenty fields of the fragment. These are the container, web view,
 * loader, two logos, the device id and version texts, and a text and icon each for push, SD card,
 * libraries and privacy. It also binds the two switches, the privacy row, a separator and close.
 * Nothing is wired for clicks or switch changes in this binding.
 */
package com.ralsavia.paperlitsp.presentation.view.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralsavia.paperlitsp.R;
import com.ralsavia.reader.view.PPWebView;

/**
 * Binds the views of SettingsFragment that its @BindView and @OnClick annotations name; unbind clears them.
 */
public class SettingsFragment_ViewBinding implements Unbinder {
  private SettingsFragment target;

  /**
   * All twenty lookups are required, so the settings layout must provide every id. The first
   * missing or mistyped view throws, and the fields after it stay unset.
   */
  public SettingsFragment_ViewBinding(SettingsFragment target, View source) {
    this.target = target;

    target.settingsContainer = Utils.findRequiredViewAsType(source, R.id.settings_container, "field 'settingsContainer'", RelativeLayout.class);
    target.settingsWebView = Utils.findRequiredViewAsType(source, R.id.settings_webview, "field 'settingsWebView'", PPWebView.class);
    // loader and separator are stored as plain Views, without a type check.
    target.loader = Utils.findRequiredView(source, R.id.loading_progress, "field 'loader'");
    target.logo = Utils.findRequiredViewAsType(source, R.id.logo, "field 'logo'", ImageView.class);
    // powerByLogo comes from the logo_small id and separator from last_separator. The field and id
    // names differ here, so a rename must change both.
    target.powerByLogo = Utils.findRequiredViewAsType(source, R.id.logo_small, "field 'powerByLogo'", ImageView.class);
    target.deviceIdTextView = Utils.findRequiredViewAsType(source, R.id.device_id, "field 'deviceIdTextView'", TextView.class);
    target.versionTextView = Utils.findRequiredViewAsType(source, R.id.tv_version, "field 'versionTextView'", TextView.class);
    target.tvPush = Utils.findRequiredViewAsType(source, R.id.tv_push, "field 'tvPush'", TextView.class);
    target.pushIcon = Utils.findRequiredViewAsType(source, R.id.push_icon, "field 'pushIcon'", ImageView.class);
    // The switches are typed as android.widget.Switch, so a view of another class under these ids
    // fails the lookup.
    target.pushSwitch = Utils.findRequiredViewAsType(source, R.id.switch_push, "field 'pushSwitch'", Switch.class);
    target.sdCardSwitch = Utils.findRequiredViewAsType(source, R.id.switch_sdcard, "field 'sdCardSwitch'", Switch.class);
    target.sdCardIcon = Utils.findRequiredViewAsType(source, R.id.sdcard_icon, "field 'sdCardIcon'", ImageView.class);
    target.tvSdCard = Utils.findRequiredViewAsType(source, R.id.tv_sdcard, "field 'tvSdCard'", TextView.class);
    target.librariesInfo = Utils.findRequiredViewAsType(source, R.id.tv_libraries_info, "field 'librariesInfo'", TextView.class);
    target.librariesIcon = Utils.findRequiredViewAsType(source, R.id.libraries_icon, "field 'librariesIcon'", ImageView.class);
    target.privacyLayout = Utils.findRequiredViewAsType(source, R.id.ll_privacy, "field 'privacyLayout'", LinearLayout.class);
    target.tvPrivacy = Utils.findRequiredViewAsType(source, R.id.tv_privacy, "field 'tvPrivacy'", TextView.class);
    target.privacyIcon = Utils.findRequiredViewAsType(source, R.id.privacy_icon, "field 'privacyIcon'", ImageView.class);
    target.separator = Utils.findRequiredView(source, R.id.last_separator, "field 'separator'");
    target.close = Utils.findRequiredViewAsType(source, R.id.close, "field 'close'", ImageView.class);
  }

  @Override
  public void unbind() {
    SettingsFragment target = this.target;
    // A second unbind throws, since the first one nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling every field drops the fragment's references to the view tree after unbind.
    target.settingsContainer = null;
    target.settingsWebView = null;
    target.loader = null;
    target.logo = null;
    target.powerByLogo = null;
    target.deviceIdTextView = null;
    target.versionTextView = null;
    target.tvPush = null;
    target.pushIcon = null;
    target.pushSwitch = null;
    target.sdCardSwitch = null;
    target.sdCardIcon = null;
    target.tvSdCard = null;
    target.librariesInfo = null;
    target.librariesIcon = null;
    target.privacyLayout = null;
    target.tvPrivacy = null;
    target.privacyIcon = null;
    target.separator = null;
    target.close = null;
  }
}
