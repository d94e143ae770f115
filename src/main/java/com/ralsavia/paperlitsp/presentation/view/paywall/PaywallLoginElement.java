/*
 * A paywall row offering login: its content layout is paywall_element_login and its title label
 * comes from LabelResolver. setupLogin fills the title, description and button listener and
 * registers their colours with the live configuration. Every constructor ends in the
 * three-argument one.
 */
package com.ralsavia.paperlitsp.presentation.view.paywall;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.ralsavia.paperlitcore.configuration.ConfigItemsView;
import com.ralsavia.paperlitcore.configuration.LabelResolver;
import com.ralsavia.paperlitsp.R;
import com.ralsavia.paperlitsp.presentation.view.CollapsibleElementView;
import com.ralsavia.paperlitsp.colors.ColorResourceMap;
import com.ralsavia.reader.view.PPTextView;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class PaywallLoginElement extends CollapsibleElementView {

    // Default-arguments constructor: each set bit in mask replaces the matching argument with its default
    public PaywallLoginElement(@NotNull Context context, @Nullable AttributeSet attrs, int defStyle, int mask, DefaultConstructorMarker defaultConstructorMarker) {
        // Bit 1 is never tested, so the context always passes through unchanged.
        this(context, (mask & 2) != 0?(AttributeSet)null:attrs, (mask & 4) != 0?0:defStyle);
    }

    public PaywallLoginElement(@NotNull Context context) {
        // Mask 6 is 2 | 4, so both defaults apply and this becomes (context, null, 0).
        this(context, (AttributeSet)null, 0, 6, (DefaultConstructorMarker)null);
    }

    @Override
    public int getTitleId() {
        // A new LabelResolver is made on each call, and the label id depends on this element's
        // context.
        LabelResolver labelResolver = new LabelResolver();
        return labelResolver.getLoginLabel(this.getContext());
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.paywall_element_login;
    }

    public final void setupLogin(@Nullable String title, @Nullable String description, @Nullable OnClickListener listener, @NotNull ConfigItemsView liveConfigurationListener) {
        // The base setup runs before the child views below are looked up.
        super.setup(liveConfigurationListener);
        ColorResourceMap resourceMap = new ColorResourceMap();
        PPTextView titleViewn = (PPTextView)this.findViewById(R.id.title);
        if(titleViewn != null) {
            titleViewn.setText((CharSequence) title);
        }

        // The colour registration runs whether or not the title view was found; title and
        // description share the accent tint key.
        liveConfigurationListener.setItemText(resourceMap.getColorKey(R.color.accent_tint_color_1), (TextView)titleViewn);
        PPTextView descriptionView = (PPTextView)this.findViewById(R.id.description);
        if(descriptionView != null) {
            descriptionView.setText((CharSequence) description);
        }

        liveConfigurationListener.setItemText(resourceMap.getColorKey(R.color.accent_tint_color_1), (TextView)descriptionView);
        PPTextView loginButtonView = (PPTextView)this.findViewById(R.id.login_button);

        // The button gets the accent background key, and a null listener leaves it with no click
        // handler.
        liveConfigurationListener.setItemView(resourceMap.getColorKey(R.color.accent_background_color_1), (View)loginButtonView);
        if(loginButtonView != null) {
            loginButtonView.setOnClickListener(listener);
        }

    }

    public PaywallLoginElement(@NotNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
