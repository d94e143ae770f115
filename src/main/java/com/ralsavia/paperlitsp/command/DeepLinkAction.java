/*
 * Maps each deep-link action name to a factory for the ActionCommand that carries it out. Every
 * constant overrides createCommand, checks that the activity and URI are not null, and builds one
 * command bound to the activity. Most commands get the URI's raw path as their action string.
 * TRACKEVENT, SSOLOGIN and UPDATEDPMTOKEN get the raw query instead. SSOLOGOUT, OPENARCHIVE and
 * RESTOREPURCHASES take no URI data at all.
 */
package com.ralsavia.paperlitsp.command;

import android.support.v4.app.FragmentActivity;

import java.net.URI;

import kotlin.jvm.internal.Intrinsics;

public enum DeepLinkAction {

    /**
     * Each constant below follows one pattern: null-check both arguments, then construct exactly
     * one command. None of them reads the scheme or host of the URI.
     */
    OPENNEWSSTANDSEARCH {
        @Override
        public ActionCommand createCommand(FragmentActivity activity, URI uri) {
            // These checks throw at once with the parameter name, so a null argument is caught
            // here rather than inside the command.
            Intrinsics.checkParameterIsNotNull(activity, "activity");
            Intrinsics.checkParameterIsNotNull(uri, "uri");
            return new OpenNewsstandSearchCommand(activity, uri.getRawPath());
        }
    },
    OPENBOOKMARKS {
        @Override
        public ActionCommand createCommand(FragmentActivity activity, URI uri) {
            Intrinsics.checkParameterIsNotNull(activity, "activity");
            Intrinsics.checkParameterIsNotNull(uri, "uri");
            return new OpenBookmarksCommand(activity, uri.getRawPath());
        }
    },
    OPENNEWSSTAND {
        @Override
        public ActionCommand createCommand(FragmentActivity activity, URI uri) {
            Intrinsics.checkParameterIsNotNull(activity, "activity");
            Intrinsics.checkParameterIsNotNull(uri, "uri");
            return new OpenNewsstandCommand(activity, uri.getRawPath());
        }
    },
    /**
     * READ and OPENISSUE build the same BuyIssueCommand from the raw path, so both names behave
     * alike.
     */
    READ {
        @Override
        public ActionCommand createCommand(FragmentActivity activity, URI uri) {
            Intrinsics.checkParameterIsNotNull(activity, "activity");
            Intrinsics.checkParameterIsNotNull(uri, "uri");
            return new BuyIssueCommand(activity, uri.getRawPath());
        }
    },
    OPENISSUE {
        @Override
        public ActionCommand createCommand(FragmentActivity activity, URI uri) {
            Intrinsics.checkParameterIsNotNull(activity, "activity");
            Intrinsics.checkParameterIsNotNull(uri, "uri");
            return new BuyIssueCommand(activity, uri.getRawPath());
        }
    },
    OPENFEED {
        @Override
        public ActionCommand createCommand(FragmentActivity activity, URI uri) {
            Intrinsics.checkParameterIsNotNull(activity, "activity");
            Intrinsics.checkParameterIsNotNull(uri, "uri");
            return new SelectChannelCommand(activity, uri.getRawPath());
        }
    },
    OPENWEBCONTENT {
        @Override
        public ActionCommand createCommand(FragmentActivity activity, URI uri) {
            Intrinsics.checkParameterIsNotNull(activity, "activity");
            Intrinsics.checkParameterIsNotNull(uri, "uri");
            return new OpenConfigItemCommand(activity, uri.getRawPath());
        }
    },
    OPENSETTINGS {
        @Override
        public ActionCommand createCommand(FragmentActivity activity, URI uri) {
            Intrinsics.checkParameterIsNotNull(activity, "activity");
            Intrinsics.checkParameterIsNotNull(uri, "uri");
            return new ShowPresenterCommand(activity, uri.getRawPath());
        }
    },
    OPENACCOUNT {
        @Override
        public ActionCommand createCommand(FragmentActivity activity, URI uri) {
            Intrinsics.checkParameterIsNotNull(activity, "activity");
            Intrinsics.checkParameterIsNotNull(uri, "uri");
            return new OpenAccountCommand(activity, uri.getRawPath());
        }
    },
    OPENLASTISSUE {
        @Override
        public ActionCommand createCommand(FragmentActivity activity, URI uri) {
            Intrinsics.checkParameterIsNotNull(activity, "activity");
            Intrinsics.checkParameterIsNotNull(uri, "uri");
            return new ReadLatestIssueCommand(activity, uri.getRawPath());
        }
    },
    REDEEMCOUPON {
        @Override
        public ActionCommand createCommand(FragmentActivity activity, URI uri) {
            Intrinsics.checkParameterIsNotNull(activity, "activity");
            Intrinsics.checkParameterIsNotNull(uri, "uri");
            return new RedeemCouponCommand(activity, uri.getRawPath());
        }
    },
    OPENCONTACTUS {
        @Override
        public ActionCommand createCommand(FragmentActivity activity, URI uri) {
            Intrinsics.checkParameterIsNotNull(activity, "activity");
            Intrinsics.checkParameterIsNotNull(uri, "uri");
            return new OpenContactUsCommand(activity, uri.getRawPath());
        }
    },
    OPENCREDITS {
        @Override
        public ActionCommand createCommand(FragmentActivity activity, URI uri) {
            Intrinsics.checkParameterIsNotNull(activity, "activity");
            Intrinsics.checkParameterIsNotNull(uri, "uri");
            return new OpenCreditsCommand(activity, uri.getRawPath());
        }
    },
    OPENLATESTISSUE {
        @Override
        public ActionCommand createCommand(FragmentActivity activity, URI uri) {
            Intrinsics.checkParameterIsNotNull(activity, "activity");
            Intrinsics.checkParameterIsNotNull(uri, "uri");
            return new OpenLatestIssueCommand(activity, uri.getRawPath());
        }
    },
    /**
     * OPENUI maps to CloseActivityCommand; the command class, not the constant name, decides what
     * runs.
     */
    OPENUI {
        @Override
        public ActionCommand createCommand(FragmentActivity activity, URI uri) {
            Intrinsics.checkParameterIsNotNull(activity, "activity");
            Intrinsics.checkParameterIsNotNull(uri, "uri");
            return new CloseActivityCommand(activity, uri.getRawPath());
        }
    },
    OPENSSO {
        @Override
        public ActionCommand createCommand(FragmentActivity activity, URI uri) {
            Intrinsics.checkParameterIsNotNull(activity, "activity");
            Intrinsics.checkParameterIsNotNull(uri, "uri");
            return new LoadPresenterCommand(activity, uri.getRawPath());
        }
    },
    OPENSUBSCRIPTIONS {
        @Override
        public ActionCommand createCommand(FragmentActivity activity, URI uri) {
            Intrinsics.checkParameterIsNotNull(activity, "activity");
            Intrinsics.checkParameterIsNotNull(uri, "uri");
            return new ResetPresenterCommand(activity, uri.getRawPath());
        }
    },
    /**
     * Executing the resulting CrashCommand always throws a CrashException.
     */
    CRASH {
        @Override
        public ActionCommand createCommand(FragmentActivity activity, URI uri) {
            Intrinsics.checkParameterIsNotNull(activity, "activity");
            Intrinsics.checkParameterIsNotNull(uri, "uri");
            return new CrashCommand(activity, uri.getRawPath());
        }
    },
    RATETHISAPP {
        @Override
        public ActionCommand createCommand(FragmentActivity activity, URI uri) {
            Intrinsics.checkParameterIsNotNull(activity, "activity");
            Intrinsics.checkParameterIsNotNull(uri, "uri");
            return new RateAppCommand(activity, uri.getRawPath());
        }
    },
    DISMISS {
        @Override
        public ActionCommand createCommand(FragmentActivity activity, URI uri) {
            Intrinsics.checkParameterIsNotNull(activity, "activity");
            Intrinsics.checkParameterIsNotNull(uri, "uri");
            return new DismissCommand(activity, uri.getRawPath());
        }
    },
    TRACKEVENT {
        @Override
        public ActionCommand createCommand(FragmentActivity activity, URI uri) {
            Intrinsics.checkParameterIsNotNull(activity, "activity");
            Intrinsics.checkParameterIsNotNull(uri, "uri");
            return new TrackEventCommand(activity, uri.getRawQuery());
        }
    },
    SSOLOGIN {
        @Override
        public ActionCommand createCommand(FragmentActivity activity, URI uri) {
            Intrinsics.checkParameterIsNotNull(activity, "activity");
            Intrinsics.checkParameterIsNotNull(uri, "uri");
            // SSOLOGIN passes the raw query the same way, so its parameters keep their percent
            // escapes and may be null.
            return new SsoLoginCommand(activity, uri.getRawQuery());
        }
    },
    SSOLOGOUT {
        @Override
        public ActionCommand createCommand(FragmentActivity activity, URI uri) {
            Intrinsics.checkParameterIsNotNull(activity, "activity");
            Intrinsics.checkParameterIsNotNull(uri, "uri");
            // Apart from the null check, the URI is ignored; StartSsoCommand is built from the
            // activity alone.
            return new StartSsoCommand(activity);
        }
    },
    UPDATEDPMTOKEN {
        @Override
        public ActionCommand createCommand(FragmentActivity activity, URI uri) {
            Intrinsics.checkParameterIsNotNull(activity, "activity");
            Intrinsics.checkParameterIsNotNull(uri, "uri");
            // Unlike TRACKEVENT and SSOLOGIN, this constant fails before building the command when
            // the URI has no query, because getRawQuery is null then and the expression check
            // throws.
            String rawQuery = uri.getRawQuery();
            Intrinsics.checkExpressionValueIsNotNull(rawQuery, "uri.rawQuery");
            return new ApiTrackingCommand(activity, rawQuery);
        }
    },
    REQUIREBILLINGPROCESS {
        @Override
        public ActionCommand createCommand(FragmentActivity activity, URI uri) {
            Intrinsics.checkParameterIsNotNull(activity, "activity");
            Intrinsics.checkParameterIsNotNull(uri, "uri");
            // getRawPath is null only for an opaque URI such as ralsavia:x without the double
            // slash. This check makes that case throw here instead of handing null to
            // RefreshApiCommand.
            String rawPath = uri.getRawPath();
            Intrinsics.checkExpressionValueIsNotNull(rawPath, "uri.rawPath");
            return new RefreshApiCommand(activity, rawPath);
        }
    },
    OPENHEADERFEED {
        @Override
        public ActionCommand createCommand(FragmentActivity activity, URI uri) {
            Intrinsics.checkParameterIsNotNull(activity, "activity");
            Intrinsics.checkParameterIsNotNull(uri, "uri");
            // This is the same raw path check, so OPENHEADERFEED also rejects opaque URIs before
            // reaching OpenHeaderFeedCommand, whose constructor checks its action for null as
            // well.
            String rawPath = uri.getRawPath();
            Intrinsics.checkExpressionValueIsNotNull(rawPath, "uri.rawPath");
            return new OpenHeaderFeedCommand(activity, rawPath);
        }
    },
    OPENARCHIVE {
        @Override
        public ActionCommand createCommand(FragmentActivity activity, URI uri) {
            Intrinsics.checkParameterIsNotNull(activity, "activity");
            Intrinsics.checkParameterIsNotNull(uri, "uri");
            // OPENARCHIVE and RESTOREPURCHASES take nothing from the URI; their commands are built
            // from the activity only.
            return new PublicationListCommand(activity);
        }
    },
    RESTOREPURCHASES {
        @Override
        public ActionCommand createCommand(FragmentActivity activity, URI uri) {
            Intrinsics.checkParameterIsNotNull(activity, "activity");
            Intrinsics.checkParameterIsNotNull(uri, "uri");
            return new RestorePurchaseCommand(activity);
        }
    };

    /**
     * Each constant must override this. Both arguments are expected to be non-null, and each call
     * returns a new command.
     */
    public abstract ActionCommand createCommand(FragmentActivity activity, URI uri);
}
