/*
 * Page image view that clears its background whenever a render is set, so the preview decode that
 * PageImageView draws as background no longer shows behind the sharper image.
 */
package com.ralsavia.folioreader.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.ralsavia.folioreader.content.AssetConfig;
import com.ralsavia.folioreader.content.OverlayElement;
import com.ralsavia.reader.support.CompatUtils;
import com.ralsavia.reader.view.ReaderView;

public class PlainPageView extends PageImageView {

    public PlainPageView(Context context, AssetConfig contentSource, OverlayElement element, float scale, ReaderView host) {
        super(context, contentSource, element, scale, host); // auto-attach
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        super.setImageBitmap(bitmap);
        CompatUtils.setBackground((View) this, (Drawable)null);
    }
}
