/*
 * A price button that resizes itself to its text length through its TextWatcher callback.
 */
package com.ralsavia.paperlitsp.presentation.view.component;

import android.annotation.TargetApi;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.ralsavia.reader.support.RalsaviaUtilities;

public class IssueDetailsProductPriceTextView extends ProductPriceTextView implements TextWatcher {

    public IssueDetailsProductPriceTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IssueDetailsProductPriceTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Only this callback acts; the before and after callbacks are left empty.
        resizeToText(s);
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @TargetApi(16)
    private void resizeToText(CharSequence text) {
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params != null) {
            // dpToPx of 20 per character, with the minimum width as a floor. Five characters give
            // five times that value, and an empty text falls back to the minimum width.
            int width = RalsaviaUtilities.dpToPx(getContext(), 20) * text.length();
            if (width < getMinimumWidth()) {
                width = getMinimumWidth();
            }
            params.width = width;
            // Reassigning the params applies the new width. Nothing happens while the view has no
            // layout params.
            setLayoutParams(params);
        }
    }
}
