/*
 * Text view that styles itself from layout attributes and configuration keys and strips Greek
 * accents from every text it shows, optionally uppercasing it. Construction reads textAllCaps
 * first, then the custom attributes. It then chooses an asset font or a configured font URL, and
 * finally applies size, colours and text from keys built on the label. Using a font URL registers
 * a remote watcher that refetches the font file and swaps the typeface whenever the remote value
 * changes; detaching unregisters it. Because setText is overridden, text set by the super
 * constructor, by init and by callers all passes through the stripper.
 */
package com.ralsavia.reader.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.ralsavia.paperlitcore.R;
import com.ralsavia.reader.PPApplication;
import com.ralsavia.reader.ReaderHost;
import com.ralsavia.reader.exceptions.MissingConfigKeyException;
import com.ralsavia.reader.model.PPConfiguration;
import com.ralsavia.reader.service.firebase.FirebaseCallback;
import com.ralsavia.reader.service.firebase.FirebaseConfigWatcher;
import com.ralsavia.reader.support.GreekAccentStripper;
import com.ralsavia.reader.download.cache.CacheCallback;
import com.ralsavia.reader.download.cache.PageCache;

import java.io.File;

/**
 * A TextView styled from configuration keys derived from a label attribute, with a font that can
 * be replaced remotely while attached.
 */
public class PPConfigurableTextView extends AppCompatTextView {

    /**
     * Application instance, used to resolve typefaces by family name, by configuration key with a
     * default URL, and from a file.
     */
    private ReaderHost fontHelper;
    /**
     * Configuration singleton that supplies sizes, colours and text by key.
     */
    private PPConfiguration config;
    /**
     * Set from the capitalize attribute and read on every setText. Its false start means text set
     * before init reads the attribute is not uppercased.
     */
    private boolean capitalize = false;
    /**
     * Value of textAllCaps, passed to the accent stripper with every text.
     */
    private boolean allCaps;
    /**
     * Set only by applyFontUrl. It stays null when an asset font was given or when neither label
     * nor default URL exists, and detach then has nothing to unregister.
     */
    private FirebaseConfigWatcher remoteFontLoader;

    /**
     * Each constructor calls init after super, so attributes are read only after TextView has set
     * up its own state.
     */
    public PPConfigurableTextView(Context context) {
        super(context);
        init(context, null);
    }

    public PPConfigurableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context, attrs);
    }

    public PPConfigurableTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init(context, attrs);
    }

    /**
     * Order matters: typeface first, then the label's size, colours and text, then the explicit
     * colour attributes. The explicit colours therefore override the label's colours.
     */
    private void init(Context context, AttributeSet attrs) {

        // In the layout editor none of the application or configuration singletons are touched, so
        // the view keeps plain TextView styling.
        if (isInEditMode()) {
            return;
        }

        // Read after the super constructor, so text set by the TextView constructor was stripped
        // with allCaps still false.
        readAllCapsAttribute(context, attrs);

        fontHelper = PPApplication.getInstance();
        config = PPConfiguration.getInstance();

        // enables font smoothing
        setPaintFlags(getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);


        String configurationLabel = null;
        String configurationTextColor = null;
        String configurationBackgroundColor = null;
        String defaultFontUrl = null;
        String assetFont = null;

        if (attrs != null) {
            // Reads the custom attribute set with no default style attribute or resource. The
            // typed array must be recycled, hence the finally block.
            TypedArray a = context.getTheme()
                                  .obtainStyledAttributes(attrs, R.styleable.PPTextView2, 0, 0);
            try {
                configurationLabel = a.getString(R.styleable.PPTextView2_configuration_label);
                configurationTextColor =
                    a.getString(R.styleable.PPTextView2_configuration_text_color);
                configurationBackgroundColor =
                    a.getString(R.styleable.PPTextView2_configuration_background_color);
                defaultFontUrl =
                    a.getString(R.styleable.PPTextView2_configuration_default_font_url);
                assetFont = a.getString(R.styleable.PPTextView2_asset_font);
                capitalize = a.getBoolean(R.styleable.PPTextView2_capitalize, false);
            } finally {
                a.recycle();
            }
            // Layout text was already set by the super constructor while capitalize was still
            // false. Setting it again runs setText now that capitalize is known, so the text is
            // uppercased.
            if (capitalize) {
                setText(getText());
            }
        }

        // An asset font takes priority. The remote font watcher is only registered when no asset
        // font is given.
        if (!loadAssetFont(assetFont)) {
            applyFontUrl(configurationLabel, defaultFontUrl);
        }

        setupFromConfigurationLabel(configurationLabel);

        // Here the attribute value is itself the configuration key, used without any label suffix.
        if (!TextUtils.isEmpty(configurationTextColor)) {
            setTextColorFromConfiguration(configurationTextColor);
        }

        if (!TextUtils.isEmpty(configurationBackgroundColor)) {
            setBackgroundColorFromConfiguration(configurationBackgroundColor);
        }
    }

    private boolean loadAssetFont(String assetFont) {
        if (!TextUtils.isEmpty(assetFont)) {
            // The attribute value is passed to the host as a font family name.
            setTypeface(fontHelper.getTypefaceByFamily(assetFont));
            return true;
        }
        return false;
    }

    /**
     * For label "title" the keys are "title-font-size", "title-font-color",
     * "title-background-color" and "title-text". Missing keys leave the current values.
     */
    public void setupFromConfigurationLabel(String configurationLabel) {
        if (!TextUtils.isEmpty(configurationLabel)) {
            setTextSizeFromConfiguration(configurationLabel + "-font-size");
            setTextColorFromConfiguration(configurationLabel + "-font-color");
            setBackgroundColorFromConfiguration(configurationLabel + "-background-color");
            setTextFromConfiguration(configurationLabel + "-text");
        }
    }

    public void applyFontUrl(String configurationLabel, String defaultFontUrl) {
        // Runs when either the label or the default URL is present.
        if (!TextUtils.isEmpty(configurationLabel) || !TextUtils.isEmpty(defaultFontUrl)) {
            // With a null label and a non-empty default URL, string concatenation gives the key
            // "null-font-url".
            String fontUrlKey = configurationLabel + "-font-url";
            // The host receives both the key and the default URL to resolve the initial typeface.
            Typeface tf = fontHelper.getTypefaceByName(fontUrlKey, defaultFontUrl);
            setTypeface(tf);

            // When the remote value for fontUrlKey changes, the new URL's file is fetched through
            // PageCache and then applied as the typeface.
            remoteFontLoader = new FirebaseConfigWatcher(fontUrlKey, getContext(), new FirebaseCallback() {
                @Override
                public void onValueChanged(Object newValue) {
                    // The new value's toString is used as the URL. Each delivered file is turned
                    // into a typeface and applied at once.
                    PageCache.getInstance()
                             .getCachedUrlAsync(newValue.toString(), new CacheCallback() {
                                 @Override
                                 public void onFile(String url, File file) {
                                     Typeface newTf =
                                         fontHelper.getTypefaceFromFile(file);
                                     setTypeface(newTf);
                                 }
                             });
                }
            });
            // Paired with unregister in onDetachedFromWindow.
            remoteFontLoader.register();
        }
    }

    private void setTextFromConfiguration(String configurationKey) {
        String text = config.getConfiguration(configurationKey);
        // Empty or missing text leaves the current text in place.
        if (!TextUtils.isEmpty(text)) {
            setText(text);
        }
    }

    /**
     * A missing key or an unparsable colour is only logged, and the background is left unchanged.
     */
    private void setBackgroundColorFromConfiguration(String configKey) {
        try {
            setBackgroundColor(config.getColorOrThrow(configKey));
        } catch (MissingConfigKeyException | IllegalArgumentException ex) {
            Log.d("Ralsavia", ex.getMessage());
        }
    }

    /**
     * Only a missing key is caught here; an IllegalArgumentException reaches the caller.
     */
    private void setTextColorFromConfiguration(String configurationKey) {
        try {
            setTextColor(config.getColorOrThrow(configurationKey));
        } catch (MissingConfigKeyException ex) {
            ThrowableExtension.printStackTrace(ex);
        }
    }

    private void setTextSizeFromConfiguration(String configurationKey) {
        // For label "title" this reads "title-font-size"; a value of "18" gives an 18 sp text
        // size.
        String fontSizeString = config.getConfiguration(configurationKey);
        if (!TextUtils.isEmpty(fontSizeString)) {
            // The value is read in sp; a non-numeric string throws NumberFormatException.
            setTextSize(TypedValue.COMPLEX_UNIT_SP, Float.parseFloat(fontSizeString));
        }
    }

    @Override
    public void setText(CharSequence text, BufferType type) {

        CharSequence textToDraw = text;

        // A null text skips the stripper and reaches super.setText as null.
        if (textToDraw != null) {
            // toString drops any spans in the incoming CharSequence before stripping. The allCaps
            // flag from construction goes along with the text.
            textToDraw = new GreekAccentStripper().strip(text.toString(), allCaps);
        }
        // A String result is uppercased with the default locale when capitalize is set. Any other
        // CharSequence is passed through as is.
        if (textToDraw instanceof String) {
            super.setText(textToDraw, type);
            // The second call determines the text that is shown. capitalize is read at call time,
            // which is why init sets the text again once the attribute has been read.
            super.setText(capitalize ? textToDraw.toString().toUpperCase() : (String) textToDraw, type);
        } else {
            super.setText(textToDraw, type);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stop remote font updates once the view leaves the window.
        if (remoteFontLoader != null) {
            remoteFontLoader.unregister();
        }
        super.onDetachedFromWindow();
    }

    /**
     * With null attrs, only the theme's textAllCaps applies.
     */
    private void readAllCapsAttribute(Context context, AttributeSet attrs) {
        TypedArray a;
        if (attrs != null) {
            a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.textAllCaps});
        } else {
            a = context.obtainStyledAttributes(new int[]{android.R.attr.textAllCaps});
        }
        // Index 0 of the one-element attribute array is textAllCaps; when the attribute is absent
        // it reads as false.
        allCaps = a.getBoolean(0, false);
        a.recycle();
    }
}
