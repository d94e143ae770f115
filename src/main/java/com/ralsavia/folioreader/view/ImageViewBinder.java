/*
 * Injects the executor that a PageImageView runs its render tasks on.
 */
package com.ralsavia.folioreader.view;

import com.ralsavia.reader.executor.SafeTaskExecutor;

public final class ImageViewBinder {

    public static void bindRenderer(PageImageView target, SafeTaskExecutor renderer) {
        target.renderer = renderer;
    }

}
