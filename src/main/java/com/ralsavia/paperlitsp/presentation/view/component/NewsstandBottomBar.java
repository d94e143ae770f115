/*
 * A bar of buttons built from the newsstand commands in the app configuration; tapping a button
 * opens its URI through the URI parser. setup stores the activity and live config holder, applies
 * the bar's spacing, removes old children and adds one button per enabled command. Each button
 * gets live color bindings, which are unregistered together with the bar's own when it detaches.
 * setup must run before any tap, since onClick navigates with the stored activity.
 */
package com.ralsavia.paperlitsp.presentation.view.component;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.ralsavia.paperlitcore.configuration.AppConfiguration;
import com.ralsavia.paperlitcore.configuration.ConfigItemsView;
import com.ralsavia.paperlitcore.configuration.ToolbarCommand;
import com.ralsavia.paperlitsp.R;
import com.ralsavia.paperlitsp.catalog.PublicationRepository;
import com.ralsavia.paperlitsp.ui.binding.ViewBinding;
import com.ralsavia.paperlitsp.util.Injector;
import com.ralsavia.paperlitsp.di.navigation.RalsaviaUriParser;
import com.ralsavia.paperlitsp.presentation.view.ListLayoutProvider;
import com.ralsavia.paperlitsp.presentation.view.activity.PPNativeHomeActivity;
import com.ralsavia.reader.callbacks.ReaderCallbacks;
import com.ralsavia.reader.support.CompatUtils;
import com.ralsavia.reader.support.RalsaviaUtilities;
import com.ralsavia.reader.view.PPButton;

import java.lang.ref.WeakReference;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

public class NewsstandBottomBar extends LinearLayout implements View.OnClickListener {

    AppConfiguration toolbarConfig;
    ReaderCallbacks bottomBarListener;
    PublicationRepository navigator;
    /**
     * May be null; applyToolbar then leaves the spacing untouched.
     */
    ListLayoutProvider homePresenter;
    /**
     * Held weakly so the list does not keep removed buttons in memory. onDetachedFromWindow walks
     * it to unregister their bindings.
     */
    private List<WeakReference<PPButton>> buttonRefs = new ArrayList<>();
    private ConfigItemsView liveConfigListeners;
    private PPNativeHomeActivity homeActivity;

    public NewsstandBottomBar(Context context) {
        super(context);
        injectDependencies();
    }

    public NewsstandBottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        injectDependencies();
    }

    public NewsstandBottomBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        injectDependencies();
    }

    public void injectDependencies() {
        if (!isInEditMode()) {
            Injector.inject(this);
        }
    }

    public void setup(PPNativeHomeActivity activity,
                      AppConfiguration conf,
                      ConfigItemsView configListeners,
                      int selectedTabIndex) {

        homeActivity = activity;
        liveConfigListeners = configListeners;

        applyToolbar(configListeners, selectedTabIndex);
        // Old buttons are removed before new ones are added, so calling setup again does not stack
        // buttons.
        clearButtons();
        addCommandButtons(conf, LayoutInflater.from(activity.getApplicationContext()));
    }

    private void applyToolbar(ConfigItemsView configListeners, int selectedTabIndex) {
        if (homePresenter != null) {
            configListeners.setItemView(homePresenter.getSpacing(selectedTabIndex), this);
        }
    }

    private void clearButtons() {
        removeAllViews();
    }

    private void addCommandButtons(AppConfiguration conf, LayoutInflater inflater) {
        for (ToolbarCommand bean : conf.getNewsstandCommands()) {
            if (bean.isEnabled()) {
                // The bar becomes visible as soon as one command is enabled. With none enabled,
                // its visibility is left as it was.
                setVisibility(VISIBLE);
                PPButton button;
                // The open-SSO and open-subscriptions URIs get dedicated button classes, compared
                // ignoring case. Any other command is inflated from the bottom command layout and
                // its button is found by id.
                if (bean.getUrl().equalsIgnoreCase("ralsavia://opensso")) {
                    button = new SsoButton(getContext());
                    addView(button);
                } else if (bean.getUrl().equalsIgnoreCase("ralsavia://opensubscriptions")) {
                    button = new PurchaseButton(getContext());
                    button.setText(bean.getTitle());
                    addView(button);
                } else {
                    View layout = inflater.inflate(R.layout.bottom_command_view, null, false);
                    button = (PPButton) layout.findViewById(R.id.bottom_command);
                    button.setText(bean.getTitle());
                    addView(layout);
                }
                // Horizontal margins are 8 raw pixels, while vertical ones are dpToPx of 8.
                LayoutParams params = (LayoutParams) button.getLayoutParams();
                params.setMargins(8, RalsaviaUtilities.dpToPx(getContext(), 8), 8, RalsaviaUtilities.dpToPx(getContext(), 8));
                // onClick parses the URL stored in the tag.
                button.setTag(bean.getUrl());
                button.setOnClickListener(this);
                setupButtonLiveListeners(button);
            }
        }
    }

    private void setupButtonLiveListeners(final PPButton button) {
        // Accent tint color
        liveConfigListeners.setItemHolder(R.string.key_accent_tint_color_1, new ViewBinding(button){
            @Override
            public void bind(Object object) {
                int defColor = CompatUtils.getColor(NewsstandBottomBar.this.getContext(), R.color.accent_tint_color_1);
                int colorAccent1 = RalsaviaUtilities.getColorOrDefault(object.toString(), defColor);
                button.setTextColor(colorAccent1);
                ((GradientDrawable) button.getBackground()).setStroke(2, colorAccent1);
            }
        });

        // Accent background color
        liveConfigListeners.setItemHolder(R.string.key_accent_background_color_1, new ViewBinding(button){
            @Override
            public void bind(Object object) {
                int defColor = CompatUtils.getColor(NewsstandBottomBar.this.getContext(), R.color.accent_background_color_1);
                int colorAccent1 = RalsaviaUtilities.getColorOrDefault(object.toString(), defColor);
                ((GradientDrawable) button.getBackground()).setColor(colorAccent1);
            }
        });

        // Recorded only after both bindings are registered, so every listed button has bindings to
        // undo.
        buttonRefs.add(new WeakReference<>(button));
    }

    @Override
    public void onClick(View tappedView) {
        try {
            // A malformed URI is only printed, and no navigation happens.
            RalsaviaUriParser.parse(homeActivity, (String) tappedView.getTag()).navigate().execute();
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Each button still reachable is unregistered, then the bar itself. A cleared weak
        // reference passes null to unregisterChildViews.
        if (liveConfigListeners != null) {
            for (WeakReference<PPButton> button : buttonRefs) {
                liveConfigListeners.unregisterChildViews(button.get());
            }
            liveConfigListeners.unregisterChildViews(this);
        }
    }
}
