/*
 * Keeps remote configuration values keyed by string-resource names and pushes them into registered
 * views. A caller registers a ConfigHolder under a key resolved from a string resource id;
 * registration stores the holder in listenersByKey and at once binds any value already cached
 * under that key. showMessage parses a JSON document with "ui", "strings" and "newsstand" sections
 * into the shared values map, then creates and registers one watcher per section with this object
 * as the callback. Colour bindings turn a value into a colour, while display and label bindings
 * read the value as key=value pairs and take the entry named by their own resource id. The
 * unregister methods remove holders by view equality, and clear wipes the values, the listeners
 * and the watcher references.
 */
package com.ralsavia.paperlitsp.ui.binding;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralsavia.paperlitcore.configuration.ConfigHolder;
import com.ralsavia.paperlitcore.configuration.ConfigItemsView;
import com.ralsavia.paperlitcore.ui.web.ArticleView;
import com.ralsavia.paperlitsp.R;
import com.ralsavia.reader.service.firebase.FirebaseConfigWatcher;
import com.ralsavia.reader.support.FirebaseConfigParser;
import com.ralsavia.reader.support.RalsaviaUtilities;
import com.ralsavia.reader.logging.Logger;
import com.ralsavia.reader.view.PPTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;

public class LiveConfigurationManager implements ConfigItemsView {

    /**
     * Gates the addition and removal logging; the constructor resets it to false, so after any
     * instance is built that logging stays off.
     */
    private static boolean DEBUG = false;
    private final Context context;
    /**
     * Maps a resolved key string to its holders; addListener keeps any two holders for the same
     * view out of one list, because ViewBinding equality compares views.
     */
    private final Map<String, ArrayList<ConfigHolder>> listenersByKey;
    /**
     * Holds the latest value per key as a String, filled by cacheValues and read by
     * applyCachedValue when a holder registers.
     */
    private final Map<String, Object> values;

    /**
     * Set in showMessage and nulled in clear.
     */
    private FirebaseConfigWatcher uiFirebase;
    private FirebaseConfigWatcher stringsFirebase;
    private FirebaseConfigWatcher newsstandFirebase;

    public LiveConfigurationManager(Context applicationContext) {
        if (DEBUG) {
            DEBUG = false;
        }
        context = applicationContext;
        listenersByKey = new HashMap<String, ArrayList<ConfigHolder>>();
        values = new HashMap<String, Object>();
        // On a new instance this only sets the watcher fields to null, since both maps are still
        // empty.
        this.clear();
    }

    @Override
    public void setItemView(int stringResourceId, final View view) {
        if (null != view) {
            // Recolours a GradientDrawable or ColorDrawable background in place, so a shaped
            // background keeps its shape. Any other background is replaced by a plain colour, and
            // a view with no background is left unchanged.
            ViewBinding holder = new ViewBinding(view) {

                @Override
                public void bind(Object value) {
                    //transform value into a color
                    if (null != value) {
                        // Color.BLACK is passed as the default for a value that does not yield a
                        // colour.
                        int color = RalsaviaUtilities.getColorOrDefault(value.toString(), Color.BLACK);
                        View view = getView();
                        if (null != view && null != view.getBackground()) {
                            Drawable background = view.getBackground();
                            if (background instanceof GradientDrawable) {
                                ((GradientDrawable) background).setColor(color);
                            } else if (background instanceof ColorDrawable) {
                                ((ColorDrawable) background).setColor(color);
                            } else {
                                view.setBackgroundColor(color);
                            }
                        }
                    }
                }
            };
            setItemHolder(stringResourceId, holder);
        }
    }

    @Override
    public void setItemText(int stringResourceId, final TextView textView) {
        if (null != textView) {
            ViewBinding holder = new ViewBinding(textView) {

                @Override
                public void bind(Object value) {
                    //transform value into a color
                    if (null != value) {
                        int color = RalsaviaUtilities.getColorOrDefault(value.toString(), Color.BLACK);
                        TextView textView = ((TextView) getView());

                        textView.setTextColor(color);
                    }
                }
            };
            setItemHolder(stringResourceId, holder);
        }

    }

    @Override
    public void setItemImage(int stringResourceId, final ImageView imageView) {
        if (null != imageView) {
            ViewBinding holder = new ViewBinding(imageView) {

                @Override
                public void bind(Object value) {
                    //transform value into a color
                    if (null != value) {
                        int color = RalsaviaUtilities.getColorOrDefault(value.toString(), Color.BLACK);
                        ImageView imageView = ((ImageView) getView());

                        // Tints the current drawable with SRC_IN, which keeps the drawable's alpha
                        // shape and fills it with the colour; the image view must already have a
                        // drawable when a value arrives.
                        imageView.getDrawable()
                                .setColorFilter(color,
                                                PorterDuff.Mode.SRC_IN);
                    }
                }
            };
            setItemHolder(stringResourceId, holder);
        }

    }

    @Override
    public void setItemDisplay(final int stringResourceId, final ArticleView articleView) {

        ViewBinding holder = new ViewBinding(articleView.getView()) {
            @Override
            public void bind(Object value) {

                if (null != value) {
                    // The key is resolved from the resource id at each bind rather than at
                    // registration.
                    String key = context.getString(stringResourceId);
                    Map<String, Object> values = toMap(value);

                    if (values.containsKey(key)) {
                        String displayString = values.get(key).toString();
                        Logger.debug("String changed for key " + key + "; value: " + displayString);
                        articleView.handleUrl(displayString);
                    }
                }

            }

            // A Map value is used as it is, a String is parsed into pairs, and any other type
            // gives an empty map, so bind then finds no entry.
            private Map<String, Object> toMap(Object value) {
                Map<String, Object> values;
                if (value instanceof Map) {
                    values = (Map<String, Object>) value;
                } else if (value instanceof String) {
                    String str = value.toString();
                    // Splits only at commas followed by a new key and its "=". For example,
                    // "{title=Hello, world, lang=en}" splits into "{title=Hello, world" and "
                    // lang=en}", which become title -> "Hello, world" and lang -> "en".
                    String[] keyValuePairs = str.split(",(?=[^,=]*=)");
                    values = new HashMap<String, Object>();

                    for (String keyValuePair : keyValuePairs) {
                        if (false == TextUtils.isEmpty(keyValuePair)) {
                            // For "a=b=c" the key is "a" and the value is "b=c", because only
                            // the first "=" separates them.
                            String[] entry = keyValuePair.split("=", 2);

                            if (0 != entry.length) {
                                String key = extractKey(entry);
                                // A pair whose key part is empty, such as "=x", is skipped because
                                // extractKey returns null for it.
                                if (false == TextUtils.isEmpty(key)) {
                                    values.put(key, extractValue(entry));
                                }
                            }
                        }
                    }
                } else {
                    values = new HashMap<String, Object>();
                }

                return values;
            }

            private String extractKey(String[] entry) {
                String key = entry[0];
                if (TextUtils.isEmpty(key)) {
                    key = null;
                } else {
                    key = key.replace("{", "").trim();
                }

                return key;
            }

            private String extractValue(String[] entry) {
                String value = "";
                // A pair without "=", such as "flag", gets the empty string as its value.
                if (entry.length > 1) {
                    value = entry[1];
                    if (false == TextUtils.isEmpty(value)) {
                        value = value.replace("}", "").trim();
                    }
                }
                return value;
            }
        };
        // With a zero resource id nothing is registered, and the holder is discarded.
        if (0 != stringResourceId) {
            setItemHolder(R.string.pp_main_language, holder);
        }
    }

    /**
     * Works like setItemDisplay but writes the picked text into the view, which bind casts to
     * PPTextView, so the view passed in must be a PPTextView.
     */
    @Override
    public void setItemLabel(final int stringResourceId, final TextView textView) {


        ViewBinding holder = new ViewBinding(textView) {
            @Override
            public void bind(Object value) {

                if (null != value) {
                    String key = context.getString(stringResourceId);
                    Map<String, Object> values = toMap(value);

                    if (values.containsKey(key)) {
                        String label = values.get(key).toString();
                        Logger.debug("String changed for key " + key + "; value: " + label);
                        PPTextView pptextView = (PPTextView) getView();

                        // Skips setText when the text is unchanged, so repeated binds of the same
                        // value do not reset the view.
                        if (false == TextUtils.equals(label, pptextView.getText())) {
                            pptextView.setText(label);
                        }
                    }
                }

            }

            // Same parsing as the display binding's toMap; a change to the pair format has to be
            // made in both places.
            private Map<String, Object> toMap(Object value) {
                Map<String, Object> values;
                if (value instanceof Map) {
                    values = (Map<String, Object>) value;
                } else if (value instanceof String) {
                    String str = value.toString();
                    String[] keyValuePairs = str.split(",(?=[^,=]*=)");
                    values = new HashMap<String, Object>();

                    for (String keyValuePair : keyValuePairs) {
                        if (false == TextUtils.isEmpty(keyValuePair)) {
                            String[] entry = keyValuePair.split("=", 2);

                            if (0 != entry.length) {
                                String key = extractKey(entry);
                                if (false == TextUtils.isEmpty(key)) {
                                    values.put(key, extractValue(entry));
                                }
                            }
                        }
                    }
                } else {
                    values = new HashMap<String, Object>();
                }

                return values;
            }

            private String extractKey(String[] entry) {
                String key = entry[0];
                if (TextUtils.isEmpty(key)) {
                    key = null;
                } else {
                    key = key.replace("{", "").trim();
                }

                return key;
            }

            private String extractValue(String[] entry) {
                String value = "";
                if (entry.length > 1) {
                    value = entry[1];
                    if (false == TextUtils.isEmpty(value)) {
                        value = value.replace("}", "").trim();
                    }
                }
                return value;
            }
        };
        if (0 != stringResourceId) {
            setItemHolder(R.string.pp_main_language, holder);
        }
    }

    @Override
    public void setItemHolder(int stringResourceId, ConfigHolder configHolder) {

        // The listener is stored before the cached value is applied, so the holder is already
        // registered when it first binds.
        String key = context.getString(stringResourceId);
        //add listener
        addListener(configHolder, key);

        //set tracked value
        applyCachedValue(configHolder, key);

        logAddition(configHolder);

    }

    private void addListener(ConfigHolder configHolder, String key) {
        ArrayList<ConfigHolder> list = getOrCreateList(key, listenersByKey);
        // contains relies on ViewBinding.equals, which compares only views, so a second holder for
        // a view already registered under this key is dropped and the first one stays.
        if (false == list.contains(configHolder)) {
            list.add(configHolder);
        }
    }

    private void applyCachedValue(ConfigHolder configHolder, String key) {
        // Before showMessage has cached anything, registration binds nothing.
        if (values.containsKey(key)) {
            configHolder.bind(values.get(key));
        }
    }

    /**
     * Unregisters every holder bound to the view, under all keys, using a
     * throwaway ViewKey as the equality probe.
     */
    @Override
    public void unregisterView(View view) {
        int removedCount = 0;
        for (String key : listenersByKey.keySet()) {
            // ArrayList.remove drops only the first equal holder, which is enough because
            // addListener allows at most one per view per key; removedCount therefore counts keys.
            // A null view removes nothing, because the equality check fails when this probe's view
            // is null.
            if (listenersByKey.get(key).remove(new ViewKey(view))) {
                removedCount++;
            }
        }

        if (DEBUG) {
            logRemoval(view, removedCount);
        }
    }

    /**
     * Unregisters only the direct children of a view group, not the group
     * itself and not deeper descendants.
     */
    @Override
    public void unregisterChildViews(View view) {
        // A view that is not a ViewGroup, or a group with no children, leads to no removal.
        if (view instanceof ViewGroup) {
            int childsCount = ((ViewGroup) view).getChildCount();
            if (childsCount > 0) {
                for (int i = 0; i < childsCount; i++) {
                    unregisterView(((ViewGroup) view).getChildAt(i));
                }
            }
        }

    }

    @Override
    public void onValueChanged(Object keyConfiguration) {

    }

    @Override
    public void showMessage(String message) {
        //parse parameters
        parseConfig(message);

        // The watchers are created only after the parsed values are cached, and each one receives
        // this object.
        uiFirebase = new FirebaseConfigWatcher("ui",context,this);
        uiFirebase.register();
        stringsFirebase = new FirebaseConfigWatcher("strings",context,this);
        stringsFirebase.register();
        newsstandFirebase = new FirebaseConfigWatcher("newsstand",context,this);
        newsstandFirebase.register();

    }

    /**
     * Each parsed section map stays null until its toMap call succeeds. If parsing the root fails,
     * nothing is cached; if toMap fails for "strings", the "ui" map is already set and is still
     * cached.
     */
    private void parseConfig(String firebaseRemoteConfig) {
        Map<String, Object> ui = null;
        Map<String, Object> strings = null;
        Map<String, Object> newsstand = null;
        try {
            FirebaseConfigParser root = new FirebaseConfigParser(firebaseRemoteConfig);

            FirebaseConfigParser uiConfig = new FirebaseConfigParser(root.getString("ui"));
            FirebaseConfigParser stringsConfig = new FirebaseConfigParser(root.getString("strings"));
            FirebaseConfigParser newsstandConfig = new FirebaseConfigParser(root.getString("newsstand"));

            ui = uiConfig.toMap();
            strings = stringsConfig.toMap();
            newsstand = newsstandConfig.toMap();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        cacheValues(ui);
        cacheValues(strings);
        cacheValues(newsstand);
    }

    /**
     * Sections are cached in the order ui, strings, newsstand, so a key present in several
     * sections ends up with the newsstand value. Every value is stored as its toString form.
     */
    private void cacheValues(Map<String, Object> ui) {
        if (null != ui && false == ui.isEmpty()) {
            for (String key : ui.keySet()) {
                values.put(key, ui.get(key).toString());
            }
        }
    }

    /**
     * Creates the list for a key on first use, so callers always get a non-null list.
     */
    private ArrayList<ConfigHolder> getOrCreateList(String key, Map<String, ArrayList<ConfigHolder>> map) {
        if (false == map.containsKey(key)) {
            map.put(key, new ArrayList<ConfigHolder>());
        }

        return map.get(key);
    }

    private void logRemoval(View view, int removedCount) {
        if (null != view) {
            logStatus("removing " + view.getClass().toString() + " " + removedCount + " times");
        } else {
            Logger.warn("Trying to remove a null view!!!!");
        }
    }

    /**
     * Returns before touching the holder's view unless DEBUG is set.
     */
    private void logAddition(ConfigHolder ILiveConfigurationListener) {
        if (!DEBUG) {
            return;
        }

        logStatus("adding " + ILiveConfigurationListener.getView().getClass().toString());
    }

    /**
     * Builds one line per key with its number of registered holders and logs them as a single
     * message.
     */
    private void logStatus(String message) {
        Set<String> keys = listenersByKey.keySet();
        String log = "\nILiveConfigurationListener [" + message + "] status: \n";
        for (String key : keys) {
            log += "[" + key + "] : " + listenersByKey.get(key).size() + " \n";
        }
        Logger.info(log);

    }

    /**
     * A binding whose bind does nothing, used only as an equality probe in unregisterView.
     */
    private class ViewKey extends ViewBinding {

        public ViewKey(View view) {
            super(view);
        }

        @Override
        public void bind(Object value) {

        }

    }

    /**
     * Empties every list before clearing the map, so a holder list that is still referenced
     * elsewhere is left empty too.
     */
    public void clearListeners() {
        for (String key : listenersByKey.keySet()) {
            listenersByKey.get(key).clear();
        }

        listenersByKey.clear();
    }

    @Override
    public void clear() {

        // Only the references are dropped here; nothing in this method acts on the watchers
        // themselves.
        uiFirebase = null;
        stringsFirebase = null;
        newsstandFirebase = null;
        values.clear();
        clearListeners();
    }
}
