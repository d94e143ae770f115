/*
 * Abstract image view that loads its logo drawable once, during construction, and hides itself
 * when there is none. Subclasses decide whether the logo is enabled and which drawable resource to
 * use. In the layout editor the drawable is loaded whatever that flag says. With no drawable the
 * view is GONE, so it takes up no layout space.
 */
package com.ralsavia.paperlitsp.presentation.view.component;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;

import com.ralsavia.paperlitcore.configuration.AppConfiguration;
import com.ralsavia.paperlitsp.util.Injector;

/**
 * Component in charge of displaying app and edition logos.
 */
public abstract class LogoImageView extends android.support.v7.widget.AppCompatImageView {

	public AppConfiguration configuration;

    public LogoImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

	public LogoImageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
        init();
	}

    /* PRIVATE METHODS */

    @SuppressWarnings("deprecation")
    void init() {
        // Runs before the logo lookup, which calls the subclass hooks.
        Injector.inject(this);
        setAdjustViewBounds(true);
        Drawable logo = getLogoAsset();
        setImageDrawable(logo);
        // The drawable is null only when shouldShowLogo is false.
        if (logo != null) {
            setVisibility(VISIBLE);
        } else {
            setVisibility(GONE);
        }
    }

    private boolean shouldShowLogo() {
        // Edit mode comes first, so editor previews show the logo without asking the subclass.
        return isInEditMode() || isLogoEnabled();
    }

    @SuppressWarnings("deprecation")
    private Drawable getLogoAsset() {
        Drawable logoImage = null;
        if (shouldShowLogo()) {
            int drawableId = getDrawableId();
            // The overload that takes a Theme exists only from API 21; passing null applies no
            // theme. Older versions use the one-argument form.
            if (Build.VERSION.SDK_INT >= 21) { // API version 21 is 'Lollipop'. Android L
                logoImage = getResources().getDrawable(drawableId, null);
            } else {
                logoImage = getResources().getDrawable(drawableId);
            }
        }
        return logoImage;
    }

    /* ABSTRACT METHODS */

    protected abstract boolean isLogoEnabled();

    protected abstract int getDrawableId();

}
