/*
 * Maps each command name a page can send to the native handler that runs it, with one map per web
 * view. Names are case-sensitive and are matched against the first path segment of the incoming
 * URL, and a name not in the map is ignored. Building the map constructs AdvStartCommand and the
 * tracking commands, whose constructors call GapBridge, so a dispatcher must be set on GapBridge
 * before the first map is created.
 */
package com.ralsavia.gap;

import android.webkit.WebView;

import com.ralsavia.gap.actions.AgedCachedFileHandler;
import com.ralsavia.gap.actions.ArchivedIssuesHandler;
import com.ralsavia.gap.actions.CachedFileHandler;
import com.ralsavia.gap.actions.CachedPageUrlHandler;
import com.ralsavia.gap.actions.IssueLoadHandler;
import com.ralsavia.gap.actions.KeyExistsHandler;
import com.ralsavia.gap.actions.NewsstandPanelHandler;
import com.ralsavia.gap.actions.UrlOpenHandler;
import com.ralsavia.gap.advert.AdvCachedUrlCommand;
import com.ralsavia.gap.advert.AdvReadyCommand;
import com.ralsavia.gap.advert.AdvStartCommand;
import com.ralsavia.gap.analytics.TrackActionCommand;
import com.ralsavia.gap.analytics.TrackEventCommand;
import com.ralsavia.gap.analytics.TrackStateCommand;
import com.ralsavia.gap.cache.ClearContentPlugin;
import com.ralsavia.gap.cache.RegisterContentPlugin;
import com.ralsavia.gap.cache.ReleaseContentPlugin;
import com.ralsavia.gap.cache.SetContentFieldsPlugin;
import com.ralsavia.gap.cache.UnregisterContentPlugin;
import com.ralsavia.gap.dialog.AlertPlugin;
import com.ralsavia.gap.dialog.ConfirmPlugin;
import com.ralsavia.gap.dialog.PromptPlugin;
import com.ralsavia.gap.event.PageChangePlugin;
import com.ralsavia.gap.favorites.FavoriteAddHandler;
import com.ralsavia.gap.favorites.FavoriteRemoveHandler;
import com.ralsavia.gap.favorites.FavoritesListHandler;
import com.ralsavia.gap.file.ReadFilePlugin;
import com.ralsavia.gap.file.WriteFilePlugin;
import com.ralsavia.gap.events.CreatedEvent;
import com.ralsavia.gap.events.InitializedEvent;
import com.ralsavia.gap.events.PausedEvent;
import com.ralsavia.gap.events.ResumedEvent;
import com.ralsavia.gap.events.StartedEvent;
import com.ralsavia.gap.events.StoppedEvent;
import com.ralsavia.gap.overlay.FullscreenPlugin;
import com.ralsavia.gap.overlay.GetLastOverlayRectPlugin;
import com.ralsavia.gap.overlay.GetOverlayRectPlugin;
import com.ralsavia.gap.overlay.InlinePlugin;
import com.ralsavia.gap.overlay.OverlayPositionHelper;
import com.ralsavia.gap.commands.InviteFriendsCommand;
import com.ralsavia.gap.commands.LoginCommand;
import com.ralsavia.gap.commands.LoginStatusCommand;
import com.ralsavia.gap.commands.LogoutCommand;
import com.ralsavia.gap.commands.ShareCommand;
import com.ralsavia.reader.webview.JsCommand;

import java.util.HashMap;

/**
 * Every handler is created once here and reused for all calls from its web view, so any state a
 * handler keeps in fields is shared across those calls.
 */
public class GapCommandMap extends HashMap<String, JsCommand> {

	public GapCommandMap(WebView webView) {
		super();

		//reflection
		put("isMethodSupported", new KeyExistsHandler(this));

		//files
		put("getCachedUrl", new AgedCachedFileHandler());
		// Handlers that take webView are tied to this view; the others are built without one.
		put("getState", new NewsstandPanelHandler(webView));

		// events
		put("onPageChange", new PageChangePlugin(webView));
		put("getIssueMetadata", new CachedFileHandler());
		put("getArchivedIssues", new ArchivedIssuesHandler());
		put("deleteArchivedIssue", new IssueLoadHandler());
		put("getCachedPageUrl", new CachedPageUrlHandler());
		put("openUrl", new UrlOpenHandler());

		//cache
		put("getResource", new RegisterContentPlugin(webView));
		put("notifyResourceUpdate", new ClearContentPlugin(webView));
		put("invalidateResourceOn",new SetContentFieldsPlugin(webView));
		put("invalidateResource", new UnregisterContentPlugin(webView));
		put("invalidateAllResources", new ReleaseContentPlugin(webView));

		// files
		put("readFile", new ReadFilePlugin());
		put("writeFile", new WriteFilePlugin());

		//adv
		put("advReady", new AdvReadyCommand());
		put("getCachedAdvUrl", new AdvCachedUrlCommand(webView));
    // Creating this instance hands it to the GapBridge dispatcher at once, and its tracker field
    // stays null until something binds it, for example through AdvStartCommandBinder.
    put("onAdStart", new AdvStartCommand());

		// dialogs
		put("alert", new AlertPlugin());
		put("confirm", new ConfirmPlugin());
		put("prompt", new PromptPlugin());

		// lifecycle
		put("created", new CreatedEvent(webView));
		put("initialized", new InitializedEvent(webView));
		put("paused", new PausedEvent(webView));
		put("resumed", new ResumedEvent(webView));
		put("started", new StartedEvent(webView));
		put("stopped", new StoppedEvent(webView));

		//tracking
        put("trackEvent", new TrackEventCommand());
        put("trackState", new TrackStateCommand());
		put("trackAction", new TrackActionCommand());

		//social
		put("login", new LoginCommand());
		put("logout", new LogoutCommand());
		put("getLoginStatus", new LoginStatusCommand());
		put("inviteFriends", new InviteFriendsCommand());
		put("share", new ShareCommand());

		//overlay
		OverlayPositionHelper helper = new OverlayPositionHelper(webView);
		put("prepareInline", new GetLastOverlayRectPlugin(helper));
		put("prepareFullscreen", new GetOverlayRectPlugin(helper));
		put("goInline", new InlinePlugin(webView));
		put("goFullscreen", new FullscreenPlugin(webView));

		//favorites
		put("getBookmarks", new FavoritesListHandler());
		put("removeBookmark", new FavoriteRemoveHandler());
		put("saveBookmark", new FavoriteAddHandler());
	}

}
