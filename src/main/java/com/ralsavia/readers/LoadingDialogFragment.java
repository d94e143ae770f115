/*
 * Frameless light dialog that shows the localized loading text. It closes itself as soon as it is
 * attached to a BaseReaderActivity whose viewer has no download running.
 */
package com.ralsavia.readers;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class LoadingDialogFragment extends DialogFragment {

    public static LoadingDialogFragment newInstance() {
        return new LoadingDialogFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // STYLE_NO_FRAME removes the dialog frame so only the inflated body shows, drawn with the
        // Holo light dialog theme.
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Holo_Light_Dialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(com.ralsavia.paperlitcore.R.layout.dialog_loading_body, container, false);

        TextView tv = (TextView)v.findViewById(com.ralsavia.paperlitcore.R.id.tv_dialog_loading);
        tv.setText(getResources().getString(com.ralsavia.paperlitcore.R.string.sp_loading));

        return v;
    }

    /**
     * The dialog stays open while the reader's download is in progress or when the host is not a
     * BaseReaderActivity. dismissAllowingStateLoss does not throw if the host's state has already
     * been saved.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        FragmentActivity ba = getActivity();
        if (ba instanceof BaseReaderActivity) {
            BaseReaderActivity pa = (BaseReaderActivity) ba;
            if (pa.getViewerDelegate().isDownloadInProgress()) {
                return;
            }
            dismissAllowingStateLoss();
        }
    }
}
