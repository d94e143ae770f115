/*
 * Subclasses supply ordinary RecyclerView views plus one AsymmetricItem per position, which
 * AsymmetricAdapterWrapper reads to size each cell.
 */
package com.ralsavia.paperlitsp.presentation.view.component.recyclerviewasymmetric;

import android.support.v7.widget.RecyclerView;

/**
 * Adapter of an asymmetric grid: besides its views it tells the cells each item takes.
 */
public abstract class AsymmetricAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public abstract AsymmetricItem getAsymmetricItem(int position);
}
