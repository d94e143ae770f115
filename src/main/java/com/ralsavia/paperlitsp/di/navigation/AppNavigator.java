/*
 * Routes navigation requests from readers and screens: it opens issue readers, shows paywall,
 * sign-in, contact and credits dialogs, and places feed, archive, bookmark, web, coupon, settings
 * and search fragments into the NativeHomeView host. Opening an issue flows through
 * onPagesSelected, openReader and onAudioRequested, which picks a reader activity, resolves the
 * start page and launches it. Paywall requests go through showPaywall into showPaywallDialog. Most
 * actions record a path with the EventTracker, which only AppNavigatorMembersInjector sets, so it
 * must be injected before any tracking call.
 */
package com.ralsavia.paperlitsp.di.navigation;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.widget.Toast;

import com.ralsavia.billing.ResultCallback;
import com.ralsavia.billing.WaitingDialogTask;
import com.ralsavia.folioreader.PPFolioReaderActivity;
import com.ralsavia.hpubreader.hpub.view.activity.HpubReaderActivity;
import com.ralsavia.hpubreader.parser.adapter.ReaderActivity;
import com.ralsavia.paperlitcore.api.RalsaviaService;
import com.ralsavia.paperlitcore.configuration.AppConfiguration;
import com.ralsavia.paperlitsp.R;
import com.ralsavia.paperlitsp.SPApplication;
import com.ralsavia.paperlitsp.util.NativeHomeView;
import com.ralsavia.paperlitsp.presentation.sso.SSOFragment;
import com.ralsavia.paperlitsp.presentation.view.activity.PPNativeHomeActivity;
import com.ralsavia.paperlitsp.presentation.view.fragment.ArchiveIssueSelectionFragment;
import com.ralsavia.paperlitsp.presentation.view.fragment.ArchiveIssueSelectionFragmentTablet;
import com.ralsavia.paperlitsp.presentation.view.fragment.ContactUsDialogFragment;
import com.ralsavia.paperlitsp.presentation.view.fragment.CouponFragment;
import com.ralsavia.paperlitsp.presentation.view.fragment.CreditsDialogFragment;
import com.ralsavia.paperlitsp.presentation.view.fragment.FeedFragment;
import com.ralsavia.paperlitsp.presentation.view.fragment.PurchaseRestoreFragment;
import com.ralsavia.paperlitsp.presentation.view.fragment.SearchNewsstandDialogFragment;
import com.ralsavia.paperlitsp.presentation.view.fragment.SettingsFragment;
import com.ralsavia.paperlitsp.presentation.view.fragment.WebContentLiveFragment;
import com.ralsavia.paperlitsp.presentation.view.paywall.PaywallDialogFragment;
import com.ralsavia.paperlitsp.presentation.view.paywall.PaywallModel;
import com.ralsavia.paperlitsp.presentation.view.ChannelSelectionAction;
import com.ralsavia.paperlitsp.presentation.view.CommandUrlListener;
import com.ralsavia.reader.PPApplication;
import com.ralsavia.reader.model.IssueItem;
import com.ralsavia.reader.model.issue.IssueAccessState;
import com.ralsavia.reader.model.issue.PPIssue;
import com.ralsavia.reader.callbacks.ReaderCallbacks;
import com.ralsavia.reader.support.PageStore;
import com.ralsavia.reader.support.RalsaviaUtilities;
import com.ralsavia.reader.pdf.PPPdfReaderActivity;
import com.ralsavia.reader.tracking.EventTracker;
import com.ralsavia.readers.BaseReaderActivity;

import java.util.List;

public class AppNavigator implements ReaderCallbacks {
    /**
     * Set only by member injection, never by the constructor, and dereferenced by every tracking
     * call below.
     */
    EventTracker tracker;

    /**
     * Handed to WaitingDialogTask for the auto-renew check; the constructor sets it, and injection
     * may replace it.
     */
    RalsaviaService userSession;

    SPApplication app;

    /**
     * Read for the auto-renew and billing flags, and told about every reader that is opened.
     */
    private AppConfiguration configuration;

    /**
     * The constructor leaves tracker unset; AppNavigatorFactory injects it right after
     * construction.
     */
    public AppNavigator(NativeHomeView menu, AppConfiguration configuration, RalsaviaService session, SPApplication app) {
        this.fragmentHost = menu;
        this.configuration = configuration;
        this.userSession = session;
        this.app = app;
    }

    @Override
    public void onPagesSelected(FragmentActivity activity, IssueItem issue, int pageNumber, int[] viewportSize) {
        // Runs when the waiting task finishes: true opens the reader with the original page and
        // viewport, false shows a long error toast and opens nothing.
        ResultCallback callback = purchaseDone -> {
            if (purchaseDone) {
                openReader(activity, issue, pageNumber, viewportSize);
            } else {
                Toast.makeText(activity, R.string.sp_error_message, Toast.LENGTH_LONG).show();
            }

        };

        IssueAccessState accessState = issue.getAccessState();
        boolean preview = issue.isPreview();

        // Example: with auto-renew on, an archived issue or a preview opens at once, while a
        // current full issue first goes through the waiting task and opens only on a true result.
        // With auto-renew off, every issue opens directly.
        if (configuration.isNewsstandAutoRenew()) {
            if (accessState.isArchived() || preview) {
                openReader(activity, issue, pageNumber, viewportSize);
            } else {
                // The auto-renew check is keyed by the issue's unique id, which IssueModel keeps
                // as its issue number.
                new WaitingDialogTask(activity, userSession, callback,
                        issue.getIssueNumber()).execute();
            }
        } else {
            openReader(activity, issue, pageNumber, viewportSize);
        }
    }

    /**
     * Flattens the issue into the argument list of onAudioRequested, which picks the reader and
     * starts it. The issue keeps its variant type (pdf, hpub, folio or none) as its preview url;
     * the publication name travels as the purchase reason, which the readers hand back as their
     * publication title, and the cover uri as the hpub cover image.
     */
    public void openReader(FragmentActivity activity, IssueItem issue,
                           int pageNumber, int[] viewportSize) {
        onAudioRequested(activity,
                issue.getPublicationId(),
                issue.getIssueId(),
                issue.getPublicationName(),
                issue.getIssueName(),
                issue.getPreviewUrl(),
                issue.getPublicationName(),
                issue.getCoverUri().toString(),
                pageNumber,
                issue.isPreview(),
                viewportSize);
    }

    @Override
    public void onAudioRequested(FragmentActivity activity, String publicationId, String issueId,
                                 String publicationName, String issueName, String readerType,
                                 String issueReason, String hpubBook, int pageNumber, boolean isPreview,
                                 int[] viewportSize) {


        // Normalizing null keeps the switch and the equals check below from ever seeing null; such
        // a type then takes the PDF reader.
        if (readerType == null)
            readerType = "none";

        // The reader is started from the activity the application reports as current, not from the
        // activity argument, which only builds the intent and is passed to tracking.
        Activity current = PPApplication.getCurrentActivity();

        Intent readerIntent = null;

        // pdf, none and any unrecognized type all open PPPdfReaderActivity; hpub builds its intent
        // through HpubReaderActivity.createIntent with the page and book; folio also carries the
        // publication and issue names.
        switch (readerType) {
            case "pdf":
                readerIntent = new Intent(activity, PPPdfReaderActivity.class);
                readerIntent.putExtra("READER_INTENT_TAGS", viewportSize);
                readerIntent.putExtra("READER_INTENT_TAGS", viewportSize);
                break;
            case "hpub":
                readerIntent = HpubReaderActivity.createIntent(activity, publicationId, issueId, pageNumber, hpubBook, viewportSize);
                break;
            case "folio":
                readerIntent = new Intent(activity, PPFolioReaderActivity.class);
                readerIntent.putExtra("READER_INTENT_PUBLICATION_NAME", publicationName);
                readerIntent.putExtra("READER_INTENT_ISSUE_NAME", issueName);
                readerIntent.putExtra("READER_INTENT_TAGS", viewportSize);
                break;
            case "none":
            default:
                readerIntent = new Intent(activity, PPPdfReaderActivity.class);
                readerIntent.putExtra("READER_INTENT_TAGS", viewportSize);
                readerIntent.putExtra("READER_INTENT_TAGS", viewportSize);
        }

        // These extras go onto every reader intent, including the one createIntent builds for
        // hpub.
        readerIntent.putExtra("READER_INTENT_PUBLICATION_ID", publicationId);
        readerIntent.putExtra("READER_INTENT_ISSUE_ID", issueId);

        int targetPage;

        // A page of -1 means resume: for every type but hpub, the page PageStore holds for this
        // issue and publication is used. Example: pdf with -1 reads the stored page, hpub with -1
        // passes -1 on, and any other number is passed as given.
        if (pageNumber != -1 || readerType.equals("hpub")) {
            targetPage = pageNumber;
        } else {
            PageStore pageStore = new PageStore();
            targetPage = pageStore.getPage(issueId, publicationId);
        }

        readerIntent.putExtra("READER_INTENT_PAGE_NUMBER", targetPage);
        readerIntent.putExtra("READER_INTENT_PURCHASE_REASON", issueReason);
        readerIntent.putExtra("READER_INTENT_ISSUE_PREVIEW", isPreview);

        // This runs even when there is no current activity and no reader is started.
        configuration.openReader(publicationId, issueId,
                app.getDisplayMetrics(), RalsaviaUtilities.getDisplayType(app.getApplicationContext()));

        // With no current activity the intent is dropped, but the tracking below still happens.
        if (current != null) {
            if (current instanceof PPNativeHomeActivity) {
                ((PPNativeHomeActivity) current).setActiveSection(8);
            }

            current.startActivity(readerIntent);

            // Checked after startActivity, so the new reader is already launched before the old
            // screen finishes.
            if (shouldCloseActivity(readerType, current)) {
                current.finish();
            }
        }

        // Example: publication "p1" and issue "i9" give "reader/p1/i9". Both ids must be non-null,
        // since String.replace throws on a null replacement.
        String path = "reader/{publicationId}/{issueId}";

        path = path.replace("{publicationId}", publicationId);
        path = path.replace("{issueId}", issueId);

        tracker.trackFragment(path, activity);
    }

    // Only a reader activity of another reader type gets closed
    private boolean shouldCloseActivity(String readerType, Activity current) {
        // Example: opening a pdf from PPPdfReaderActivity keeps that activity, opening a pdf from
        // PPFolioReaderActivity finishes it, and opening anything from a non-reader screen never
        // finishes that screen.
        boolean shouldCloseActivity = true;

        if (current instanceof BaseReaderActivity || current instanceof ReaderActivity) {
            switch (readerType) {
                case "hpub":
                    shouldCloseActivity = !(current instanceof ReaderActivity);
                    break;
                case "folio":
                    shouldCloseActivity = !(current instanceof PPFolioReaderActivity);
                    break;
                case "none":
                case "pdf":
                default:
                    shouldCloseActivity = !(current instanceof PPPdfReaderActivity);
                    break;
            }
        } else {
            shouldCloseActivity = false;
        }

        return shouldCloseActivity;
    }

    @Override
    public void onModeChanged(IssueItem pdfIssue, FragmentActivity activity) {
        String publicationId = pdfIssue.getPublicationId();
        String issueId = pdfIssue.getIssueId();

        // This changes the caller's issue. openReader passes the preview url on as the reader
        // type, and this value matches no switch label, so the PDF reader opens in preview mode.
        pdfIssue.setPreviewUrl("unknow");
        pdfIssue.setPreview(true);

        // -1 makes a non-hpub reader resume from the PageStore page, and the null viewport goes
        // into the intent as it is.
        openReader(activity, pdfIssue, -1, null);

        String path = "readerPreview/{publicationId}/{issueId}";

        path = path.replace("{publicationId}", publicationId);
        path = path.replace("{issueId}", issueId);

        tracker.trackFragment(path, activity);
    }

    @Override
    public void onShareRequested(FragmentActivity activity, String articleId, String actionLabel, String issueCoverPath, String issueId, String issueName, String targetUrl, int shareType, String shareText, String shareAttachment, String actionUrl, String contentUrl) {
        // With billing the paywall opens; without billing but with the alternative flag, the
        // sign-in fragment is added instead; with neither flag nothing happens.
        if (configuration.isBillingAvailable())
            showPaywall(activity, articleId, actionLabel, issueCoverPath, issueId, issueName, targetUrl, shareType, shareText, shareAttachment, actionUrl, contentUrl);
        else if (configuration.isBillingAlternative())
            onViewReady();
    }

    @Override
    public void onIssueSelected(FragmentActivity activity, PPIssue issue) {
        // The issue's fields go in the order IssueActionLauncher uses, read as IssueModel reads a
        // PPIssue: cover uri, publication id, issue title, issue id, publication name, caption,
        // product id, description (always empty here), store product id, release date, content.
        showPaywall(activity, issue.getCdnUri().toString(), issue.getPublicationId(), issue.getDownloadUrl(),
                issue.getIssueId(), issue.getThumbnailUrl(), issue.getLargeCoverUrl(), issue.getPriority(), "",
                issue.getTitle(), issue.getReleaseDate(), issue.getContentUrl());
    }

    /**
     * Always opens the dialog with operation 0; onFragmentPaused uses operation 1 with a
     * default-constructed model.
     */
    public void showPaywall(FragmentActivity activity, String articleId, String actionLabel, String issueCoverPath, String issueId, String issueName, String targetUrl, int shareType, String shareText, String shareAttachment, String actionUrl, String contentUrl) {

        PaywallModel paywallModel = new PaywallModel(
                articleId,
                actionLabel,
                issueCoverPath,
                issueId,
                issueName,
                targetUrl,
                shareType,
                shareText,
                shareAttachment,
                actionUrl,
                contentUrl);

        showPaywallDialog(activity, paywallModel, 0);
    }

    private void showPaywallDialog(FragmentActivity activity, PaywallModel paywallModel, int operation) {
        FragmentManager fm =
                activity.getSupportFragmentManager();

        if (fm != null) {
            String tag = "com.ralsavia.PaywallDialogFragment.TAG";

            // The tag lookup keeps a second paywall from stacking on one already showing, and
            // tracking happens only when a new dialog is actually shown.
            if (fm.findFragmentByTag(tag) == null) {
                PaywallDialogFragment paywall =
                        PaywallDialogFragment.newInstance(paywallModel, operation);
                paywall.show(fm, tag);

                trackPaywall(paywallModel, activity);
            }
        }
    }

    private void trackPaywall(PaywallModel paywallModel, FragmentActivity activity) {
        if (paywallModel != null) {
            // A model missing either id is shown but not tracked. Example: issue "i9" and
            // publication "p1" give "paywall/p1/i9".
            if (paywallModel.getIssueId() != null && paywallModel.getPublicationId() != null) {
                String path = "paywall/{publicationId}/{issueId}";

                path = path.replace(
                        "{issueId}",
                        paywallModel.getIssueId());
                path = path.replace(
                        "{publicationId}",
                        paywallModel.getPublicationId());

                tracker.trackFragment(path, activity);
            }
        }
    }

    /**
     * Set once by the constructor; every fragment placement below goes through it and relies on
     * its tag lookups to avoid duplicates.
     */
    private NativeHomeView fragmentHost;

    @Override
    public void onIssueOpened(FragmentActivity activity) {
        // Shows a new sign-in dialog on every call, unlike onViewReady, which adds the sign-in
        // fragment into the host only when its tag is absent.
        SSOFragment fragment = SSOFragment.newInstance();

        FragmentManager fm = activity.getSupportFragmentManager();
        fragment.show(fm, "SSOFragment.FragmentContainer");
    }

    @Override
    public void onViewReady() {
        // Shared by onShareRequested and onFragmentDestroyed as the way to bring up sign-in inside
        // the host.
        if (!fragmentHost.hasFragment("SSOFragment.FragmentContainer")) {
            SSOFragment fragment = SSOFragment.newInstance();
            fragmentHost.addFragment(fragment, "SSOFragment.FragmentContainer");
        }
    }

    @Override
    public void onViewDestroyed() {
        if (!fragmentHost.hasFragment("PurchaseRestoreFragment.FragmentContainer")) {
            PurchaseRestoreFragment fragment = PurchaseRestoreFragment.getViews();
            fragmentHost.addFragment(fragment, "PurchaseRestoreFragment.FragmentContainer");
        }
    }

    @Override
    public void onFragmentPaused(FragmentActivity activity) {
        // Whether this paywall is tracked depends on whether the default model carries both ids.
        showPaywallDialog(activity, new PaywallModel(), 1);
    }

    @Override
    public void onFragmentResumed(FragmentActivity activity) {
        // The coupon form is added and tracked only once; later calls while it is hosted do
        // nothing, not even tracking.
        if (!fragmentHost.hasFragment("SSOCouponFragment.Fragment")) {
            CouponFragment fragment = CouponFragment.getViews();
            fragmentHost.addFragment(fragment, "SSOCouponFragment.Fragment");
            tracker.trackFragment("couponForm", activity);
        }
    }

    @Override
    public void onFragmentStarted(FragmentActivity activity) {
        // The contact and credits dialogs show a new instance and track on every call, with no
        // check for one already showing.
        ContactUsDialogFragment contractUsFragment =
                ContactUsDialogFragment.getViews();

        FragmentManager fm = activity.getSupportFragmentManager();
        contractUsFragment.show(fm, "PPNativeHomeActivity.contactUsFragment");
        tracker.trackFragment("contactUs", activity);
    }

    @Override
    public void onFragmentStopped(FragmentActivity activity) {
        CreditsDialogFragment contractUsFragment =
                CreditsDialogFragment.getViews();

        FragmentManager fm = activity.getSupportFragmentManager();
        contractUsFragment.show(fm, "PPNativeHomeActivity.creditsFragment");
        tracker.trackFragment("credits", activity);
    }

    @Override
    public void onPageTitleChanged(FragmentActivity activity, int channelId, CharSequence title) {
        // Switches the host to the feed level before the fragment is placed or reused.
        fragmentHost.setFirstLevel(NativeHomeView.SecondLevelType.FEED, null, null, null);

        // The first call creates the feed for the channel; later calls deliver a
        // ChannelSelectionAction to the existing feed instead of adding a second one.
        if (!fragmentHost.hasFragment("FeedFragment.FragmentContainer")) {
            FeedFragment fragment = (FeedFragment) FeedFragment.newInstance(channelId, title.toString());
            fragmentHost.addFragment(fragment, "FeedFragment.FragmentContainer");
        } else {
            ChannelSelectionAction action =
                    new ChannelSelectionAction(channelId, title.toString());

            fragmentHost.withFragment("FeedFragment.FragmentContainer", action);
        }

        String path = "channel/{channelName}";

        // Example: title "Sport" tracks "channel/Sport"; title must be non-null, since it is
        // turned into a string above.
        tracker.trackFragment(path.replace("{channelName}", title), activity);
    }

    @Override
    public void onIssuesPageLoaded(FragmentActivity activity, List<String> publications, int startPosition) {
        fragmentHost.setFirstLevel(NativeHomeView.SecondLevelType.FEED, null, null, null);

        // No tag check here, so each call adds a new archive fragment under "archive.fragment".
        ArchiveIssueSelectionFragmentTablet fragment =
                ArchiveIssueSelectionFragmentTablet.newInstance(activity, publications, startPosition);

        fragmentHost.addFragment(fragment, "archive.fragment");
    }

    @Override
    public void onIssuesLoaded(FragmentActivity activity, List<String> bookmarkIds) {
        // The activity must be a PPNativeHomeActivity, because it is cast below without the
        // instanceof guard used elsewhere.
        fragmentHost.setFirstLevel(NativeHomeView.SecondLevelType.BOOKMARKS, null, null, null);

        if (!fragmentHost.hasFragment("BookmarksIssueSelectionFragment.FragmentContainer")) {
            ArchiveIssueSelectionFragment fragment =
                    ArchiveIssueSelectionFragment.newInstance(activity, bookmarkIds, 1);

            fragmentHost.addFragment(fragment, "BookmarksIssueSelectionFragment.FragmentContainer");
        }

        ((PPNativeHomeActivity) activity).setActiveSection(8);

        tracker.trackFragment("bookmarks", activity);
    }

    @Override
    public void onArticleOpened(FragmentActivity activity, String title, String url) {

        fragmentHost.setFirstLevel(NativeHomeView.SecondLevelType.WEBCONTENT, title, null, null);

        // As with the feed, the first call creates the web fragment, and later calls pass the new
        // url to it through a CommandUrlListener.
        if (!fragmentHost.hasFragment("WebContentLiveFragment.TAG")) {
            WebContentLiveFragment fragment = WebContentLiveFragment.newInstance(url);
            fragmentHost.addFragment(fragment, "WebContentLiveFragment.TAG");
        } else {
            CommandUrlListener action = new CommandUrlListener(url);
            fragmentHost.withFragment("WebContentLiveFragment.TAG", action);
        }

        String path = "webContent/{url}";

        // The raw url goes into the tracked path unencoded.
        tracker.trackFragment(path.replace("{url}", url), activity);
    }

    @Override
    public void onFragmentCreated(FragmentActivity activity) {
        // Activities of other types ignore the request.
        if (activity instanceof PPNativeHomeActivity) {
            ((PPNativeHomeActivity) activity).onNavigateBack();
        }
    }

    @Override
    public void onFragmentDestroyed(FragmentActivity activity) {
        // The account (OpenAccountCommand): its sign-in, or its profile once signed in.
        if (activity instanceof PPNativeHomeActivity) {
            // Going through onViewReady means the sign-in fragment is added only when it is not
            // already hosted.
            onViewReady();
        }
    }

    @Override
    public void onSearchRequested(FragmentActivity activity) {
        if (activity instanceof PPNativeHomeActivity) {
            ((PPNativeHomeActivity) activity).hideMenuIfShown();
        }
    }

    @Override
    public void onBookmarkRequested(FragmentActivity activity) {
        // Settings and search fragments are each added once per tag; repeat requests while they
        // are hosted are ignored.
        if (!fragmentHost.hasFragment("SettingsFragment.TAG")) {
            SettingsFragment fragment = SettingsFragment.newInstance();
            fragmentHost.addFragment(fragment, "SettingsFragment.TAG");
        }
    }

    @Override
    public void onNotesRequested(FragmentActivity activity) {
        if (!fragmentHost.hasFragment("SearchNewsstandDialogFragment.TAG")) {
            SearchNewsstandDialogFragment fragment = SearchNewsstandDialogFragment.newInstance();
            fragmentHost.addFragment(fragment, "SearchNewsstandDialogFragment.TAG");
        }
    }

    @Override
    public void onPageChanged(FragmentActivity activity, int position) {
        // The position is passed straight through as the section index.
        if (activity instanceof PPNativeHomeActivity) {
            ((PPNativeHomeActivity) activity).setActiveSection(position);
        }
    }
}
