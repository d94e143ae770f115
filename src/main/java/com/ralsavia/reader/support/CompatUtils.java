/*
 * Chooses between newer and older Android framework calls by the running SDK level. It covers
 * reading colors and drawables with the context theme, setting view backgrounds and removing
 * global layout listeners.
 */
package com.ralsavia.reader.support;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Silences the newer-API lint check, since every newer call below sits behind an SDK check.
 */
@SuppressLint("NewApi")
public class CompatUtils {
    public static int getColor(Context context, int colorId) {
        Resources res = context.getResources();

        // From API 23 the color lookup takes the theme, so themed colors resolve.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            return res.getColor(colorId, context.getTheme());
        else
            return res.getColor(colorId);
    }

    public static Drawable getDrawable(Context context, int colorId) {
        Resources res = context.getResources();
        // colorId is loaded as a drawable resource; from API 21 it is resolved against the context
        // theme.
        if(Build.VERSION.SDK_INT >= 21)
            return res.getDrawable(colorId, context.getTheme());
        else
            return res.getDrawable(colorId);
    }

    public static void setBackground(View view, Drawable drawable) {
        // setBackground exists from API 16; older releases only offer setBackgroundDrawable.
        if(Build.VERSION.SDK_INT >= 16)
            view.setBackground(drawable);
        else
            view.setBackgroundDrawable(drawable);
    }

    public static void setBackgroundRes(View view, int resId) {
        Drawable drawable = getDrawable(view.getContext(), resId);
        setBackground(view, drawable);
    }


    public static void removeLayoutListener(View view, ViewTreeObserver.OnGlobalLayoutListener listener) {
        // The check is a strict > 16, so API 16 itself still takes the older
        // removeGlobalOnLayoutListener call.
        if (Build.VERSION.SDK_INT > 16)
            view.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
        else
            view.getViewTreeObserver().removeGlobalOnLayoutListener(listener);
    }
}
