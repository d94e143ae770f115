/*
 * Maps label resource IDs to the IDs the UI should show and to configuration key string IDs.
 * resolveLabel loads the string for a label and, only when that string is empty, swaps the ID for
 * its entry in labelTranslations. Each public getter passes one fixed label through resolveLabel.
 * getLabelKey uses a separate table in which a label ID and its "sp_" counterpart share one key.
 * Both tables are fixed when the resolver is built and are only read afterwards.
 */
package com.ralsavia.paperlitcore.configuration;

import android.content.Context;

import com.ralsavia.paperlitcore.R;
import com.ralsavia.paperlitcore.manager.StringUtils;

import java.util.Map;

import kotlin.TuplesKt;
import kotlin.collections.MapsKt;

public final class LabelResolver {

    /**
     * Most entries map a label to itself, so for those an empty string keeps the same ID. Only the
     * paywall and redeemed-coupon labels switch to a different resource.
     */
    private final Map<Integer, Integer> labelTranslations = MapsKt.mapOf(
            TuplesKt.to(R.string.archive_label, R.string.archive_label),
            TuplesKt.to(R.string.main_publication_label, R.string.main_publication_label),
            TuplesKt.to(R.string.secondary_publications_label, R.string.secondary_publications_label),
            TuplesKt.to(R.string.bookmarks_label, R.string.bookmarks_label),
            TuplesKt.to(R.string.login_label, R.string.login_label),
            TuplesKt.to(R.string.paywall_label, R.string.sp_sso_buy_subscriptions),
            TuplesKt.to(R.string.redeemed_coupon_label, R.string.sp_coupon_reedem_success),
            TuplesKt.to(R.string.success_login_label, R.string.success_login_label),
            TuplesKt.to(R.string.sp_header_newsstand_label, R.string.sp_header_newsstand_label),
            TuplesKt.to(R.string.sp_header_channels_label, R.string.sp_header_channels_label)
    );

    /**
     * Pairs such as archive_label and sp_archive both map to key_archive_label, so either ID
     * yields the same key.
     */
    private final Map<Integer, Integer> labelKeys = MapsKt.mapOf(
            TuplesKt.to(R.string.archive_label, R.string.key_archive_label),
            TuplesKt.to(R.string.sp_archive, R.string.key_archive_label),
            TuplesKt.to(R.string.main_publication_label, R.string.key_main_publication_label),
            TuplesKt.to(R.string.sp_issues, R.string.key_main_publication_label),
            TuplesKt.to(R.string.secondary_publications_label, R.string.key_secondary_publications_label),
            TuplesKt.to(R.string.sp_supplelments, R.string.key_secondary_publications_label),
            TuplesKt.to(R.string.bookmarks_label, R.string.key_bookmarks_label),
            TuplesKt.to(R.string.sp_bookmarks, R.string.key_bookmarks_label),
            TuplesKt.to(R.string.sp_header_newsstand_label, R.string.key_newsstand_header_label),
            TuplesKt.to(R.string.sp_header_channels_label, R.string.key_channel_header_label),
            TuplesKt.to(R.string.login_label, R.string.key_login_label),
            TuplesKt.to(R.string.sp_login, R.string.key_login_label)
    );

    public final int getArchiveLabel(Context context) {
        return resolveLabel(context, R.string.archive_label);
    }

    public final int getMainPublicationLabel(Context context) {
        return resolveLabel(context, R.string.main_publication_label);
    }

    public final int getBookmarksLabel(Context context) {
        return resolveLabel(context, R.string.bookmarks_label);
    }

    public final int getLoginLabel(Context context) {
        return resolveLabel(context, R.string.login_label);
    }

    /**
     * With an empty paywall_label string this returns sp_sso_buy_subscriptions; otherwise it
     * returns paywall_label itself.
     */
    public final int getPaywallLabel(Context context) {
        return resolveLabel(context, R.string.paywall_label);
    }

    public final int getRedeemedCouponLabel(Context context) {
        return resolveLabel(context, R.string.redeemed_coupon_label);
    }

    public final int getSuccessLoginLabel(Context context) {
        return resolveLabel(context, R.string.success_login_label);
    }

    public final int getNewsstandHeaderLabel(Context context) {
        return resolveLabel(context, R.string.sp_header_newsstand_label);
    }

    public final int getChannelsHeaderLabel(Context context) {
        return resolveLabel(context, R.string.sp_header_channels_label);
    }

    // Falls back to the mapped label when the resource string is empty
    private final int resolveLabel(Context context, int labelId) {
        // With a null context or null resources the ID comes back unchanged, without any lookup.
        // An ID absent from labelTranslations is also returned as it is.
        if (context != null && context.getResources() != null) {
            String label = context.getResources().getString(labelId);
            if (StringUtils.isEmpty(label)) {
                Integer idFound = labelTranslations.get(labelId);
                labelId = idFound != null ? idFound.intValue() : labelId;
            }
        }
        return labelId;
    }

    /**
     * Returns 0 for any ID not in labelKeys. For example, paywall_label and redeemed_coupon_label
     * have no key entry and give 0, so callers treat 0 as meaning no key.
     */
    public final int getLabelKey(int labelId) {
        Integer idFound = labelKeys.get(labelId);
        return idFound != null ? idFound.intValue() : 0;
    }
}
