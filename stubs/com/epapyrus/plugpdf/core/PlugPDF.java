// Stand-in for com.epapyrus.plugpdf.core.PlugPDF (the commercial PlugPDF SDK, not served). There is no licence
// server here, so init refuses every key as an invalid licence; PDFDocument renders with Apache PDFBox.
package com.epapyrus.plugpdf.core;

import android.content.Context;
import android.graphics.Bitmap;

public final class PlugPDF {

    private PlugPDF() {
    }

    public static String getVersionName() {
        return "stand-in on Apache PDFBox";
    }

    public static void init(Context context, String licenseKey) {
        throw new PlugPDFException.InvalidLicense("The licence key is not valid");
    }

    public static void setUpdateCheckEnabled(boolean enabled) {
    }

    public static Bitmap.Config bitmapConfig() {
        return Bitmap.Config.ARGB_8888;
    }
}
