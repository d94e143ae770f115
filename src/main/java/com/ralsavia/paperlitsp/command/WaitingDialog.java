/*
 * Loading dialog whose message is the wait_msg string resource. It falls back to an empty message
 * when the fragment has no activity.
 */
package com.ralsavia.paperlitsp.command;

import android.support.v4.app.FragmentActivity;

import com.ralsavia.paperlitsp.R;
import com.ralsavia.reader.fragment.dialogs.BaseLoadingDialog;

public final class WaitingDialog extends BaseLoadingDialog {

    @Override
    protected String getLoadingMessage() {
        String message;
        // getString needs a host activity, so a detached dialog returns "" instead.
        if (this.getActivity() != null) {
            FragmentActivity hostActivity = this.getActivity();

            message = hostActivity.getString(R.string.wait_msg);
        } else {
            message = "";
        }

        return message;
    }
}
