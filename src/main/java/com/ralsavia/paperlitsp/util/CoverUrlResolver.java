/*
 * Builds the URL of an issue's first-page cover from templates in AppConfiguration. buildUrl maps
 * a pixel size to a size name and delegates to buildUrlWithName. When no uniqueId is given,
 * buildUrlWithName restores the uniqueId and variantId saved earlier for the same publication and
 * issue from shared preferences. resolveUrl uses the uniqueId template when both ids are known,
 * saving caller-supplied ids for later lookups; otherwise it uses the publication/issue template.
 * The {pageNumber} and {size} tokens are filled last.
 */
package com.ralsavia.paperlitsp.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.ralsavia.paperlitcore.configuration.AppConfiguration;
import com.ralsavia.reader.PPApplication;
import com.ralsavia.reader.support.RalsaviaUtilities;
import com.ralsavia.reader.support.UrlResolver;
import com.ralsavia.reader.logging.Logger;

public class CoverUrlResolver implements UrlResolver {

    /**
     * Name of the private SharedPreferences file; keys inside it have the form
     * publicationId_issueId_uniqueId and publicationId_issueId_variantId.
     */
    private final String uniqueIdPreferenceKey = "issues_unique_id";

    AppConfiguration configuration;

    private final Context context;

    /**
     * Instances come only from create(); the application context is used, so the resolver holds no
     * activity.
     */
    private CoverUrlResolver() {
        context = PPApplication.getInstance().getApplicationContext();
        Injector.inject(this);
    }

    public static CoverUrlResolver create() {
        return new CoverUrlResolver();
    }

    @Override
    public String buildUrl(String uniqueId, int variantId, String publicationId,
                           String issueId, int size) {
        String sizeAsString = sizeName(size);
        return buildUrlWithName(uniqueId, variantId, publicationId, issueId, sizeAsString);
    }

    @Override
    public String buildUrlWithName(String uniqueId, int variantId, String publicationId,
                                   String issueId, String size) {
        Logger.debug("Trying to get cover url for issue with uniqueId: " + uniqueId +
                ", variantId: " + variantId +
                ", publicationId: " + publicationId +
                ", issueId: " + issueId +
                ", size: " + size);
        //first page is 1
        String pageName = "1";
        // Ids supplied by the caller are persisted; ids just read back from preferences are not
        // written again.
        boolean saveId = true;
        //null check if exists
        if (uniqueId == null) {
            Logger.debug("Unique id null, try to restore from previous saved using issueId and publicationId");
            SharedPreferences sharedPreferences = context.getSharedPreferences(uniqueIdPreferenceKey, Context.MODE_PRIVATE);
            // The caller's variantId is discarded here; -1 comes back when nothing was saved, and
            // together with a null uniqueId it sends resolveUrl to the fallback template.
            variantId = sharedPreferences.getInt(publicationId + "_" + issueId + "_variantId", -1);
            uniqueId = sharedPreferences.getString(publicationId + "_" + issueId + "_uniqueId", null);
            saveId = false;
            Logger.debug("Unique id and variant restored using publicationId: " + publicationId + " and issueId: " + issueId + " are: \n" +
                    "uniqueId: " + uniqueId + ", \n" +
                    "variantId: " + variantId);
        }

        String url = resolveUrl(uniqueId, variantId, publicationId, issueId, saveId);
        url = RalsaviaUtilities.replaceToken(url, "{pageNumber}", pageName, true);
        url = RalsaviaUtilities.replaceToken(url, "{size}", size, true);

        Logger.debug("Retrieved url: " + url);

        return url;
    }

    private String resolveUrl(String uniqueId, int variantId, String publicationId, String issueId, boolean saveIds) {
        String result;
        // Both ids are required; for example uniqueId "abc" with variantId -1 takes the fallback
        // branch and saves nothing.
        boolean hasExtendedData = uniqueId != null && variantId != -1;
        if (hasExtendedData) {
            if (saveIds) {
                saveUniqueId(uniqueId, variantId, publicationId, issueId);
            }
            result = buildUniqueUrl(uniqueId, variantId, publicationId, issueId);
        } else {
            result = buildFallbackUrl(publicationId, issueId);
        }
        return result;
    }

    private String buildUniqueUrl(String uniqueId, int variantId, String publicationId,
                                  String issueId) {
        String secret = configuration.getNewsstandSecret();
        // An empty or null uniqueId template falls through to the publication/issue template, so a
        // configuration may define only that one.
        if (!TextUtils.isEmpty(secret)) {
            secret = RalsaviaUtilities.replaceToken(secret, "{uniqueId}", uniqueId, true);
            secret = RalsaviaUtilities.replaceToken(secret, "{variantId}", String.valueOf(variantId), true);
        } else {
            secret = buildFallbackUrl(publicationId, issueId);
        }
        return secret;
    }

    private String buildFallbackUrl(String publicationId, String issueId) {
        String appId = configuration.getNewsstandAppId();
        // An empty or null app-id template is returned unchanged, and buildUrlWithName then runs
        // its token replacement on that value.
        if (!TextUtils.isEmpty(appId)) {
            appId = RalsaviaUtilities.replaceToken(appId, "{publicationId}", publicationId, true);
            appId = RalsaviaUtilities.replaceToken(appId, "{issueId}", issueId, true);
        }
        return appId;
    }

    private String sizeName(int size) {
        String sizeAsString;
        // Pixel thresholds: below 480 is small, 480 to 639 is medium, 640 and up is large; for
        // example 600 gives "medium" and 640 gives "large".
        if (size < 480) {
            sizeAsString = "small";
        } else if (size < 640) {
            sizeAsString = "medium";
        } else {
            sizeAsString = "large";
        }
        return sizeAsString;
    }

    private void saveUniqueId(String uniqueId, int variantId, String publicationId, String issueId) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(uniqueIdPreferenceKey, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(publicationId + "_" + issueId + "_uniqueId", uniqueId);
        editor.putInt(publicationId + "_" + issueId + "_variantId", variantId);
        // apply writes to disk asynchronously but updates the in-memory preferences at once, so a
        // later lookup in the same process sees the values.
        editor.apply();
    }
}
