/*
 * A single-method contract that turns one bitmap into another; RenderScriptBlur implements it.
 */
package com.ralsavia.paperlitsp.presentation.view.component.graphics;

import android.graphics.Bitmap;

public interface BitmapTransformer {

    Bitmap transform(Bitmap src);
}
