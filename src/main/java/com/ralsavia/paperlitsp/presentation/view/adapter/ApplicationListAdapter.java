/*
 * RecyclerView adapter that lists the BundleInfo entries of a BundleCatalog. It hands view-type
 * choice, holder creation and binding to a LoadMoreAdapter built in the constructor. That delegate
 * is given this adapter for both of its last two constructor arguments, and this adapter
 * implements ItemFactory (holder creation and binding) and ItemCallbacks (item access and loading
 * placeholders). A loading placeholder is a null entry appended to the bundle list. Taps and long
 * taps on a row go to an ApplicationClickListener.
 */
package com.ralsavia.paperlitsp.presentation.view.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ralsavia.paperlitcore.domain.BundleCatalog;
import com.ralsavia.paperlitcore.domain.BundleInfo;
import com.ralsavia.paperlitsp.R;
import com.ralsavia.paperlitsp.presentation.view.component.CachedUrlImageView;
import com.ralsavia.paperlitsp.presentation.view.component.recyclerviewpager.RecyclerPagerAdapter;
import com.ralsavia.reader.view.PPTextView;

import java.util.List;

public class ApplicationListAdapter extends RecyclerView.Adapter implements ItemCallbacks, ItemFactory {

    /**
     * Null until setBundleCatalog runs, and getItemCount returns 0 until then. addLoadingItem and
     * removeLoadingItem change this list in place.
     */
    private List<BundleInfo> bundles;
    /**
     * Must be set through setClickListener before a row is tapped, because the row listeners call
     * it without a null check.
     */
    private ApplicationListAdapter.ApplicationClickListener listener;
    private RecyclerPagerDelegate delegate;

    @Override
    public RecyclerView.ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
        return createApplicationViewHolder(inflater, parent, viewType);
    }

    public ApplicationListAdapter(Context context, final RecyclerView aRecyclerView) {
        // The same adapter is passed twice, once as ItemCallbacks and once as ItemFactory, so the
        // delegate calls back here for both.
        delegate = new LoadMoreAdapter(context, aRecyclerView, this, this);
    }

    @Override
    public Object getItem(int position) {
        // Can return null when the position holds the loading placeholder added by addLoadingItem.
        return bundles.get(position);
    }

    public ApplicationViewHolder createApplicationViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.application_list_element, parent, false);
        return new ApplicationViewHolder(v);
    }

    @Override
    public RecyclerPagerAdapter.PageHolder createPagerHolder(LayoutInflater aInflater, ViewGroup aViewGroup) {
        // This list uses no pager pages, so no PageHolder is provided.
        return null;
    }

    @Override
    public int getItemViewType(int aPosition) {
        return delegate.getItemViewType(aPosition);
    }

    @Override
    public void bindItemHolder(RecyclerView.ViewHolder holder, int position) {
        ApplicationViewHolder applicationViewHolder = (ApplicationViewHolder) holder;
        // Assumes the entry at this position is a real bundle, not the null loading placeholder;
        // getBundleName on null would throw.
        final BundleInfo bundle = bundles.get(position);

        String name = bundle.getBundleName();
        String bundleId = bundle.getBundleId();
        String imageUrl = bundle.getPosterUrl();

        applicationViewHolder.appNameTextView.setText(name);
        applicationViewHolder.bundleIdTextView.setText(bundleId);
        // The placeholder drawable is set before the image URI. A null poster URL would make
        // Uri.parse throw.
        applicationViewHolder.iconImageView.setPlaceholderResource(R.drawable.project_icon);
        applicationViewHolder.iconImageView.setImageURI(Uri.parse(imageUrl));

        // The listeners capture the bundle bound here, and each rebind of a recycled holder
        // replaces them.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onApplicationClick(bundle);
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                listener.onApplicationLongClick(bundle);
                // Returning true consumes the long press, so no normal click follows it.
                return true;
            }
        });
    }

    @Override
    public void addLoadingItem() {
        // A null entry marks the loading row; getItemCount counts it, so it gets a position of its
        // own.
        bundles.add(null);
    }

    @Override public void removeLoadingItem(int position) {
        // Removes by index, so the caller must pass the placeholder's current position.
        bundles.remove(position);
    }



    @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Creation and binding both go through the delegate, which has this adapter as its
        // ItemFactory.
        return delegate.createViewHolder(parent, viewType);
    }

    @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        delegate.bindViewHolder(holder, position);
    }

    @Override public void setListener(Callback aCallback) {
        delegate.setListener(aCallback);
    }

    @Override public void start() {
        delegate.start();
    }

    @Override public void stop() {
        delegate.stop();
    }

    public void setBundleCatalog(BundleCatalog bundleCatalog) {
        // The catalog must be non-null. This does not notify the RecyclerView, so callers must
        // refresh it themselves.
        this.bundles = bundleCatalog.getBundleList().getBundles();
    }

    @Override
    public int getItemCount() {
        return bundles != null ? bundles.size() : 0;
    }

    public class ApplicationViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.application_list_element_icon) CachedUrlImageView iconImageView;
        @BindView(R.id.application_list_element_app_name) PPTextView appNameTextView;
        @BindView(R.id.application_list_element_bundle_id) PPTextView bundleIdTextView;

        public ApplicationViewHolder(View v) {
            super(v);
            // Fills the three @BindView fields from the row layout.
            ButterKnife.bind(this, v);
        }
    }

    public void setClickListener(final ApplicationClickListener listener){
        this.listener = listener;
    }

    public interface ApplicationClickListener{
        void onApplicationClick(BundleInfo bundle);
        void onApplicationLongClick(BundleInfo bundle);
    }
}
