/*
 * Builds the options menu for a reader screen and returns a map from each added item id to the URL
 * that item triggers. First it adds every enabled toolbar command from the app configuration, each
 * with a negative id and an icon loaded asynchronously and tinted. Then it walks numbered
 * configuration keys built from the menu prefix and variant, and adds each slot that passes
 * shouldShowItem. Bookmark slots choose their icon from the favorite state. When the archive is
 * remote, they also start an archive check whose callback swaps the icon and rewrites the action
 * on the UI thread. The four package-private collaborator fields are read throughout build, so
 * they must be set before build is called; the constructor calls Injector.inject(this) with that
 * in mind.
 */
package com.ralsavia.paperlitsp.menu;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.view.MenuItemCompat;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.ralsavia.hpubreader.parser.HpubUtils;
import com.ralsavia.paperlitcore.configuration.AppConfiguration;
import com.ralsavia.paperlitcore.configuration.ToolbarCommand;
import com.ralsavia.paperlitsp.R;
import com.ralsavia.paperlitsp.util.Injector;
import com.ralsavia.paperlitsp.bitmapcache.ImageLoader;
import com.ralsavia.reader.PPApplication;
import com.ralsavia.reader.exceptions.MissingConfigKeyException;
import com.ralsavia.reader.model.ConfigurationResolver;
import com.ralsavia.reader.model.PPConfiguration;
import com.ralsavia.reader.model.ResultCallback;
import com.ralsavia.reader.model.favorites.store.FavoriteStore;
import com.ralsavia.reader.model.remotearchive.ArchiveType;
import com.ralsavia.reader.model.remotearchive.IssueArchive;
import com.ralsavia.reader.pdf.PPPdfReaderActivity;
import com.ralsavia.reader.support.RalsaviaUtilities;
import com.ralsavia.reader.support.StringPair;
import com.ralsavia.reader.n.drawable.BitmapDrawableLoader;
import com.ralsavia.reader.n.drawable.MenuBuilder;

import java.util.List;

public class ReaderMenuBuilder implements MenuBuilder {

    /**
     * Resolves each numbered item's title from its text key, falling back to a default title.
     */
    ConfigurationResolver publication;
    /**
     * Loads the toolbar command icons asynchronously; it is not used for the numbered items.
     */
    ImageLoader imageLoader;

    /**
     * Source of the toolbar commands added before the numbered items.
     */
    AppConfiguration configuration;

    /**
     * Used only to load the favorites list that decides whether a bookmark slot shows its filled
     * icon.
     */
    FavoriteStore archiveManager;


    /**
     * Leading part of every configuration key, as in "<prefix>-url-1" and "<prefix>-icon-1".
     */
    private final String menuPrefix;
    /**
     * Optional middle key segment; when empty, the keys go straight from "-url-" to the number,
     * e.g. "reader-url-2" instead of "reader-url-top-2".
     */
    private final String menuVariant;

    public ReaderMenuBuilder(final String menuPrefix, final String menuVariant) {
        this.menuPrefix = menuPrefix;
        this.menuVariant = menuVariant;

        Injector.inject(this);
    }

    @Override
    public SparseArray<StringPair> build(Menu menu,
                                         final PPConfiguration configuration,
                                         final Activity activity,
                                         final String bookmarkName,
                                         final int tintColor,
                                         final int menuSize,
                                         final int iconWidth,
                                         final boolean obfuscate)
    {
        // A single drawable loader is shared by every numbered item in this call, including the
        // delayed archive-icon callbacks.
        BitmapDrawableLoader drawableLoader = new BitmapDrawableLoader(activity.getResources(), activity.getAssets());
        SparseArray<StringPair> actions = new SparseArray<>();

        // Toolbar commands are added before the numbered slots, so their negative ids enter the
        // map first.
        addToolbarCommands(menu, activity, actions, tintColor);

        // Menú
        for (int i = 1; i <= menuSize + 1; i++) {
            // URL
            final String menuVariantSlug = TextUtils.isEmpty(this.menuVariant) ? "" : String.format("%s-", this.menuVariant);

            // With prefix "reader", variant "top" and i = 2 the key is "reader-url-top-2"; a
            // missing key leaves the slot unshown.
            String menuItemUrl = configuration
                    .getConfiguration(String.format("%s-url-%s%d", this.menuPrefix, menuVariantSlug, i));

            if (shouldShowItem(menuItemUrl, activity, obfuscate)) {
                // The variant slug is passed on so the text and icon keys use the same segment as
                // the URL key.
                addMenuItem(menu, configuration, activity, tintColor, iconWidth, drawableLoader, actions, i, menuVariantSlug, menuItemUrl, bookmarkName);
            }
        }

        // Entries for remote-archive bookmark slots may be put again later under the same id by
        // the archive callback, which replaces the earlier value.
        return actions;
    }

    /**
     * Disabled commands are skipped, but the index still advances, so ids can have gaps. With the
     * third command disabled, the ids used are -1, -2 and -4.
     */
    private void addToolbarCommands(Menu menu, final Activity activity, SparseArray<StringPair> actions, final int tintColor) {
        List<ToolbarCommand> toolbarCommands = configuration.getReaderCommands();
        for (int i = 0; i < toolbarCommands.size() ; i++) {
            final ToolbarCommand command = toolbarCommands.get(i);
            if (!command.isEnabled())
                continue;

            // ItemIds are normally defined as resources, but as we do not know how many we are going
            // to need, we derive the ID from the index.
            try {
                // Ids are -1..-n, taken from the command index, so they stay apart from the
                // positive numbered menu ids and resource ids added later.
                final MenuItem item = menu.add(Menu.NONE, -1 - i, Menu.NONE, command.getTitle());
                // Command icons are requested as 24dp squares, converted to pixels for this
                // device.
                int iconWidth = RalsaviaUtilities.dpToPx(activity.getApplicationContext(), 24);
                String iconUrl = command.getIconUrl();
                // The icon appears only when the loader calls back. SRC_IN paints the bitmap's
                // shape in tintColor, so the source colours are replaced.
                imageLoader.loadAsync(iconUrl, iconWidth, iconWidth, new ImageLoader.ImageCallback() {
                    @Override
                    public void setImageBitmap(Bitmap bitmap) {
                        Drawable additionalActionDrawable = new BitmapDrawable(activity.getResources(), bitmap);
                        additionalActionDrawable.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
                        item.setIcon(additionalActionDrawable);
                    }
                });
                // Both halves of the pair hold the command URL.
                actions.put(item.getItemId(), new StringPair(command.getUrl(), command.getUrl()));
                // The value 1 is MenuItem.SHOW_AS_ACTION_IF_ROOM.
                MenuItemCompat.setShowAsAction(item, 1);
            } catch (Exception e) {
                // A failure on one command is logged, and the loop continues with the next.
                ThrowableExtension.printStackTrace(e);
            }
        }
    }

    /**
     * Search and Edit are shown only inside the PDF reader; TOC follows the given flag;
     * any other non-empty URL is always shown.
     */
    private boolean shouldShowItem(String menuItemUrl, Activity activity, boolean obfuscate) {
        if(!TextUtils.isEmpty(menuItemUrl)) {
            switch(menuItemUrl.toLowerCase()){
                case "ralsavia://search":
                case "ralsavia://edit":
                    obfuscate = activity instanceof PPPdfReaderActivity;
                    break;
                // For the TOC the incoming flag is left unchanged and becomes the result.
                case "ralsavia://toc":
                    break;
                default:
                    obfuscate = true;
                    break;
            }

        } else obfuscate = false;

        // The parameter is reused as the result variable.
        return obfuscate;
    }

    /**
     * Adds one numbered slot: title from the resolver, an id, and an icon key chosen by URL type,
     * before applyIcon records the action.
     */
    private void addMenuItem(Menu menu, PPConfiguration configuration, Activity activity, int tintColor, int iconWidth, BitmapDrawableLoader drawableLoader, SparseArray<StringPair> actions, int i, String menuVariantSlug, String menuItemUrl, String bookmarkName) {
        final String menuTextKey = String.format("%s-text-%s%d", this.menuPrefix, menuVariantSlug, i);
        final String defaultTitle = String.format("Menu %d", i);
        // For slot 3 with no text key the title falls back to "Menu 3".
        final String menuItemTitle = publication.resolve(configuration, menuTextKey, defaultTitle);

        // Slot 3 takes the edit_option_menu resource id, so code matching that id finds it. Every
        // other slot uses its own number as the id.
        final int itemId = i == 3 ? R.id.edit_option_menu : i;
        final MenuItem menuItem = menu.add(Menu.NONE, itemId, Menu.NONE, menuItemTitle);
        menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

        // Icono
        String iconKey;

        if (menuItemUrl.startsWith("ralsavia://bookmarks")) {
            
            // Stays empty if the lookup throws MissingConfigKeyException. The key then becomes ""
            // or "-filled".
            String baseIconKey = "";
            try {
                if (PPApplication.getArchiveType() == ArchiveType.REMOTE_ARCHIVE) {
                    // For a remote archive the icon is a placeholder; the real icon is set later
                    // by the archive check.
                    baseIconKey = resolveBookmarkIcon(activity, tintColor, iconWidth, drawableLoader, actions, menuItemUrl, menuItem);
                } else {
                    // For prefix "reader", an empty variant and slot 2 this is "reader-icon-2". A
                    // bookmarked issue gets "reader-icon-2-filled".
                    baseIconKey = String.format("%s-icon-%s%d", this.menuPrefix, menuVariantSlug, i);
                }
            } catch (MissingConfigKeyException e) {
                ThrowableExtension.printStackTrace(e);
            }

            // Control marcador
            boolean bookmarked = HpubUtils.findBookmark(this.archiveManager.loadFavorites(), bookmarkName) != null;

            // Icono dependiendo si es marcador o no
            iconKey = bookmarked ? baseIconKey + "-filled" : baseIconKey;
        } else {
            // Non-bookmark slots always use their numbered icon key.
            iconKey = String.format("%s-icon-%s%d", this.menuPrefix, menuVariantSlug, i);
        }

        // Sets the icon now and records the slot's URL under its id.
        applyIcon(tintColor, iconWidth, drawableLoader, actions, menuItemUrl, menuItem, iconKey);
    }

    /**
     * Reads the issue and publication ids from the activity's intent extras and asks the issue
     * archive whether that issue is archived. The callback picks the archived or not-archived
     * asset, then posts applyIcon to the UI thread, because menu items must be changed there. The
     * returned key is the immediate placeholder.
     */
    private String resolveBookmarkIcon(Activity activity, int tintColor, int iconWidth, BitmapDrawableLoader drawableLoader, SparseArray<StringPair> actions, String menuItemUrl, MenuItem menuItem) {
        // check archive status
        Intent intent = activity.getIntent();
        String issueId = intent.getStringExtra("READER_INTENT_ISSUE_ID");
        String publicationId = intent.getStringExtra("READER_INTENT_PUBLICATION_ID");

        IssueArchive issueArchive = PPApplication.getInstance().getIssueModel();
        issueArchive.checkIssueArchived(publicationId, issueId, new ResultCallback<Boolean>() {
            @Override
            public void onResult(Boolean result) {
                // true selects the archived asset, and false selects the not-archived one.
                final String baseIconKey = result ? "/assets/archived-icon.png" : "/assets/not-archived-icon.png";
                // Menu items must be changed on the UI thread, so the update is posted there.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        applyIcon(tintColor, iconWidth, drawableLoader, actions, menuItemUrl, menuItem, baseIconKey);
                    }
                });
            }
        });
        // the not-archived icon is shown until the asynchronous check replaces it
        return "/assets/not-archived-icon.png";
    }

    /**
     * A null key leaves the item without an icon and without an action entry. A null drawable
     * still records the action, so the item works even when it has no icon.
     */
    private void applyIcon(int tintColor, int iconWidth, BitmapDrawableLoader drawableLoader, SparseArray<StringPair> actions, String menuItemUrl, MenuItem menuItem, String iconKey) {
        if (iconKey != null) {
            BitmapDrawable iconDrawable = drawableLoader.loadWithFallback(iconKey, iconWidth, tintColor);
            if (iconDrawable != null) {
                // setIcon returns the item itself, so the reassignment keeps the same item and id.
                menuItem = menuItem.setIcon(iconDrawable);
                MenuItemCompat.setShowAsAction(menuItem, MenuItem.SHOW_AS_ACTION_IF_ROOM);
            }
            actions.put(menuItem.getItemId(), new StringPair(menuItemUrl, menuItemUrl));
        }
    }
}
