/*
 * Assigns the application's shared collaborators onto an SPApplication instance through one static
 * overload per collaborator type. Each overload writes exactly one field of the receiver, so the
 * calls are independent and can be made in any order; calling one twice just replaces the earlier
 * value. The receiver's fields are assigned directly, so they must be visible from this package.
 * Nothing here checks for null, and a null dependency is stored as given.
 */
package com.ralsavia.paperlitsp;

import com.ralsavia.paperlitcore.configuration.AppConfiguration;
import com.ralsavia.paperlitcore.domain.AuthInfo;
import com.ralsavia.paperlitcore.util.FontManager;
import com.ralsavia.paperlitsp.app.services.NotificationSetup;
import com.ralsavia.paperlitsp.bitmapcache.ImageLoader;
import com.ralsavia.reader.ApplicationState;
import com.ralsavia.reader.download.cache.PageCache;
import com.ralsavia.reader.model.favorites.store.FavoriteStore;
import com.ralsavia.reader.model.issue.IssueBuilder;
import com.ralsavia.reader.model.notes2.NotesStorage;
import com.ralsavia.reader.model.remotearchive.IssueArchive;
import com.ralsavia.reader.model.rects.store.RectStore;
import com.ralsavia.reader.support.DownloadNotification;
import com.ralsavia.reader.support.Loadable;
import com.ralsavia.reader.support.ReaderCallbacks;
import com.ralsavia.reader.tracking.EventTracker;

/**
 * Holds only static setters and no state of its own, so the same receiver can be filled in by
 * several callers without coordination.
 */
public final class SPApplicationInjector {
    /**
     * Java picks the overload at compile time from the argument's static type. A value whose
     * declared type is a subtype of two of these parameter types would be ambiguous and needs a
     * cast to choose the target field.
     */
    public static void injectDependency(final SPApplication receiver, final ApplicationState dependency) {
        receiver.applicationState = dependency;
    }
    
    public static void injectDependency(final SPApplication receiver, final PageCache dependency) {
        receiver.pageCache = dependency;
    }
    
    public static void injectDependency(final SPApplication receiver, final FavoriteStore dependency) {
        receiver.favoriteStore = dependency;
    }
    
    public static void injectDependency(final SPApplication receiver, final RectStore dependency) {
        receiver.rectStore = dependency;
    }
    
    public static void injectDependency(final SPApplication receiver, final NotesStorage dependency) {
        receiver.notesStorage = dependency;
    }
    
    public static void injectDependency(final SPApplication receiver, final IssueArchive dependency) {
        receiver.issueArchive = dependency;
    }
    
    public static void injectDependency(final SPApplication receiver, final DownloadNotification dependency) {
        receiver.downloadNotification = dependency;
    }
    
    public static void injectDependency(final SPApplication receiver, final AppConfiguration dependency) {
        receiver.appConfiguration = dependency;
    }
    
    /**
     * Loadable is the one collaborator stored under a generic name; it still goes only to the
     * receiver's loadable field.
     */
    public static void injectDependency(final SPApplication receiver, final Loadable dependency) {
        receiver.loadable = dependency;
    }
    
    public static void injectDependency(final SPApplication receiver, final IssueBuilder dependency) {
        receiver.issueBuilder = dependency;
    }
    
    public static void injectDependency(final SPApplication receiver, final ReaderCallbacks dependency) {
        receiver.readerCallbacks = dependency;
    }
    
    public static void injectDependency(final SPApplication receiver, final ImageLoader dependency) {
        receiver.imageLoader = dependency;
    }
    
    public static void injectDependency(final SPApplication receiver, final AuthInfo dependency) {
        receiver.authInfo = dependency;
    }
    
    public static void injectDependency(final SPApplication receiver, final EventTracker dependency) {
        receiver.eventTracker = dependency;
    }
    
    public static void injectDependency(final SPApplication receiver, final FontManager dependency) {
        receiver.fontManager = dependency;
    }
    
    public static void injectDependency(final SPApplication receiver, final NotificationSetup dependency) {
        receiver.notificationSetup = dependency;
    }
}
