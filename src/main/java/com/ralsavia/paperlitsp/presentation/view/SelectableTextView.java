/*
 * A text view that stays at half opacity until it is selected and then becomes fully opaque. Every
 * click listener set on it is wrapped, so a click first runs that listener and then marks the view
 * selected; nothing here deselects it.
 */
package com.ralsavia.paperlitsp.presentation.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.ralsavia.reader.view.PPTextView;

public final class SelectableTextView extends PPTextView {

    /**
     * Alpha used whenever the view is not selected, starting at construction.
     */
    private final float unselectedAlpha = 0.5f;

    public SelectableTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setAlpha(unselectedAlpha);
        // This call goes through the overridden setOnClickListener, so this listener is wrapped as
        // well.
        setOnClickListener(new OnClickListener() {
            @Override
            public final void onClick(View view) {
                setSelected(true);
            }
        });
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);

        setAlpha(selected ? 1f : unselectedAlpha);
    }

    @Override
    public void setOnClickListener(final View.OnClickListener clickListener) {
        super.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                if (clickListener != null) {
                    clickListener.onClick(view);
                }
                setSelected(true);
            }
        });
    }
}
