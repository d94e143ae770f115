/*
 * Holds the app's remote configuration as one JSON object behind a lazily built singleton. Every
 * lookup goes through resolveConfiguration, which prefers a phone- or tablet-suffixed key for the
 * current display, then the plain key, and skips blank values. The typed getters for integers,
 * booleans, colours and URLs build on it. loadFromJson replaces the object and notifies listeners
 * when none was held before. compareConfiguration rates a new JSON against the held one and lists
 * changed newsstand panels. loadGallery needs contentLoader to be set first through
 * ConfigurationBinder.
 */
package com.ralsavia.reader.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;

import com.ralsavia.paperlitcore.R;
import com.ralsavia.reader.PPApplication;
import com.ralsavia.reader.PPApplication.DisplayType;
import com.ralsavia.reader.exceptions.MissingConfigKeyException;
import com.ralsavia.reader.support.Dispatcher;
import com.ralsavia.reader.support.RalsaviaUtilities;
import com.ralsavia.reader.logging.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class PPConfiguration {
    /**
     * Result of compareConfiguration: FULL when nothing was held or a general setting differs,
     * STRUCTURE when only panel keys differ, NONE otherwise.
     */
    public static enum ChangeLevel {
        NONE,
        FULL,
        STRUCTURE
    }

    /**
     * Guards creation of the singleton and is also the monitor for isLoaded and getConfiguration;
     * loadFromJson locks on the instance instead.
     */
    private static final Object lock = new Object();
    /**
     * Volatile so the unlocked first read in getInstance sees a fully built instance once another
     * thread has published it.
     */
    private static volatile PPConfiguration instance = null;
    /**
     * Null until loadFromJson parses a document; every lookup then falls back to its default.
     */
    private JSONObject configuration = null;

    private String configUrl;
    private boolean loaded = false;

    /**
     * Package-private so ConfigurationBinder can set it; loadGallery uses it without a null check.
     */
    ImageLoader contentLoader;

    /**
     * Copy-on-write so listeners can add or remove themselves while notifyListeners walks a
     * snapshot.
     */
    private final List<ConfigurationListener> listeners = new CopyOnWriteArrayList<ConfigurationListener>();


    private PPConfiguration() {
        // Any failure here is only logged, leaving configUrl null or unsubstituted, and the
        // instance is still created.
        try {
            configUrl = PPApplication.getInstance().getString(R.string.pp_configuration_url);
            configUrl = RalsaviaUtilities.replaceParameters(configUrl);
        } catch (Exception e) {
            Log.e("Ralsavia", "PPConfiguration.loadConfiguration - " + configUrl, e);
        }
    }

    /**
     * Returns the shared instance, creating it on first use.
     *
     * @return the shared instance
     */
    public static PPConfiguration getInstance() {
        // The fast path reads the volatile field without locking; only a null result takes the
        // lock and checks again, so racing first callers still share one instance.
        PPConfiguration ppConfiguration = instance;
        if (ppConfiguration == null) {
            synchronized (lock) {
                ppConfiguration = instance;
                if (ppConfiguration == null) {
                    ppConfiguration = new PPConfiguration();
                    instance = ppConfiguration;
                }
            }
        }
        return ppConfiguration;
    }

    public boolean isLoaded() {
        synchronized (lock) {
            return loaded;
        }
    }

    /**
     * Get a configuration value.
     *
     * @param key The key of the configuration item.
     * @return The string containing the value of the config entry or null.
     */
    public String getConfiguration(String key) {
        synchronized (lock) {
            return getConfigurationWithDefault(key, null);
        }
    }

    /**
     * Get a configuration value with a default
     *
     * @param key          The key of the configuration item.
     * @param defaultValue The default value to use in case the configuration item does not exist.
     * @return The string containing the value of the config entry.
     */
    public String getConfigurationWithDefault(String key, String defaultValue) {

        // Reads the display type on every call and takes no lock itself.
        return resolveConfiguration(key, defaultValue, PPApplication.getDisplayType(), configuration);
    }

    /**
     * Tries "key-phone" or "key-tablet" first, then the bare key, and uses a value only if it is
     * non-blank after trimming. For example, on a phone with {"tint-phone":"  ", "tint":" 00ff00
     * "}, the suffixed value trims to empty and "00ff00" is returned. No configuration, no usable
     * entry or a JSONException all return defaultValue unchanged.
     */
    private String resolveConfiguration(String key, String defaultValue, PPApplication.DisplayType displayType, JSONObject configuration) {
        String configKey;
        if (displayType == PPApplication.DisplayType.DISPLAY_PHONE) {
            configKey = key + "-phone";
        } else {
            configKey = key + "-tablet";
        }

        try {

            if (configuration != null) {
                if (configuration.has(configKey)) {
                    String v = configuration.getString(configKey);
                    if (v != null) {
                        v = v.trim();
                        if (v.compareTo("") != 0) {
                            defaultValue = v;
                            return defaultValue;
                        }
                    }
                }

                if (configuration.has(key)) {
                    String v = configuration.getString(key);
                    if (v != null) {
                        v = v.trim();
                        if (v.compareTo("") != 0) {
                            defaultValue = v;
                            return defaultValue;
                        }
                    }
                }
            }

            // Logs only when a non-empty default is used; a null or empty default passes through
            // silently.
            if (!TextUtils.isEmpty(defaultValue)) {
                Logger.debug("PPConfiguration.getConfigurationWithDefault - " + key + " can't be found, returning: " + defaultValue);
            }

        } catch (JSONException e) {
            Log.e("Ralsavia", "PPConfiguration.getConfigurationWithDefault - key: " + key + ", exception: " + e.getMessage(), e);
        }

        return defaultValue;
    }

    /**
     * Loads a configuration item as an integer
     *
     * @param key The key of the configuration item.
     * @return The integer containing the value of the config entry, or 0.
     */
    public Integer getConfigurationInteger(String key) {

        Integer retVal;

        // Looks the key up twice; a missing entry gives 0, while a non-numeric value makes
        // Integer.parseInt throw NumberFormatException to the caller.
        if (getConfiguration(key) == null) {
            Log.e("Ralsavia", "PPConfiguration.getConfigurationInteger value for key: " + key + " = null");
            retVal = 0;
        } else {
            retVal = Integer.parseInt(getConfiguration(key));
        }
        return retVal;
    }

    /**
     * Get the browser header height.
     *
     * @return The integer containing the value of the config entry for the height of the Browser's header.
     */
    public Integer getBrowserHeaderHeight() {
        return getConfigurationInteger("ui-browser-header-height");
    }

    /**
     * Get the url for the plist
     *
     * @return The string containing the plist url.
     */
    public String getPlistUrl() {

        SharedPreferences settings = PPApplication.getInstance().getSharedPreferences("Ralsavia", Context.MODE_PRIVATE);
        String customZip = settings.getString("plist", null);
        if (customZip != null && customZip.startsWith("http://")) {
            Log.d("Ralsavia", "PPConfiguration.loadConfigurations - custom zip in use: " + customZip);
            configUrl = RalsaviaUtilities.replaceParameters(customZip);
        }
        return configUrl;
    }

    /**
     * Get the url for the articles
     *
     * @return The string containing the article url.
     */
    public String getArticleUrl() {
        String configUrl = getConfiguration("article-url");
        configUrl = RalsaviaUtilities.replaceParameters(configUrl);
        return configUrl;
    }

    /**
     * Get the url for the feeds of an issue
     *
     * @return The string containing the feeds url, or null if none is configured.
     */
    public String getFeedsUrl(String publicationId, String issueId, boolean encode) {
        // Each placeholder is passed to replaceToken with its id and the encode flag before the
        // general parameters are replaced; a missing or empty template returns null.
        String configUrl = getConfiguration("feeds-url");
        if (TextUtils.isEmpty(configUrl)) {
            return null;
        } else {
            configUrl = RalsaviaUtilities.replaceToken(configUrl, "{publicationId}", publicationId, encode);
            configUrl = RalsaviaUtilities.replaceToken(configUrl, "{issueId}", issueId, encode);
            return RalsaviaUtilities.replaceParameters(configUrl);
        }
    }

    public void loadFromJson(String jsonUrl) {
        synchronized (this) {
            try {
                // Captured before parsing, so listeners fire only on the change from no
                // configuration to some.
                final boolean wasEmpty = configuration == null;
                // Despite the parameter name, the argument is the JSON text itself; null keeps the
                // current configuration.
                if (jsonUrl != null) {
                    // If parsing throws, configuration and loaded keep their old values and no
                    // listener is notified.
                    configuration = new JSONObject(jsonUrl);
                    loaded = true;
                }

                //only if the old content was empty, trigger the reload.
                if (wasEmpty) {
                    // Also runs when the argument was null and nothing was held before, so
                    // listeners can be told while isLoaded is still false.
                    notifyListeners();
                }

            } catch (JSONException e) {
                Log.e("Ralsavia", "PPApplication.LoadConfigurationFromJson - error: " + e.getMessage(), e);
            }
        }
    }

    private void notifyListeners() {
        // Runs on the loadFromJson thread while it holds this object's monitor, in registration
        // order.
        for (ConfigurationListener listener : listeners) {
            listener.onConfigurationLoaded(this);
        }
    }

    public void addListener(ConfigurationListener listener) {
        listeners.add(listener);
    }

    public void removeListener(ConfigurationListener listener) {
        listeners.remove(listener);
    }

    public int getColorOrThrow(String key) throws MissingConfigKeyException, IllegalArgumentException {
        final String value = getConfiguration(key);

        if (TextUtils.isEmpty(value)) {
            throw new MissingConfigKeyException(key);
        }
        // A "#" is added when missing, so "ff8800" and "#ff8800" give the same colour; text that
        // Color.parseColor rejects raises IllegalArgumentException.
        return Color.parseColor(value.startsWith("#") ? value : "#" + value);
    }

    public int getColor(String key, int defColor) {
        try {
            return getColorOrThrow(key);
        } catch (MissingConfigKeyException | IllegalArgumentException e) {
            Log.d("Ralsavia", e.getMessage());
        }
        return defColor;
    }

    public boolean getConfigurationBoolean(String key) {
        final String value = getConfiguration(key);
        // True only for "true" in any letter case; a missing key gives false.
        return Boolean.parseBoolean(value);
    }

    public boolean getConfigurationBooleanWithDefault(String key, String defaultValue) {
        final String value = getConfigurationWithDefault(key, defaultValue);
        return Boolean.parseBoolean(value);
    }


    public ChangeLevel compareConfiguration(JSONObject newConfig, List<String> changedPanels) {
        ChangeLevel result = ChangeLevel.NONE;
        List<String> panels = null;

        final DisplayType displayType = PPApplication.getDisplayType();

        if (configuration != null) {
            //check if addons or configuration have changed.
            final JSONObject[] oldAddonsAndConfig = splitByDisplayType(configuration, displayType);
            final JSONObject[] newAddonsAndConfig = splitByDisplayType(newConfig, displayType);

            //check the general configuration first, then the addons
            if ((oldAddonsAndConfig[0].length() != newAddonsAndConfig[0].length()) || !jsonEquals(oldAddonsAndConfig[0], newAddonsAndConfig[0])) {
                result = ChangeLevel.FULL;
            } else if ((oldAddonsAndConfig[1].length() != newAddonsAndConfig[1].length()) || !jsonEquals(oldAddonsAndConfig[1], newAddonsAndConfig[1])) {
                result = ChangeLevel.STRUCTURE;
                // Only STRUCTURE fills the list, and changedPanels is appended to, not cleared.
                panels = getChangedPanels(oldAddonsAndConfig[1], newAddonsAndConfig[1], displayType);
            }
        } else {
            // With nothing held yet, any new configuration counts as FULL.
            result = ChangeLevel.FULL;
        }

        if (panels != null) {
            changedPanels.addAll(panels);
        }
        return result;
    }

    /**
     * Reports a panel only when it exists in both maps and its URL lists differ in length or at
     * any index; for example, [a, b] against [a, c] differs at index 1. Panels that were added or
     * removed are not reported.
     */
    private List<String> getChangedPanels(JSONObject oldCfg, JSONObject newCfg, DisplayType displayType) {
        final List<String> result = new ArrayList<String>();

        final Map<String, List<String>> oldPanels = getNewsstandPanels(oldCfg, displayType);
        final Map<String, List<String>> newPanels = getNewsstandPanels(newCfg, displayType);

        for (String key : oldPanels.keySet()) {
            final List<String> oldPages = oldPanels.get(key);
            final List<String> newPages = newPanels.get(key);

            if (newPages != null) {
                if (oldPages.size() != newPages.size()) {
                    result.add(key);
                } else {
                    for (int i = 0; i < oldPages.size(); ++i) {
                        if (!oldPages.get(i).equals(newPages.get(i))) {
                            result.add(key);
                            break;
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Walks indices 1 to 200 and groups page URLs under panel names. A "newsstand-panel-i-name"
     * starts a new top-level group and sets the panel used for second-level keys. Otherwise a
     * second-level name starts a subgroup, and with neither the current group continues. A group
     * is stored when the next one starts.
     */
    private Map<String, List<String>> getNewsstandPanels(JSONObject config, DisplayType displayType) {
        final Map<String, List<String>> result = new HashMap<String, List<String>>();
        String configKey="";
        String panel="";
        String key="";
        List<String> pages= new ArrayList<String>();

        // we should check if there exist more than 200 pages, currently we support only 200
        for(int i=1;i<201; i++){
            configKey = String.format("newsstand-panel-%d-name", i);
            String val=resolveConfiguration(configKey,"",displayType, config);
            // Example: "News" at index 1 with url u1, nothing at index 2, and
            // second-level-news-panel-3-name "Sport" with url u3 give News → [u1] and Sport →
            // [u3].
            if(!TextUtils.isEmpty(val)){
                // Before the first name key is empty, so URLs met earlier are dropped with their
                // list; a repeated name replaces the earlier group in the map.
                if(!TextUtils.isEmpty(key)){
                    result.put(key,pages);
                }
                pages=new ArrayList<String>();
                panel=val;
            }else {
                configKey=String.format("second-level-%s-panel-%d-name", panel.toLowerCase(), i);
                val=resolveConfiguration(configKey,"",displayType,config);
                if(!TextUtils.isEmpty(val)){
                    if(!TextUtils.isEmpty(key)){
                        result.put(key,pages);
                    }
                    pages=new ArrayList<String>();
                }else {
                    // Neither name exists, so the current group name is carried forward.
                    val=key;
                }
            }

            configKey = String.format("newsstand-panel-%d-url", i);
            String url=resolveConfiguration(configKey,"",displayType,config);
            if(TextUtils.isEmpty(url)){
                configKey=String.format("second-level-%s-panel-%d-url", panel.toLowerCase(), i);
                url=resolveConfiguration(configKey,"",displayType,config);
            }
            if(!TextUtils.isEmpty(url)){
                pages.add(url);
            }
            // key now names the group that holds this index's URL.
            key=val;
        }

        // The last open group is stored under its current key, like the groups before it.
        if(!TextUtils.isEmpty(key)){
            result.put(key,pages);
        }

        return result;
    }


    /**
     * Compares o1's keys only, using Object.equals on each pair of values; a key missing from o2
     * makes get throw, which counts as unequal.
     */
    private boolean jsonEquals(JSONObject o1, JSONObject o2) {
        boolean result = true;
        final Iterator<String> keys = o1.keys();

        while (keys.hasNext()) {
            final String key = keys.next();
            try {
                Object obj1 = o1.get(key);
                Object obj2 = o2.get(key);

                if (!obj1.equals(obj2)) {
                    result = false;
                    break;
                }


            } catch (JSONException e) {
                com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                result = false;
                break;
            }
        }

        return result;
    }

    private JSONObject[] splitByDisplayType(JSONObject cfg, DisplayType displayType) {
        final JSONObject addons = new JSONObject();
        final JSONObject config = new JSONObject();
        // Holds the other display's suffix, so keys meant for the other device are dropped from
        // both halves.
        final String displayTypeName = displayType == DisplayType.DISPLAY_TABLET ? "-phone" : "-tablet";

        try {
            // Works on a reparsed copy, so removing the deploy-type keys leaves cfg untouched and
            // keeps them out of the comparison.
            final JSONObject clone = new JSONObject(cfg.toString());

            clone.remove("deploy-type");
            clone.remove("deploy-type-tablet");
            clone.remove("deploy-type-phone");

            final Iterator<String> keys = clone.keys();

            while (keys.hasNext()) {
                final String key = keys.next();
                if (!key.endsWith(displayTypeName)) {
                    // Example on a phone: "ui-tint-tablet" is dropped,
                    // "newsstand-panel-2-url-phone" goes to the panel half and "ui-tint" goes to
                    // the general half.
                    if (key.startsWith("newsstand-panel-") || key.startsWith("de-") || key.startsWith("second-level-")) {
                        addons.put(key, clone.get(key));
                    } else {
                        config.put(key, clone.get(key));
                    }
                }
            }

        } catch (JSONException e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }

        return new JSONObject[]{config, addons};
    }

    public void loadGallery(final String imgUrl, final ImageLoader.ResultCallback callback) {
        Dispatcher.dispatch(this);
        contentLoader.loadImage(imgUrl, new ImageLoader.ResultCallback() {
            @Override
            public void onResult(String url, String path) {
                // Read when the image result arrives, not at call time; if the substituted base is
                // "gallery/view" and the loaded url is "img1", the callback gets
                // "gallery/view?url=img1" with the path unchanged.
                final String baseUrl=getGalleryUrl();
                String galleryUrl=baseUrl+"?url="+url;
                callback.onResult(galleryUrl, path);
            }
        });
    }

    private String getGalleryUrl() {
        final String galleryUrl = RalsaviaUtilities.replaceParameters(getConfiguration("gallery-url"));
        return galleryUrl;
    }
}
