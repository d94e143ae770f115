/*
 * Writes the tracker, session and application straight into an AppNavigator's fields, which works
 * only because those fields are package-private and this class shares their package.
 */
package com.ralsavia.paperlitsp.di.navigation;

import com.ralsavia.paperlitcore.api.RalsaviaService;
import com.ralsavia.paperlitsp.SPApplication;
import com.ralsavia.reader.tracking.EventTracker;

public final class AppNavigatorMembersInjector {
    public static void injectApp(AppNavigator newsstandMenu, SPApplication app) {
        newsstandMenu.app = app;
    }

    public static void injectTracker(AppNavigator newsstandMenu, EventTracker tracker) {
        newsstandMenu.tracker = tracker;
    }

    public static void injectSession(AppNavigator newsstandMenu, RalsaviaService session) {
        newsstandMenu.userSession = session;
    }
}
