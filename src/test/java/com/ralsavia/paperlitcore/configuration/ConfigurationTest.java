/*
 * Checks how configuration JSON is read and kept. ConfigJsonParser rewrites, in place and at any
 * depth, "templates" and "strings" values that arrive flattened as text into real JSON arrays and
 * objects. AppConfiguration starts from the bundled asset and merges over it the configuration
 * saved in the "Ralsavia" preferences, but only when that was saved by the same app version and is
 * well formed. It then merges server updates from ConfigEditor on top and saves the result for the
 * next start.
 */
package com.ralsavia.paperlitcore.configuration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.ralsavia.paperlitcore.domain.ConfigEditor;
import com.ralsavia.reader.PPApplication.DisplayType;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ConfigurationTest {

    @Test
    public void liveUpdatesHaveTheirFlattenedTemplatesAndStringsRebuiltAtEveryLevel() throws Exception {
        // Fixture: "[grid,list]" and "{title=News,back=Back}" are the flattened text forms; the
        // "de" strings and the nested templates are already JSON and must come through unchanged,
        // and "version" shows that other keys are left alone.
        JSONObject update = new JSONObject("{\"ui\":{\"templates\":\"[grid,list]\","
                + "\"strings\":{\"en\":\"{title=News,back=Back}\",\"de\":{\"title\":\"Nachrichten\"}}},"
                + "\"reader\":{\"nested\":{\"templates\":[\"pdf\"]}},\"version\":3}");

        // parse changes the object it is given, so the asserts read the same update back.
        new ConfigJsonParser().parse(update);

        JSONObject ui = update.getJSONObject("ui");
        assertEquals("[\"grid\",\"list\"]", ui.getJSONArray("templates").toString());
        assertEquals("News", ui.getJSONObject("strings").getJSONObject("en").getString("title"));
        assertEquals("Back", ui.getJSONObject("strings").getJSONObject("en").getString("back"));
        assertEquals("Nachrichten", ui.getJSONObject("strings").getJSONObject("de").getString("title"));
        assertEquals("[\"pdf\"]", update.getJSONObject("reader").getJSONObject("nested").getJSONArray("templates").toString());
        assertEquals(3, update.getInt("version"));
    }

    private static final String ASSET_WHITELIST = "http://127.0.0.1:8089/api/whitelist";
    private static final String ASSET_RECEIPTS = "http://127.0.0.1:8089/api/billing/receipts";

    /**
     * Writes the two entries AppConfiguration reads: the version is the installed versionCode plus
     * the offset, so 0 matches the app and 1 does not; commit writes synchronously, so a
     * constructor called next sees the values.
     */
    private static SharedPreferences saveConfiguration(Application app, int versionOffset, String json) throws Exception {
        int version = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode + versionOffset;
        SharedPreferences preferences = app.getSharedPreferences("Ralsavia", Context.MODE_PRIVATE);
        preferences.edit().putInt("SPConfiguration.appVersion", version)
                .putString("SPConfiguration.savedConfiguration", json).commit();
        return preferences;
    }

    @Test
    public void savedThenServerConfigurationsAreMergedOverTheAssetAndTheResultIsSaved() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SharedPreferences preferences = saveConfiguration(app, 0,
                "{\"whitelist\":{\"url\":\"http://127.0.0.1:8089/saved/whitelist\"}}");

        AppConfiguration configuration = new AppConfiguration(app, DisplayType.DISPLAY_PHONE);

        assertEquals("http://127.0.0.1:8089/saved/whitelist", configuration.getWhitelistUrl());
        // The saved configuration has no platform or billing section, so the bundle id and the
        // receipts URL still come from the asset.
        assertEquals("sample-project", configuration.getPlatformBundleId());
        assertEquals(ASSET_RECEIPTS, configuration.getBillingProductUrl());

        configuration.updateConfiguration(new ConfigEditor().setData("{\"whitelist\":{\"url\":\"http://127.0.0.1:8089/server/whitelist\"},"
                + "\"billing\":{\"inappPurchase\":{\"verifyReceiptUrl\":\"http://127.0.0.1:8089/server/receipts\"}}}"));

        assertEquals("http://127.0.0.1:8089/server/whitelist", configuration.getWhitelistUrl());
        assertEquals("http://127.0.0.1:8089/server/receipts", configuration.getBillingProductUrl());
        JSONObject saved = new JSONObject(preferences.getString("SPConfiguration.savedConfiguration", ""));
        assertEquals("http://127.0.0.1:8089/server/whitelist", saved.getJSONObject("whitelist").getString("url"));
        // A fresh AppConfiguration reads the saved preferences, showing that the merged server
        // value outlives the instance.
        assertEquals("http://127.0.0.1:8089/server/whitelist",
                new AppConfiguration(app, DisplayType.DISPLAY_PHONE).getWhitelistUrl());
    }

    @Test
    public void aSavedConfigurationOfAnotherVersionOrOfOtherTypesIsDropped() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SharedPreferences preferences = saveConfiguration(app, 1,
                "{\"whitelist\":{\"url\":\"http://127.0.0.1:8089/saved/whitelist\"}}");

        // Version offset 1: the saved configuration is ignored and also removed from the
        // preferences.
        assertEquals(ASSET_WHITELIST, new AppConfiguration(app, DisplayType.DISPLAY_PHONE).getWhitelistUrl());
        assertFalse(preferences.contains("SPConfiguration.savedConfiguration"));

        // Right version, but whitelist is a string where an object is read: the whole saved
        // configuration is dropped, not just that key.
        saveConfiguration(app, 0, "{\"whitelist\":\"http://127.0.0.1:8089/saved/whitelist\"}");

        assertEquals(ASSET_WHITELIST, new AppConfiguration(app, DisplayType.DISPLAY_PHONE).getWhitelistUrl());
        assertFalse(preferences.contains("SPConfiguration.savedConfiguration"));
    }

    @Test
    public void aPreviewerAppKeepsItsBillingSectionWhenTheServerSendsOne() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        saveConfiguration(app, 0, "{\"platform\":{\"isAppPreviewer\":true}}");
        AppConfiguration configuration = new AppConfiguration(app, DisplayType.DISPLAY_PHONE);

        configuration.updateConfiguration(new ConfigEditor().setData(
                "{\"billing\":{\"inappPurchase\":{\"verifyReceiptUrl\":\"http://127.0.0.1:8089/server/receipts\"}}}"));

        // The previewer flag keeps billing on, and the server's receipts URL is ignored in favour
        // of the asset's.
        assertTrue(configuration.isPlatformBillingEnabled());
        assertEquals(ASSET_RECEIPTS, configuration.getBillingProductUrl());
    }
}
