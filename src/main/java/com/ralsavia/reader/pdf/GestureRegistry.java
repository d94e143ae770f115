/*
 * Keeps one process-wide PdfInjectionTarget in a static field. Each register overload is forwarded
 * to the matching inject method, so the reader's activities, views and listeners can ask for
 * injection without holding the component. setComponent must run before any register call.
 */
package com.ralsavia.reader.pdf;

import com.ralsavia.reader.pdf.annotations.article.ArticleAnnotationsActivity;
import com.ralsavia.reader.pdf.annotations.article.ArticleFragment;
import com.ralsavia.reader.pdf.touch.ReaderGestureListener;

/**
 * Static injection root for the PDF reader's components.
 */
public class GestureRegistry {

    /**
     * Stays null until setComponent is called; any register call made before then throws a
     * NullPointerException.
     */
    private static PdfInjectionTarget component;

    /**
     * A later call replaces the component for every registration made after it.
     */
    public static void setComponent(PdfInjectionTarget target) {
        component = target;
    }

    public static void register(PPPdfReaderActivity activity) {
        component.inject(activity);
    }

    public static void register(ReaderGestureListener listener) {
        component.inject(listener);
    }

    public static void register(PPReaderView view) {
        component.inject(view);
    }

    public static void register(ArticleAnnotationsActivity activity) {
        component.inject(activity);
    }

    public static void register(ArticleFragment fragment) {
        component.inject(fragment);
    }
}
