/*
 * A logo image showing the paywall header drawable, enabled when the configuration reports the UI
 * menu as enabled.
 */
package com.ralsavia.paperlitsp.presentation.view.component;

import android.content.Context;
import android.util.AttributeSet;

import com.ralsavia.paperlitsp.R;

public class PaywallHeaderImageView extends LogoImageView {

    public PaywallHeaderImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PaywallHeaderImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected int getDrawableId() {
        return R.drawable.paywall_header;
    }

    @Override
    protected boolean isLogoEnabled() {
        // configuration is inherited from LogoImageView; this class reads only the menu flag.
        return configuration.isUiMenuEnabled();
    }
}
