/*
 * Shows a list of publications in a RecyclerView, each row with a name, an optional cover image
 * and optional selection marks, and reports taps through a PublicationClickListener.
 * setPublications supplies the data and refreshes the list. onCreateViewHolder inflates the row
 * layout that the ListLayoutProvider picks for the display mode and keeps every holder it creates.
 * onBindViewHolder fills a row and marks it when its id matches currentPublicationId. Each holder
 * registers its views with the shared ConfigItemsView theme as it is built, so releaseViewHolders
 * must be called to unregister them once the list is no longer used.
 */
package com.ralsavia.paperlitsp.presentation.view.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ralsavia.paperlitcore.configuration.ConfigItemsView;
import com.ralsavia.paperlitsp.R;
import com.ralsavia.paperlitsp.model.PublicationList;
import com.ralsavia.paperlitsp.model.PublicationModel;
import com.ralsavia.paperlitsp.presentation.view.ListLayoutProvider;
import com.ralsavia.paperlitsp.presentation.view.component.CachedApiUrlImageView;
import com.ralsavia.paperlitsp.app.services.CachedApiUrlImageLoader;
import com.ralsavia.paperlitsp.ui.binding.ViewBinding;
import com.ralsavia.reader.support.RalsaviaUtilities;
import com.ralsavia.reader.view.PPTextView;

import java.util.ArrayList;
import java.util.List;

public class PublicationListAdapter extends RecyclerView.Adapter<PublicationListAdapter.PublicationViewHolder> {

    private Context context;
    private final LayoutInflater inflater;
    private CachedApiUrlImageLoader imageLoader;

    private PublicationList publications;
    private PublicationClickListener clickListener;

    /**
     * Id of the row shown as selected, compared with each row's id during binding; null marks no
     * row whose id is non-null.
     */
    private String currentPublicationId;
    private ConfigItemsView theme;
    /**
     * Every holder created so far, kept so releaseViewHolders can unregister their theme views; it
     * grows with each onCreateViewHolder call until released.
     */
    private List<PublicationViewHolder> holders = new ArrayList<>();
    private ListLayoutProvider styler;
    /**
     * Display mode handed to the styler both to choose the row layout and to style the selection
     * state.
     */
    private int displayMode;

    public PublicationListAdapter(Context context, ConfigItemsView theme, ListLayoutProvider styler, int libraryDisplayMode) {
        this.context = context;
        this.styler = styler;
        this.displayMode = libraryDisplayMode;
        this.theme = theme;

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader = new CachedApiUrlImageLoader();
    }

    /**
     * Replaces the whole list and redraws every row; getItemCount treats a null list as zero rows.
     */
    public void setPublications(PublicationList publications) {
        this.publications = publications;
        notifyDataSetChanged();
    }

    /**
     * Changes only the stored id; rows already on screen keep their marks until they are bound
     * again, for example after setPublications.
     */
    public void setCurrentPublicationId(String currentPublicationId) {
         this.currentPublicationId = currentPublicationId;
    }

    public void setOnPublicationClickListener(PublicationListAdapter.PublicationClickListener onPublicationClickListener) {
        this.clickListener = onPublicationClickListener;
    }

    @Override
    public PublicationListAdapter.PublicationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The styler maps the display mode to a layout resource id, which is inflated without
        // attaching to the parent, as RecyclerView requires.
        int layout = styler.getHeight(displayMode);

        View itemView = inflater.inflate(layout, parent, false);
        PublicationViewHolder holder = new PublicationViewHolder(itemView);
        // Tracked so releaseViewHolders can later release this holder's theme registrations.
        holders.add(holder);
        return holder;
    }

    @Override
    public void onBindViewHolder(PublicationViewHolder holder, int position) {
        // publications is non-null here, since getItemCount returns zero while it is null and no
        // row is bound.
        final PublicationModel pubModel = publications.get(position);
        final String publicationId = pubModel.getId();
        final String name = pubModel.getName();

        holder.publicationTextView.setText(name);

        // Loading is skipped when the cover view's tag already equals this publication id, so a
        // recycled row showing the same publication is not reloaded; the cover view is optional in
        // the row layout.
        if ((holder.coverImageView != null) && !publicationId.equals(holder.coverImageView.getTag())) {
            imageLoader.load(publicationId, holder.coverImageView);
        }

        if( holder.publicationTextSelected != null ) {

            // For example, with currentPublicationId "p1", the row for "p1" shows the marker and
            // every other row hides it with GONE.
            final int selectedVisibility = TextUtils.equals( publicationId, currentPublicationId ) ? View.VISIBLE : View.GONE;

            holder.publicationTextSelected.setVisibility( selectedVisibility );
        }

        if( holder.publicationView != null ) {
            final boolean isSelected = TextUtils.equals( publicationId, currentPublicationId );

            // The styler gets the selection flag and the theme and restyles the whole row view for
            // this display mode.
            styler.applyViewState(context, displayMode, isSelected, holder.publicationView, theme);
        }

        // A new listener is set on each bind and captures this row's id and name, so a recycled
        // view never reports the row it showed before.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener registered, a tap does nothing, not even change the stored
                // selection.
                if (clickListener != null) {
                    // The selection is stored before the listener runs, so a listener that
                    // refreshes the list sees the tapped row as current.
                    selectPublication(publicationId);
                    clickListener.onPublicationSelected(publicationId, name);
                }
            }
        });
    }

    private void selectPublication(String publicationId) {
        currentPublicationId = publicationId;
    }

    @Override
    public int getItemCount() {
        return publications != null ? publications.size() : 0;
    }

    /**
     * Unregisters each tracked holder's views from the theme, then forgets the holders; holders
     * created after this call are tracked again.
     */
    public void releaseViewHolders() {
        for( PublicationViewHolder holder : holders )
            holder.releaseResources();
        holders.clear();
    }

    public interface PublicationClickListener {
        void onPublicationSelected(String publicationId, String publicationName);
    }

    /**
     * Inner class so it can read the adapter's context and theme while wiring theme colors in its
     * constructor.
     */
    public class PublicationViewHolder extends RecyclerView.ViewHolder {
        @Nullable
        @BindView(R.id.publication_cover_image)
        CachedApiUrlImageView coverImageView;

        @Nullable
        @BindView(R.id.row_publication_name_selected)
        RelativeLayout publicationTextSelected;

        @Nullable
        @BindView(R.id.row_publication_name_selected_icon)
        ImageView rowPublicationSelectedIcon;

        @BindView(R.id.row_publication_name_selected_border)
        View publicationSelectedBorder;

        @BindView(R.id.publication_view)
        View publicationView;

        @BindView(R.id.publication_name_text)
        PPTextView publicationTextView;

        Drawable selectedIconDrawable;

        public PublicationViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);

            // Only layouts with the selected icon get a tint: first the accent color from
            // resources, then a theme binding that re-tints the icon when the accent color key
            // changes, using black when the value yields no color.
            if(rowPublicationSelectedIcon != null) {
                selectedIconDrawable = rowPublicationSelectedIcon.getDrawable();
                selectedIconDrawable.setColorFilter(context.getResources()
                        .getColor(R.color.accent_background_color_1), PorterDuff.Mode.SRC_IN);
                theme.setItemHolder(R.string.key_accent_background_color_1, new ViewBinding(rowPublicationSelectedIcon) {
                    @Override
                    public void bind(Object value) {
                        int iconColor = RalsaviaUtilities.getColorOrDefault(value.toString(), Color.BLACK);
                        selectedIconDrawable.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
                    }
                });
            }

            // The selection border follows the theme's accent color key.
            theme.setItemView(R.string.key_accent_background_color_1, publicationSelectedBorder);

            // When the is_phone resource is false, the name text also takes its background and
            // text color from theme keys; otherwise it keeps the layout's colors.
            if(!context.getResources().getBoolean(R.bool.is_phone)) {
                theme.setItemView(R.string.key_primary_background_color_2, publicationTextView);
                theme.setItemText(R.string.key_primary_tint_color_2, publicationTextView);
            }
        }

        /**
         * Undoes the theme registrations made by the constructor and also unregisters
         * publicationView, the view handed to the styler in onBindViewHolder.
         */
        public void releaseResources() {
            theme.unregisterChildViews(rowPublicationSelectedIcon);
            theme.unregisterChildViews(publicationSelectedBorder);
            theme.unregisterChildViews(publicationTextView);
            theme.unregisterChildViews(publicationView);
        }
    }
}
