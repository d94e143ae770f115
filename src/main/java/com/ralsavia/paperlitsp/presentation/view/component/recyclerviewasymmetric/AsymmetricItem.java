/*
 * Items are Parcelable so they can travel in a Parcel; the shown wrapper reads only the column
 * span.
 */
package com.ralsavia.paperlitsp.presentation.view.component.recyclerviewasymmetric;

import android.os.Parcelable;

/**
 * The cells an item of an asymmetric grid takes: columns across and rows down.
 */
public interface AsymmetricItem extends Parcelable {

    int getColumnSpan();

    int getRowSpan();
}
