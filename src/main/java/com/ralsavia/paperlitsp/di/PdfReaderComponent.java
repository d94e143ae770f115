/*
 * Type returned by PdfReaderComponentImpl's builder, adding nothing to PdfInjectionTarget.
 */
package com.ralsavia.paperlitsp.di;

import com.ralsavia.reader.pdf.PdfInjectionTarget;

public interface PdfReaderComponent extends PdfInjectionTarget {
}
