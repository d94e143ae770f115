package com.ralsavia.paperlitsp.presentation.view.model;

import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;

import com.ralsavia.paperlitcore.configuration.AppConfiguration;
import com.ralsavia.paperlitcore.manager.DeviceIdManager;
import com.ralsavia.paperlitsp.R;
import com.ralsavia.paperlitsp.util.Injector;
import com.ralsavia.reader.logging.Logger;
import com.ralsavia.reader.n.drawable.BitmapDrawableLoader;

import java.util.Calendar;

import javax.inject.Inject;

public class CreditsModel extends ViewModel {
    @Inject
    Context context;

    @Inject
    BitmapDrawableLoader readerConfiguration;

    @Inject
    AppConfiguration configuration;

    private MutableLiveData<BitmapDrawable> logo = new MutableLiveData<>();
    public MutableLiveData<String> version = new MutableLiveData<>();
    private MutableLiveData<String> copyright = new MutableLiveData<>();
    private MutableLiveData<String> deviceId = new MutableLiveData<>();
    private MutableLiveData<String> legalLinks = new MutableLiveData<>();

    public CreditsModel() {
        super();
        // Injection must come first, because every load method below reads context,
        // readerConfiguration or configuration.
        Injector.inject(this);
        loadLogo();
        loadVersion();
        loadCopyright();
        loadDeviceId();
        loadLegalLinks();
    }

    private void loadLegalLinks() {
        // Two strings joined by a slash, e.g. "Privacy" and "Terms" give "Privacy/Terms".
        String legalLinksValue = context.getString(R.string.sp_read_privacy_policy) + "/" + context.getString(R.string.sp_terms_of_use);

        legalLinks.setValue(legalLinksValue);

    }

    private void loadDeviceId() {
        DeviceIdManager deviceIdManager = DeviceIdManager.getInstance();
        // The device id is passed as the format argument of the sp_device_id string.
        String deviceIdText = context.getResources().getString(R.string.sp_device_id, deviceIdManager.getDeviceId(context));

        deviceId.setValue(deviceIdText);
    }

    private void loadCopyright() {
        final StringBuilder completeCopyright = new StringBuilder();
        final String pushToken = configuration.getDefaultPushToken();

        if(!TextUtils.isEmpty(pushToken)){
            final int year = Calendar.getInstance().get(Calendar.YEAR);
            completeCopyright.append(String.format(context.getResources().getString(R.string.sp_copyright), year, pushToken));
        }

        copyright.setValue(completeCopyright.toString());
    }

    private void loadVersion() {
        StringBuilder appInfo = new StringBuilder();
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            String appVersion = pInfo.versionName;
            appInfo.append(String.format(context.getResources().getString(R.string.sp_app_version), appVersion));

            // Outside production the environment name is appended, e.g. "staging" adds " -
            // staging"; the comparison ignores case, so "Production" adds nothing.
            if(!context.getString(R.string.environment).equalsIgnoreCase("production")){
                appInfo.append(" - "+context.getString(R.string.environment));
            }
        } catch (PackageManager.NameNotFoundException e) {
            // If the package lookup fails nothing has been appended yet, so version is set to an
            // empty string.
            Logger.warn("Exception setting the app version on credits page: " + e.getMessage());
        }

        version.setValue(appInfo.toString());

    }

    private void loadLogo() {
        // The logo is whatever the loader returns for this key with -1 as its second argument.
        logo.setValue(readerConfiguration.load("newsstand-header-logo", -1));
    }

    public BitmapDrawable getLogo() {
        return logo.getValue();
    }

    public String getCopyright() {
        return copyright.getValue();
    }

    public String getDeviceId() {
        return deviceId.getValue();
    }

    public String getLegalLinks() {
        return legalLinks.getValue();
    }
}
