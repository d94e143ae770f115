/*
 * Shows a confirmation dialog for one developer action, chosen by the "devTools.Flag" string in
 * the launching intent, and starts that action's activity when the user confirms. The dialog is
 * built through newInstance, which sets the action field and stores the "devTools.Extras" bundle
 * as the fragment arguments. The confirm button forwards those arguments unchanged to the started
 * activity. Views are filled only once GET_ACCOUNTS is granted, either in onCreateView or later
 * from the permission callback. Confirm, cancel, a final denial and an unknown flag all finish the
 * host activity.
 */
package com.ralsavia.devtools;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import testpurchaseremoval.ralsavia.com.debugtools.R;

public class DevToolsDialog extends DialogFragment {

    /**
     * Set once by readFlag. It stays null when the flag matches none of the three strings, and
     * setupViews then finishes the host activity instead of showing the buttons.
     */
    private DevToolsAction action;

    /**
     * setArguments has to run here, before the fragment is attached, so the bundle is still there
     * when the confirm button reads getArguments.
     */
    public static DevToolsDialog newInstance(Intent i) {
        DevToolsDialog fragment = new DevToolsDialog();
        fragment.readFlag(i);
        fragment.applyExtras(i);

        return fragment;
    }

    private void applyExtras(Intent i) {
        Bundle extras = i.getBundleExtra("devTools.Extras");
        if (extras != null) setArguments(extras);
    }

    private void readFlag(Intent i) {
        String flag = i.getStringExtra("devTools.Flag");
        switch (flag) {
            case "clean_app_data":
                action = DevToolsAction.CLEAR_DATA;
                break;
            case "purge_purchases":
                action = DevToolsAction.PURGE_PURCHASES;
                break;

            case "force_template":
                action = DevToolsAction.FORCE_TEMPLATE;
                break;

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dev_tools_dialog, container);

        // Without the permission, the empty layout is returned now and setupViews runs later from
        // onRequestPermissionsResult.
        int getAccountPermState = android.support.v4.app.ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.GET_ACCOUNTS);
        if (getAccountPermState == PackageManager.PERMISSION_GRANTED) {
            setupViews(rootView);
        } else {
            requestPermissions(new String[]{Manifest.permission.GET_ACCOUNTS}, 0);
        }

        return rootView;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // FEATURE_NO_TITLE must be requested before the dialog's content is set, so it is done as
        // soon as super has built the dialog.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        Window window = dialog.getWindow();
        if (window != null) {
            window.requestFeature(Window.FEATURE_NO_TITLE);
        }
        return dialog;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // The request code is not checked because GET_ACCOUNTS with code 0 is the only request
        // made. An empty result array counts as a denial.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // getView() may still be null here; setupViews then looks again and finishes the
            // activity if it finds no view.
            setupViews(getView());
        } else {
            // If a rationale should be shown, the permission is simply requested again. Otherwise,
            // as after "don't ask again", the host activity is closed.
            boolean showRationale = shouldShowRequestPermissionRationale(Manifest.permission.GET_ACCOUNTS);
            if (showRationale) {
                requestPermissions(new String[]{Manifest.permission.GET_ACCOUNTS}, 0);
            } else {
                getActivity().finish();
            }
        }
    }

    private void setupViews(View rootView) {
        if (action == null) {
            getActivity().finish();
            return;
        }

        if (rootView == null) {
            rootView = getView();
            if (rootView == null) {
                getActivity().finish();
                return;
            }
        }

        populateAccounts(rootView);
        bindButtons(rootView);
    }

    private void populateAccounts(View rootView) {
        AccountManager manager = (AccountManager) getActivity().getSystemService(Context.ACCOUNT_SERVICE);
        Account []accounts = manager.getAccounts();
        for (Account account : accounts) {
            // Only accounts whose type equals "com.google", ignoring case, get a label. With none,
            // the list stays empty but the buttons still work.
            if (account.type.equalsIgnoreCase("com.google")) {
                TextView accountLabel = new TextView(getContext());
                accountLabel.setText(account.name);
                LinearLayout vg = (LinearLayout)rootView.findViewById(R.id.ll_accounts_list);
                vg.addView(accountLabel);
            }
        }
    }

    private void bindButtons(View rootView) {
        TextView message = (TextView) rootView.findViewById(R.id.tv_devtools_message);
        message.setText(action.getMessage());

        Button confirmButton = (Button) rootView.findViewById(R.id.btn_devtools_ok);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bundle goes out under the same "devTools.Extras" key it was read from, so
                // ForceTemplateActivity can read its "template" entry.
                Intent i = new Intent(getContext(), action.getActivityClass());

                Bundle extras = getArguments();
                i.putExtra("devTools.Extras", extras);

                // The target starts before the host finishes. dismissAllowingStateLoss avoids the
                // exception a plain dismiss throws once state has been saved.
                startActivity(i);
                getActivity().finish();
                dismissAllowingStateLoss();
            }
        });

        Button cancelButton = (Button) rootView.findViewById(R.id.btn_devtools_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
                getActivity().finish();
            }
        });
    }
}
