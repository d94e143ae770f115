/*
 * Starts itself with the file path in an extra, and on create fills the window with a PdfView that
 * loads that path.
 */
package com.ralsavia.simplepdfrendering;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Shows a local PDF file full screen in a PdfView.
 */
public class PPSimplePDFActivity extends Activity {

    static final String EXTRA_PATH = "path";

    /** Opens the PDF at path; from a non-activity context it starts in a new task. */
    public static void start(Context context, String path) {
        // The path travels as a string extra and is read back in onCreate. An Android activity
        // started from a non-activity context needs FLAG_ACTIVITY_NEW_TASK, or startActivity
        // throws.
        Intent intent = new Intent(context, PPSimplePDFActivity.class);
        intent.putExtra(EXTRA_PATH, path);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PdfView pdfView = new PdfView(this);
        setContentView(pdfView);
        // The empty string fills the password argument, which load does not read.
        pdfView.load(getIntent().getStringExtra(EXTRA_PATH), "");
    }
}
