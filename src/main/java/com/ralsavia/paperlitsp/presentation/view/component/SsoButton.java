/*
 * Sets its text to the sp_login string once at construction; a later setText from a caller
 * replaces it.
 */
package com.ralsavia.paperlitsp.presentation.view.component;

import android.content.Context;

import com.ralsavia.paperlitsp.R;
import com.ralsavia.reader.view.PPButton;

/**
 * The newsstand bar's button for the SSO command: unlike the other command buttons it shows its
 * own label rather than the command title.
 */
public class SsoButton extends PPButton {

    public SsoButton(Context context) {
        super(context);
        setText(R.string.sp_login);
    }
}
