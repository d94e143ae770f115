/*
 * A logo image showing the powered-by drawable, enabled when the configuration reports tablet UI
 * mode.
 */
package com.ralsavia.paperlitsp.presentation.view.component;

import android.content.Context;
import android.util.AttributeSet;

import com.ralsavia.paperlitsp.R;

public class PoweredByImageView extends LogoImageView {

    public PoweredByImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PoweredByImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected int getDrawableId() {
        return R.drawable.powered_by_logo;
    }

    @Override
    protected boolean isLogoEnabled() {
        // Reads the tablet-mode flag, where PaywallHeaderImageView reads the menu flag.
        return configuration.isUiTabletMode();
    }
}
