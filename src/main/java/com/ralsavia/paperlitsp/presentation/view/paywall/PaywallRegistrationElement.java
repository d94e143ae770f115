/*
 * A paywall row for registration, with a fixed sp_register title and the
 * paywall_element_registration layout. setupRegistration calls the base setup, then takes the
 * title from the configuration's paywall button text and the description from its paywall terms
 * URL. It then sets the button listener and registers each view's colour key. Every constructor
 * reaches the three-argument one, so the colour map exists before any setup call.
 */
package com.ralsavia.paperlitsp.presentation.view.paywall;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.ralsavia.paperlitcore.configuration.AppConfiguration;
import com.ralsavia.paperlitcore.configuration.ConfigItemsView;
import com.ralsavia.paperlitsp.R;
import com.ralsavia.paperlitsp.presentation.view.CollapsibleElementView;
import com.ralsavia.paperlitsp.colors.ColorResourceMap;
import com.ralsavia.reader.view.PPTextView;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class PaywallRegistrationElement extends CollapsibleElementView {
    private final ColorResourceMap colorResourceMap;


    @Override
    public int getTitleId() {
        return R.string.sp_register;
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.paywall_element_registration;
    }

    public final void setupRegistration(@NotNull AppConfiguration configuration, @Nullable OnClickListener listener, @NotNull ConfigItemsView liveConfigurationListener) {
        // setup runs before the three helpers look up their child views.
        super.setup(liveConfigurationListener);
        String title = configuration.getPaywallButtonText();
        // The terms URL becomes the description text unchanged.
        String description = configuration.getPaywallTermsUrl();

        this.setTitle(title, liveConfigurationListener);
        this.setDescription(description, liveConfigurationListener);
        this.setRegisterButton(listener, liveConfigurationListener);
    }

    private final void setTitle(String title, ConfigItemsView liveConfigurationListener) {
        PPTextView titleView = (PPTextView)this.findViewById(R.id.title);
        if(titleView != null) {
            titleView.setText((CharSequence) title);
        }
        // The colour key is registered even when the title view is missing.
        liveConfigurationListener.setItemText(colorResourceMap.getColorKey(R.color.accent_tint_color_1), (TextView)titleView);
    }

    private final void setDescription(String description, ConfigItemsView liveConfigurationListener) {
        PPTextView descriptionView = (PPTextView)this.findViewById(R.id.description);
        if(descriptionView != null) {
            descriptionView.setText((CharSequence) description);
        }
        liveConfigurationListener.setItemText(colorResourceMap.getColorKey(R.color.accent_tint_color_1), (TextView)descriptionView);
    }

    private final void setRegisterButton(OnClickListener listener, ConfigItemsView liveConfigurationListener) {
        PPTextView registerButtonView = (PPTextView)this.findViewById(R.id.register_button);
        if(registerButtonView != null) {
            // A null listener clears the button's click handler.
            registerButtonView.setOnClickListener(listener);
        }
        // Title and description use the accent tint key, while the button uses the accent
        // background key.
        liveConfigurationListener.setItemView(colorResourceMap.getColorKey(R.color.accent_background_color_1), (View)registerButtonView);
    }

    public PaywallRegistrationElement(@NotNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Assigned only after super returns, so code run by the base constructor cannot use
        // colorResourceMap yet.
        this.colorResourceMap = new ColorResourceMap();
    }

    // Default-arguments constructor: each set bit in mask replaces the matching argument with its default
    public PaywallRegistrationElement(Context context, AttributeSet attrs, int defStyle, int mask, DefaultConstructorMarker marker) {
        // Only bits 2 and 4 are tested, for attrs and defStyle; context always passes through.
        this(context, (mask & 2) != 0?(AttributeSet)null:attrs, (mask & 4) != 0?0:defStyle);
    }

    public PaywallRegistrationElement(@NotNull Context context) {
        // Mask 6 sets bits 2 and 4, so this becomes (context, null, 0).
        this(context, (AttributeSet)null, 0, 6, (DefaultConstructorMarker)null);
    }
}
