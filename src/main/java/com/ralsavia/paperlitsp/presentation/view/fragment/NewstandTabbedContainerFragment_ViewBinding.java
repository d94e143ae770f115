/*
 * Connects the fragment's fields to views in the inflated layout and wires the publication
 * button's click to openPublicationSelectionView; unbind undoes both. Only viewPager is looked up
 * as required. The other views may be missing from a template's layout and are then left null,
 * which is why the fragment checks them before use.
 */
package com.ralsavia.paperlitsp.presentation.view.fragment;

import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralsavia.paperlitsp.R;
import com.ralsavia.paperlitsp.presentation.view.component.SlidingTabLayout;
import com.ralsavia.paperlitsp.presentation.view.component.SwipeLockViewPager;
import com.ralsavia.reader.view.PPButton;

public class NewstandTabbedContainerFragment_ViewBinding implements Unbinder {
    /**
     * Cleared by unbind, so a second unbind call throws instead of running twice.
     */
    private NewstandTabbedContainerFragment target;

    private View publicationSelectionButtonView;

    public NewstandTabbedContainerFragment_ViewBinding(final NewstandTabbedContainerFragment target, View source) {
        this.target = target;

        target.slidingTabLayout = Utils.findOptionalViewAsType(source, R.id.fragment_tabbed_container_tab_layout, "field 'slidingTabLayout'", SlidingTabLayout.class);
        target.viewPager = Utils.findRequiredViewAsType(source, R.id.fragment_tabbed_container_pager, "field 'viewPager'", SwipeLockViewPager.class);
        // Looked up without the required check; the click listener below is attached only when the
        // layout contains the button.
        View view = source.findViewById(R.id.fragment_tabbed_container_publication_selection_button);
        target.publicationSelectionButton = Utils.castView(view, R.id.fragment_tabbed_container_publication_selection_button, "field 'publicationSelectionButton'", PPButton.class);
        if (view != null) {
            publicationSelectionButtonView = view;
            // The debouncing listener drops rapid repeat clicks, so a fast double tap opens the
            // selection view once.
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View clickedView) {
                    target.openPublicationSelectionView();
                }
            });
        }
        target.publicationSelectionButtonContainer = Utils.findOptionalViewAsType(source, R.id.fragment_tabbed_container_publication_selection_button_container, "field 'publicationSelectionButtonContainer'", FrameLayout.class);
        target.slidingTabBottomDivider = source.findViewById(R.id.fragment_tabbed_container_tab_bottom_divider);
        target.labelContainer = source.findViewById(R.id.fragment_tabbed_container_label_container);
        target.nativeHomeActivityTabbed = Utils.findOptionalViewAsType(source, R.id.native_home_activity_tabbed, "field 'nativeHomeActivityTabbed'", FrameLayout.class);
        target.publicationsFragment = Utils.findOptionalViewAsType(source, R.id.fragment_publications, "field 'publicationsFragment'", FrameLayout.class);
    }

    /**
     * Nulls every bound field and detaches the click listener so the destroyed view hierarchy is
     * no longer referenced; the fragment calls this at the end of onDestroyView, after its own
     * cleanup.
     */
    @Override
    public void unbind() {
        NewstandTabbedContainerFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.slidingTabLayout = null;
        target.viewPager = null;
        target.publicationSelectionButton = null;
        target.publicationSelectionButtonContainer = null;
        target.slidingTabBottomDivider = null;
        target.labelContainer = null;
        target.nativeHomeActivityTabbed = null;
        target.publicationsFragment = null;

        if (publicationSelectionButtonView != null) {
            publicationSelectionButtonView.setOnClickListener(null);
            publicationSelectionButtonView = null;
        }
    }
}
