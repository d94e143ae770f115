/*
 * Declares one inject overload per reader type. GestureRegistry forwards to the overload that
 * matches the static type of its argument.
 */
package com.ralsavia.reader.pdf;

import com.ralsavia.reader.pdf.annotations.article.ArticleAnnotationsActivity;
import com.ralsavia.reader.pdf.annotations.article.ArticleFragment;
import com.ralsavia.reader.pdf.touch.ReaderGestureListener;

/**
 * Performs the injection of the PDF reader's components.
 */
public interface PdfInjectionTarget {

    void inject(PPPdfReaderActivity activity);

    void inject(ReaderGestureListener listener);

    void inject(PPReaderView view);

    void inject(ArticleAnnotationsActivity activity);

    void inject(ArticleFragment fragment);
}
