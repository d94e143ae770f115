/*
 * Translates a color resource id into the id of the string resource that names it as a
 * configuration key, so the layout binders can register views under keys derived from their
 * style's colors. The table is built once per instance in the constructor and only read
 * afterwards.
 */
package com.ralsavia.paperlitsp.colors;

import com.ralsavia.paperlitsp.R;

import kotlin.TuplesKt;
import kotlin.collections.MapsKt;

import java.util.Map;

/**
 * android color resources key map.
 */

public final class ColorResourceMap {

    /**
     * Keys are R.color ids and values are R.string ids, both plain resource ints.
     */
    private final Map<Integer, Integer> colorKeys;

    public ColorResourceMap() {
        colorKeys =
                MapsKt.mapOf(
                        TuplesKt.to(R.color.primary_background_color_1,
                                R.string.key_primary_background_color_1),
                        TuplesKt.to(R.color.primary_background_color_2,
                                R.string.key_primary_background_color_2),
                        TuplesKt.to(R.color.primary_background_color_3,
                                R.string.key_primary_background_color_3),
                        TuplesKt.to(R.color.accent_background_color_1,
                                R.string.key_accent_background_color_1),
                        TuplesKt.to(R.color.primary_tint_color_1, R.string.key_primary_tint_color_1),
                        TuplesKt.to(R.color.primary_tint_color_2, R.string.key_primary_tint_color_2),
                        TuplesKt.to(R.color.primary_tint_color_3, R.string.key_primary_tint_color_3),
                        TuplesKt.to(R.color.accent_background_color_1,
                                R.string.key_accent_background_color_1),
                        TuplesKt.to(R.color.accent_tint_color_1, R.string.key_accent_tint_color_1),
                        TuplesKt.to(R.color.secondary_background_color_1,
                                R.string.key_secondary_background_color_1),
                        TuplesKt.to(R.color.secondary_background_color_2,
                                R.string.key_secondary_background_color_2),
                        TuplesKt.to(R.color.secondary_tint_color_1, R.string.key_secondary_tint_color_1),
                        TuplesKt.to(R.color.secondary_tint_color_2, R.string.key_secondary_tint_color_2),
                        TuplesKt.to(R.color.accent_tint_color_1, R.string.key_accent_tint_color_1));
    }

    /**
     * Looks the id up and returns 0 when it is absent, so callers get 0 rather than null for any
     * color outside the table. For example, R.color.primary_tint_color_1 yields
     * R.string.key_primary_tint_color_1, while a color not listed here, such as one returned by a
     * custom style, yields 0.
     */
    public final int getColorKey(int i) {
        Object value = colorKeys.get(Integer.valueOf(i));
        if (value == null) {
            value = 0;
        }
        return ((Number) value).intValue();
    }
}
