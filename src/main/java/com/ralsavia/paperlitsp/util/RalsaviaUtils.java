/*
 * Static helpers for the UI: null-tolerant setters for views, a check for more than one
 * publication in the purchase session, and locale-aware date formatting. formatDate relies on
 * getSupportedLocale, which picks a language from a JSON list in the resources.
 */
package com.ralsavia.paperlitsp.util;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.TextView;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.ralsavia.paperlitcore.domain.PublicationList;
import com.ralsavia.paperlitcore.purchase.PurchaseManager;
import com.ralsavia.paperlitsp.R;
import com.ralsavia.reader.support.RalsaviaUtilities;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;

public class RalsaviaUtils {

	/**
	 * True only when the session exists and holds at least two publications; a null session gives
	 * false.
	 */
	public static boolean hasMultipleEditions(PurchaseManager downloader) {
        PublicationList session = downloader.getSession();
        return session != null && session.size() > 1;
	}
	
	public static boolean hasItems(List<Integer> items) {
		return items != null && items.size() > 0;
	}
	
	/**
	 * Ignores a null view. invalidate requests a redraw after the text changes.
	 */
	public static void setTextResource(TextView view, int resId) {
		if (view != null) {
			view.setText(resId);
			view.invalidate();
		}
	}
	
	public static void setViewVisibility(View view, int visibility) {
		if (view != null) {
			view.setVisibility(visibility);
		}
	}
	
	public static void setViewTag(View view, Object tag) {
		if (view != null) {
			view.setTag(tag);
		}
	}


    public static String getCompanyName(final Context context) {
        return context.getResources().getString(R.string.company);
    }

    public static String formatDate(final Context context, final Date dateToFormat) {
        SimpleDateFormat sdf;
        // getBestDateTimePattern exists from API 19 and reorders the month/day/year skeleton for
        // the chosen locale; older devices always get month.day.year. The SimpleDateFormat itself
        // still uses the default locale for its symbols.
        if (RalsaviaUtilities.isApi19OrHigher()) {
            Locale locale = getSupportedLocale(context);
            String pattern = DateFormat.getBestDateTimePattern(locale, "MM.dd.yyyy");
            sdf = new SimpleDateFormat(pattern);
        } else {
            sdf = new SimpleDateFormat("MM.dd.yyyy");
        }
        return sdf.format(dateToFormat);
    }

    private static Locale getSupportedLocale(final Context context) {
        String s = context.getResources().getString(R.string.languages_supported);
        JSONArray languagesSupported = null;
        try {
            languagesSupported = new JSONArray(s);
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }

        // Entries are lowercased to match Locale.getLanguage. For example, ["it","EN"] with device
        // language "en" gives Locale("en"), and with "fr" gives Locale("it"). The list needs at
        // least one entry, because the fallback reads element 0.
        List<String> english = new ArrayList<String>();
        if (languagesSupported != null) {
            for (int i = 0; i < languagesSupported.length(); i++) {
                english.add(languagesSupported.optString(i).toLowerCase());
            }
        }

        String d = Locale.getDefault().getLanguage();
        return english.contains(d) ? createLocale(d) : createLocale(english.get(0));
    }

    private static Locale createLocale(String english) {
        return new Locale(english);
    }

}
