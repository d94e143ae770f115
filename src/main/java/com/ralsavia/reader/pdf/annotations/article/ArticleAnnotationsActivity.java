/*
 * Shows a swipeable set of annotation articles, one ArticleFragment per URL from the launching
 * intent's "article_urls" extra, and opens at the page whose URL equals the intent's data URI. The
 * toolbar offers a share item. It also offers a play/pause item driving a TextToSpeechPlayer when
 * the current article has a non-empty base URL, and the player reports back through the
 * TtsCallback methods to show or hide a progress bar. Page changes arrive through
 * ArticlePageListener into onArticleChanged, which rebuilds the menu and sets the activity result
 * from the current article. Toolbar and pagination colours start from resources and may be
 * replaced from the injected configuration's "ui" JSON. They are applied again whenever the "ui"
 * watcher delivers non-null values.
 */
package com.ralsavia.reader.pdf.annotations.article;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.ralsavia.paperlitcore.configuration.AppConfiguration;
import com.ralsavia.paperlitcore.configuration.ConfigItemsView;
import com.ralsavia.paperlitcore.manager.StringUtils;
import com.ralsavia.reader.PPApplication;
import com.ralsavia.reader.model.IssueCatalog;
import com.ralsavia.reader.model.issue.PPIssue;
import com.ralsavia.reader.pdf.GestureRegistry;
import com.ralsavia.reader.pdf.R;
import com.ralsavia.reader.service.firebase.FirebaseCallback;
import com.ralsavia.reader.service.firebase.FirebaseConfigWatcher;
import com.ralsavia.reader.support.CompatUtils;
import com.ralsavia.reader.support.RalsaviaUtilities;
import com.ralsavia.reader.support.TextToSpeechPlayer;
import com.ralsavia.reader.n.drawable.BitmapDrawableLoader;
import com.ralsavia.reader.logging.DebugChecks;
import com.ralsavia.reader.tracking.EventTracker;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ArticleAnnotationsActivity extends AppCompatActivity implements TextToSpeechPlayer.TtsCallback {

    /**
     * Set from outside through ArticleAnnotationsActivityInjector; loadColors accepts null here
     * and then keeps the resource colours.
     */
    AppConfiguration configuration;
    /**
     * Also injected; handed to ArticlePageListener in setupPager and used by trackCurrentArticle.
     */
    EventTracker analytics;
    ConfigItemsView settings;

    private ProgressBar progressBar;
    /**
     * Created in onCreate before handleIntent, because setupPager passes this instance to
     * ArticlePageListener.
     */
    private TextToSpeechPlayer ttsController;
    /**
     * Ordered URLs from the intent; index i is pager page i, and getArticleUrl indexes it
     * directly.
     */
    private String[] articleUrls;
    private ArticlePagerAdapter pagerAdapter;
    private ViewPager viewPager;
    private ImageView nextArrow;
    private ImageView prevArrow;
    /**
     * This and tintColor are filled from colour resources in loadColors, then possibly overwritten
     * from the configuration JSON and later from remote "ui" values.
     */
    private int primaryBackgroundColor;
    private int tintColor;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        // The play/pause item exists only when the current page has speech text. The article is
        // read from the adapter's fragment cache, so this can be false on the first build and
        // become true after onArticleChanged invalidates the menu.
        if (hasSpeechText()) {
            getMenuInflater().inflate(R.menu.play_pause_menu, menu);

            MenuItem item = findPlayPauseItem(menu);
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            // A spinner stands in as the action view until onPrepareOptionsMenu loads the real
            // icon and clears it.
            ProgressBar pb = new ProgressBar(this);
            item.setActionView(pb);
        }

        // Item id 1 is the literal that onOptionsItemSelected matches for share.
        menu.add(Menu.NONE, 1, Menu.NONE, getString(R.string.sp_share))
                .setIcon(android.R.drawable.ic_menu_share)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        if (hasSpeechText()) {
            MenuItem item = findPlayPauseItem(menu);
            updatePlayPauseIcon(item);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returning false for ids not handled here lets the framework pass the selection on.
        boolean result = true;
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            // The home button is the close icon set in setupToolbar; speech is paused before the
            // activity finishes.
            stopAndFinish();
        } else if (itemId == R.id.menu_item_play_pause) {
            togglePlayback();
        } else if (itemId == 1) {
            shareArticle();
        } else {
            result = false;
        }
        return result;
    }

    /**
     * The chooser gets the article title followed by the Play Store URL as title and subject, and
     * the description as text; nothing is sent while the current page's article is not loaded.
     */
    private void shareArticle() {
        String url = RalsaviaUtilities.getPlayStoreUrl(this);

        IssueCatalog newArticle = getCurrentArticle();
        if (newArticle != null) {
            // share
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_TITLE, newArticle.getTitle() + " " + url);
            intent.putExtra(Intent.EXTRA_SUBJECT, newArticle.getTitle() + " " + url);
            intent.putExtra(Intent.EXTRA_TEXT, newArticle.getDescription());
            intent.setType("*/*");
            startActivity(Intent.createChooser(intent, getResources().getText(com.ralsavia.readers.R.string.sp_share)));
        }
    }

    private void stopAndFinish() {
        if (ttsController != null) {
            ttsController.pause();
        }
        finish();
    }

    /**
     * A playing player is paused; otherwise speaking starts on getCurrentArticleText and issue
     * progress is tracked. In both cases the menu is rebuilt so onPrepareOptionsMenu swaps the
     * icon.
     */
    private void togglePlayback() {
        DebugChecks.assertNotNull(ttsController);
        if (ttsController != null) {
            if (ttsController.isPlaying()) {
                ttsController.pause();

            } else {
                ttsController.speak(getCurrentArticleText());
                trackCurrentArticle();
            }

            invalidateOptionsMenu();
        }
    }

    private void trackCurrentArticle() {
        PPIssue pi = PPApplication.getInstance().getCurrentIssue();
        IssueCatalog newArticle = getCurrentArticle();
        if (newArticle != null) {
            // The article's first section serves as the progress index passed to
            // trackIssueProgress.
            int newArticleIndex = newArticle.getFirstSection();
            analytics.trackIssueProgress(pi, newArticleIndex);
        }
    }

    private MenuItem findPlayPauseItem(Menu menu) {
        return menu.findItem(com.ralsavia.paperlitcore.R.id.menu_item_play_pause);
    }

    /**
     * Replaces the spinner set in onCreateOptionsMenu with the play or pause bitmap; if the bitmap
     * cannot be loaded the spinner stays.
     */
    private void updatePlayPauseIcon(MenuItem item) {
        DebugChecks.assertNotNull(ttsController);
        if (ttsController != null) {
            BitmapDrawable drawable = createPlayPauseIcon();
            if (drawable != null) {
                item.setActionView(null);
                item.setIcon(drawable);
            }
        }
    }

    private BitmapDrawable createPlayPauseIcon() {
        BitmapDrawableLoader loader = new BitmapDrawableLoader(getResources(), getAssets());
        // "tts_icon" is shown while idle so the button starts playback, and "pause_icon" while
        // speaking.
        if (ttsController != null && !ttsController.isPlaying()) {

            return loader.loadWithFallback("tts_icon", 24, tintColor);
        } else {
            return loader.loadWithFallback("pause_icon", 24, tintColor);
        }
    }

    private boolean hasSpeechText() {
        String currentArticleText = getCurrentArticleText();
        return !StringUtils.isEmpty(currentArticleText);
    }

    public String getArticleUrl(int position) {
        return articleUrls != null ? articleUrls[position] : null;
    }

    /**
     * Null before the pager adapter exists or when the fragment at that position has not been
     * created yet.
     */
    public IssueCatalog getArticleAt(int position) {
        return pagerAdapter != null ? pagerAdapter.getArticleAt(position) : null;
    }

    private IssueCatalog getCurrentArticle() {
        if (viewPager != null && pagerAdapter != null) {
            int page = viewPager.getCurrentItem();
            return pagerAdapter.getArticleAt(page);
        } else {
            return null;
        }
    }

    /**
     * The text handed to the player is the article's getBaseUrl value, with null turned into "" by
     * Guava's nullToEmpty; no current article also gives "".
     */
    private String getCurrentArticleText() {
        IssueCatalog currentArticle = getCurrentArticle();
        return (currentArticle != null) ? com.google.common.base.Strings.nullToEmpty(currentArticle.getBaseUrl()) : "";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.article_annotation_activity);

        GestureRegistry.register(this);

        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        PPApplication.applyActivityTransitionByType(this, 3, 2);
        // Order matters here. Colours must be loaded before setupToolbar tints the toolbar and
        // close icon, and the toolbar must be the support action bar before configureActionBar
        // reads it. The player must exist before handleIntent builds the pager listener.
        bindProgressBar();
        loadColors();
        setupToolbar();
        configureActionBar();
        createTtsController();
        handleIntent();
        fetchRemoteConfig();
    }

    private void bindProgressBar() {
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
    }

    /**
     * Player callbacks are moved onto the main thread with runOnUiThread before the progress bar
     * is touched; the bar is visible while speech plays and gone when it ends.
     */
    @Override
    public void onPlaybackStart() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ArticleAnnotationsActivity.this.progressBar.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onPlaybackEnd() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ArticleAnnotationsActivity.this.progressBar.setVisibility(View.GONE);
            }
        });
    }

    @Override
    protected void onPause() {
        // Pausing when leaving the screen stops speech in the background, and invalidating the
        // menu makes the icon show play again on return.
        DebugChecks.assertNotNull(ttsController);
        super.onPause();
        if (ttsController != null) {
            ttsController.pause();
            invalidateOptionsMenu();
        }
    }

    @Override
    protected void onDestroy() {
        // Uses stop rather than the pause used in onPause, since the activity is being destroyed.
        super.onDestroy();
        if (ttsController != null) {
            ttsController.stop();
        }
    }

    /**
     * Reports the current article's first section under "last.article.viewed.page" with result
     * code 1. If that page's article is not loaded yet, no result is set and any earlier one
     * stands.
     */
    private void setResultWithArticle() {
        Intent resultData = new Intent();
        int pos = viewPager.getCurrentItem();
        IssueCatalog ic = pagerAdapter.getArticleAt(pos);
        if (ic != null) {
            resultData.putExtra("last.article.viewed.page", ic.getFirstSection());
            setResult(1, resultData);
        }
    }

    private void createTtsController() {
        ttsController = new TextToSpeechPlayer(this, this);
    }

    /**
     * Needs both a data URI and extras; without either the activity finishes without building the
     * pager.
     */
    private void handleIntent() {
        DebugChecks.assertNotNull(ttsController);
        DebugChecks.assertNotNull(getIntent());
        DebugChecks.assertNotNull(getIntent().getData());
        Uri uri = getIntent().getData();
        if ((uri != null) && (getIntent().getExtras() != null)) {
            articleUrls = (String[]) getIntent().getExtras().get("article_urls");

            // Example: with urls {"a","b","c"} and data "b" the index is 1, so the pager opens on
            // page 1 with both arrows enabled.
            int initialPosition = findArticleIndex(uri, articleUrls);

            setupPager(initialPosition);
            setupArrows(initialPosition);

        } else {
            finish();
        }
    }

    /**
     * Two page listeners end up on the pager. This ArticlePageListener handles tracking, speech
     * reset and the result, and the one added in setupArrows handles arrow states.
     */
    private void setupPager(int initialPosition) {
        pagerAdapter = new ArticlePagerAdapter(getSupportFragmentManager(), articleUrls);
        viewPager = (ViewPager) findViewById(R.id.annotations_pager);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ArticlePageListener(this, analytics, ttsController));
        viewPager.setCurrentItem(initialPosition);
    }

    /**
     * The arrows must be found here before applyColors tints their drawables, and their initial
     * state is set for the opening page because onPageSelected is not relied on for it.
     */
    private void setupArrows(int initialPosition) {
        nextArrow = (ImageView) findViewById(R.id.btn_next_article);
        setupArrowClick(nextArrow, 1);

        prevArrow = (ImageView) findViewById(R.id.btn_prev_article);
        setupArrowClick(prevArrow, -1);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                updateArrowStates(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        applyColors();
        updateArrowStates(initialPosition);
    }

    /**
     * Also called from the remote-config callback, so it relies on setupArrows having assigned
     * both arrows.
     */
    private void applyColors() {
        ViewGroup cont = (ViewGroup) findViewById(R.id.rl_pagination);
        cont.setBackgroundColor(primaryBackgroundColor);
        prevArrow.getDrawable().setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
        nextArrow.getDrawable().setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
    }

    /**
     * The offset (+1 or -1) is added to the current page; a disabled arrow from updateArrowStates
     * does not deliver clicks at the ends.
     */
    private void setupArrowClick(ImageView arrow, final int offset) {
        arrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int currentPosition = viewPager.getCurrentItem();
                viewPager.setCurrentItem(currentPosition + offset);
            }
        });
    }

    /**
     * Next is enabled only while a later page exists, and previous only after page 0. With 3 pages
     * at position 2, next is disabled (2 > 2 is false) and previous is enabled.
     */
    private void updateArrowStates(int position) {
        setArrowEnabled(nextArrow, (pagerAdapter.getCount() - 1) > position);
        setArrowEnabled(prevArrow, position > 0);
    }

    /**
     * Disabled arrows are dimmed to half opacity.
     */
    private void setArrowEnabled(ImageView view, boolean enabled) {
        view.setEnabled(enabled);
        view.setAlpha(enabled ? 1.0f : 0.5f);
    }

    /**
     * Compares uri.toString() exactly against each entry and returns the first match, or -1 when
     * none matches.
     */
    private int findArticleIndex(Uri uri, String[] articleUrls) {
        String s = uri.toString();
        for (int i = 0; i < articleUrls.length; i++) {
            if (articleUrls[i].equals(s)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Resource colours are the defaults. Values from the configuration JSON replace them only when
     * configuration is set and isPlatformBillingEnabled returns true.
     */
    private void loadColors() {
        primaryBackgroundColor = CompatUtils.getColor(this, R.color.primary_background_color_1);
        tintColor = CompatUtils.getColor(this, R.color.primary_tint_color_1);

        if (configuration != null && configuration.isPlatformBillingEnabled()) {
            loadRemoteColors();
        }
    }

    private void loadRemoteColors() {
        primaryBackgroundColor = readColor(getString(R.string.key_primary_background_color_1), primaryBackgroundColor);
        tintColor = readColor(getString(R.string.key_primary_tint_color_1), tintColor);
    }

    /**
     * Reads ui.<key> from the configuration JSON and passes it to getColorOrDefault with the
     * current colour as fallback. A missing "ui" object or key throws JSONException, which is
     * printed and leaves defaultColor.
     */
    private int readColor(String key, int defaultColor) {
        int color = defaultColor;

        try {
            JSONObject config = configuration.getJsonObject();
            String cfgColor = (String) ((JSONObject) config.get("ui")).get(key);
            color = RalsaviaUtilities.getColorOrDefault(cfgColor, color);

        } catch (JSONException e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }

        return color;
    }

    /**
     * Can run again from the remote-config callback. Each run re-tints the toolbar, re-registers
     * it as the action bar and rebuilds the close icon in the current tint.
     */
    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(com.ralsavia.paperlitcore.R.id.toolbar);
        toolbar.setBackgroundColor(primaryBackgroundColor);
        toolbar.setTitleTextColor(tintColor);
        setSupportActionBar(toolbar);

        BitmapDrawable icon = createCloseIcon();
        if (icon != null) {
            toolbar.setNavigationIcon(icon);
        }
    }

    private BitmapDrawable createCloseIcon() {
        BitmapDrawableLoader loader = new BitmapDrawableLoader(getResources(), getAssets());
        // Loads the asset named "ui-browser-close-icon", tinted with tintColor.
        return loader.loadWithFallback(String.format("ui-browser-%s-icon", "close"), 24, tintColor);
    }

    /**
     * Home is enabled as the close button while the up arrow and title are hidden, so the
     * toolbar's close icon is what shows.
     */
    private void configureActionBar() {
        ActionBar aBar = getSupportActionBar();
        if (aBar != null) {
            aBar.setHomeButtonEnabled(true);
            aBar.setDisplayHomeAsUpEnabled(false);
            aBar.setDisplayShowHomeEnabled(true);
            aBar.setDisplayShowTitleEnabled(false);
        }
    }

    /**
     * Each non-null delivery on the "ui" watcher is a map whose two colour keys replace the
     * current colours, with the current values as fallback. The toolbar and pagination are then
     * recoloured.
     */
    private void fetchRemoteConfig() {
        FirebaseConfigWatcher firebaseWatcher = new FirebaseConfigWatcher("ui", this, new FirebaseCallback() {
            @Override
            public void onValueChanged(Object data) {

                if (data != null) {
                    HashMap settings = (HashMap) data;
                    // Each key is expected in the map, since toString is called on its value.
                    String primaryBackgroundColor = settings.get(ArticleAnnotationsActivity.this.getString(R.string.key_primary_background_color_1)).toString();
                    ArticleAnnotationsActivity.this.primaryBackgroundColor = RalsaviaUtilities.getColorOrDefault(primaryBackgroundColor, ArticleAnnotationsActivity.this.primaryBackgroundColor);

                    String tintColor = settings.get(ArticleAnnotationsActivity.this.getString(R.string.key_primary_tint_color_1)).toString();
                    ArticleAnnotationsActivity.this.tintColor = RalsaviaUtilities.getColorOrDefault(tintColor, ArticleAnnotationsActivity.this.tintColor);

                    ArticleAnnotationsActivity.this.bindProgressBar();
                    ArticleAnnotationsActivity.this.setupToolbar();

                    ArticleAnnotationsActivity.this.applyColors();
                }
            }
        });

        firebaseWatcher.register();
    }

    /**
     * Called by ArticlePageListener after each page selection. It rebuilds the menu so play/pause
     * reflects the new page, and updates the activity result.
     */
    public void onArticleChanged() {
        invalidateOptionsMenu();

        setResultWithArticle();
    }
}
