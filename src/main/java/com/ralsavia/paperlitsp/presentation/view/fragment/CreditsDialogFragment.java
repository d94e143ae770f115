package com.ralsavia.paperlitsp.presentation.view.fragment;

import android.app.Dialog;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import javax.inject.Inject;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ralsavia.paperlitcore.configuration.AppConfiguration;
import com.ralsavia.paperlitcore.configuration.ConfigItemsView;
import com.ralsavia.paperlitsp.R;
import com.ralsavia.paperlitsp.presentation.view.component.CachedUrlImageView;
import com.ralsavia.paperlitsp.presentation.view.model.CreditsModel;
import com.ralsavia.paperlitsp.ui.binding.ViewBinding;
import com.ralsavia.paperlitsp.util.Injector;
import com.ralsavia.reader.support.CompatUtils;
import com.ralsavia.reader.support.RalsaviaUtilities;
import com.ralsavia.reader.view.PPButton;
import com.ralsavia.reader.view.PPTextView;

public class CreditsDialogFragment extends ModalDialogFragment {

    @Inject
    ConfigItemsView tintManager;

    @Inject
    AppConfiguration configuration;

    @BindView(R.id.close)
    ImageView close;

    @BindView(R.id.fragment_credits_image_logo)
    CachedUrlImageView ivLogo;

    @BindView(R.id.fragment_credits_text_version)
    PPTextView tvVersion;

    @BindView(R.id.fragment_credits_text_copyright)
    PPTextView tvCopyright;

    @BindView(R.id.fragment_credits_device_id)
    PPTextView tvDeviceId;

    @BindView(R.id.fragment_credits_privacy_policy_container)
    View privacyPolicyContainer;

    @BindView(R.id.fragment_credits_privacy_policy_open_button)
    PPButton buttonPrivacyPolicy;

    @BindView(R.id.credits_separator)
    View separator;

    /**
     * Fragment-scoped view model, created in onCreate so every fill step in onCreateView can read
     * it.
     */
    private CreditsModel model;

    public static CreditsDialogFragment getViews() {
        return new CreditsDialogFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Injector.inject(this);
        initModel();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // A transparent window background leaves only the inflated layout's own tinted background
        // visible around the content.
        Drawable transparent = new ColorDrawable(Color.TRANSPARENT);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(transparent);
            // requestFeature has to run before the dialog's content is set, which is why it
            // happens here and not after the view exists.
            window.requestFeature(android.view.Window.FEATURE_NO_TITLE);
        }
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_credits, container, false);
        ButterKnife.bind(this, view);

        bindIconClick(close, R.color.primary_tint_color_1,v -> dismissAllowingStateLoss());
        loadLogo();
        observeVersion();
        showCopyright();
        showDeviceId();
        showPrivacyPolicy();
        // Tints are applied last, after the views have their text and visibility.
        applyTints(view);

        return view;
    }

    private void applyTints(View view) {
        //Set configuration
        tintManager.setItemText(R.string.key_primary_tint_color_1, tvVersion);
        tintManager.setItemText(R.string.key_primary_tint_color_1, tvCopyright);
        tintManager.setItemView(R.string.key_primary_tint_color_1, separator);
        // The button needs a custom binding: its background drawable is recolored with SRC_IN,
        // keeping its shape, and its text takes the same color, with Color.BLACK as the default.
        tintManager.setItemHolder(R.string.key_primary_tint_color_1, new ViewBinding(buttonPrivacyPolicy) {
            @Override
            public void bind(Object param) {
                Drawable selector = buttonPrivacyPolicy.getBackground();
                int color = RalsaviaUtilities.getColorOrDefault(param.toString(), Color.BLACK);
                selector.setColorFilter(color, PorterDuff.Mode.SRC_IN);
                CompatUtils.setBackground(buttonPrivacyPolicy, selector);
                buttonPrivacyPolicy.setTextColor(color);
            }
        });
        // The root view takes the background key, which the transparent window set in
        // onCreateDialog leaves visible.
        tintManager.setItemView(R.string.key_primary_background_color_1, view);
    }

    @Override
    public void onDestroyView() {
        // Unregistering runs before super so getView still returns the root view registered in
        // applyTints.
        tintManager.unregisterView(ivLogo);
        tintManager.unregisterView(getView());
        tintManager.unregisterView(tvVersion);
        tintManager.unregisterView(tvCopyright);
        tintManager.unregisterView(buttonPrivacyPolicy);
        super.onDestroyView();
    }

    @OnClick(R.id.fragment_credits_privacy_policy_open_button)
    public void openPrivacyPolicy() {
        String url = configuration.getSupportUrl();
        // A support URL ending in pdf is appended to the embedded viewer address; anything else is
        // broadcast unchanged.
        String wrapUrl = isPdf(url) ? "http://docs.google.com/gview?embedded=true&url=" + url : url;

        Intent intent = new Intent("PPNativeHomeActivity.openWebContent");
        intent.putExtra("PPNativeHomeActivity.webContentUrl", wrapUrl);
        // Local broadcast reaches only receivers in this app registered for this action; the
        // dialog closes regardless.
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);

        // Close dialog
        dismissAllowingStateLoss();
    }

    private boolean isPdf(String url) {
        // Case-sensitive: "terms.pdf" matches while "terms.PDF" does not; url must not be null.
        return url.endsWith("pdf");
    }

    private void initModel() {
        model = ViewModelProviders.of(this).get(CreditsModel.class);
    }

    private void loadLogo() {
        ivLogo.setImageDrawable(model.getLogo());
    }

    private void observeVersion() {
        // The fragment is the lifecycle owner, so the version text updates only while the fragment
        // is started, and the observer is removed when it is destroyed.
        model.version.observe(this, new Observer<String>() {
            @Override
            public void onChanged(String version) {
                tvVersion.setText(version);
            }
        });
    }

    private void showCopyright() {
        tvCopyright.setText(model.getCopyright());
    }

    private void showDeviceId() {
        // Captured as final so the long-click listener copies the same value that was shown.
        final String deviceId = model.getDeviceId();
        tvDeviceId.setText(deviceId);
        tvDeviceId.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                copyDeviceId(deviceId);
                // Returning true consumes the long press, so no click follows it.
                return true;
            }
        });
    }

    /**
     * Needs an attached fragment and a live view: getContext supplies the clipboard service and
     * getView anchors the Snackbar.
     */
    public void copyDeviceId(String deviceId) {
        Context context = getContext();
        ClipData clip = ClipData.newPlainText("Device ID", deviceId);
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(clip);
        Snackbar.make(getView(), context.getResources().getString(R.string.sp_device_id_copied), Snackbar.LENGTH_LONG).show();
    }

    private void showPrivacyPolicy() {
        // When support is disabled, the container keeps the visibility set in the layout and the
        // button text is left as inflated.
        if (configuration.isSupportEnabled()) {
            privacyPolicyContainer.setVisibility(View.VISIBLE);
            buttonPrivacyPolicy.setText(model.getLegalLinks());
        }
    }
}
