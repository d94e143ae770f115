/*
 * Shows a URL in a PPWebView inside a modal dialog that can block the back key and can show a
 * close button. The URL and both options come from newInstance arguments on first creation and
 * from onSaveInstanceState after recreation, under the same keys. Between onCreate and dismissal
 * the fragment listens for the local DismissDialogCommand.dismiss broadcast. Dismissal, whether by
 * that broadcast or otherwise, announces WebDialogFragment.onDismiss locally and unregisters the
 * listener.
 */
package com.ralsavia.paperlitsp.presentation.view.fragment;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ralsavia.paperlitcore.ui.web.LinkWebViewClient;
import com.ralsavia.paperlitsp.R;
import com.ralsavia.reader.support.RalsaviaUtilities;
import com.ralsavia.reader.view.PPWebView;

public class WebDialogFragment extends ModalDialogFragment implements DialogInterface.OnKeyListener {

    @BindView(R.id.close)
    ImageView closeButton;
    @BindView(R.id.progressBar)
    ProgressBar progressBar;
    @BindView(R.id.webview)
    PPWebView webView;
    /**
     * Holds the URL after RalsaviaUtilities.replaceParameters; this substituted form is what
     * onSaveInstanceState stores.
     */
    private String url;
    private boolean disableBackButton;
    private boolean showCloseButton;

    public static WebDialogFragment newInstance(String url, boolean disableBackButton,
            boolean withClose) {
        WebDialogFragment fragment = new WebDialogFragment();
        Bundle args = new Bundle();
        args.putString("WebDialogFragment.url", url);
        args.putBoolean("WebDialogFragment.disableBackButton", disableBackButton);
        args.putBoolean("WebDialogFragment.closeButton", withClose);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // readArguments must run here, before onCreateDialog and onCreateView read the flags and
        // URL it sets.
        readArguments(savedInstanceState == null ? getArguments() : savedInstanceState);

        // Registering needs a context, so it happens only once the fragment is attached; the
        // matching unregister is in onDismiss and in the receiver itself.
        LocalBroadcastManager.getInstance(getContext())
                .registerReceiver(dismissReceiver, new IntentFilter("DismissDialogCommand.dismiss"));
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        configureWindow(dialog);
        return dialog;
    }

    private void configureWindow(Dialog dialog) {
        dialog.setOnKeyListener(this);
        // Without these calls, back or a touch outside would cancel the dialog, even though onKey
        // also consumes the back key.
        if (disableBackButton) {
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
        }
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view;
        // The layout is chosen by showCloseButton, which readArguments must already have set.
        if (showCloseButton) {
            view = inflater.inflate(R.layout.fragment_web_dialog_close_button, container, false);
        } else {
            view = inflater.inflate(R.layout.fragment_web_dialog, container, false);
        }
        ButterKnife.bind(this, view);

        getViews();

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // null is passed where WebContentLiveFragment passes a UrlCallback, so no link listener is
        // attached here.
        webView.setWebViewClient(
                new LinkWebViewClient(getActivity(), progressBar, webView, url, null, WebDialogFragment.class.getName()));

        webView.loadUrl(url);
        return view;
    }

    private void readArguments(Bundle arguments) {
        url = RalsaviaUtilities.replaceParameters(arguments.getString("WebDialogFragment.url"));
        disableBackButton = arguments.getBoolean("WebDialogFragment.disableBackButton",  false);
        showCloseButton = arguments.getBoolean("WebDialogFragment.closeButton", false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("WebDialogFragment.url", url);
        outState.putBoolean("WebDialogFragment.disableBackButton", disableBackButton);
        outState.putBoolean("WebDialogFragment.closeButton", showCloseButton);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        Intent intent = new Intent("WebDialogFragment.onDismiss");
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
        // This also runs after dismissReceiver has already removed itself, so the same receiver
        // may be unregistered twice.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(dismissReceiver);
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Returning true consumes the key. Back is swallowed only when disableBackButton is set;
        // every other key, and back otherwise, passes on.
        return keyCode == KeyEvent.KEYCODE_BACK && disableBackButton;
    }

    private void getViews() {
        // closeButton may be null, so the click handler that calls dismiss() is attached only when
        // the view was bound.
        if (closeButton != null) {
            bindIconClick(closeButton, R.color.primary_tint_color_1, view -> {
                dismiss();
            });
        }
    }

    /**
     * Unregisters itself before routing through onDismiss, so the dismiss broadcast is still sent
     * when the dialog is closed by command.
     */
    private BroadcastReceiver dismissReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
            onDismiss(getDialog());
        }
    };
}
