package com.ralsavia.paperlitsp.command;

import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.ralsavia.paperlitcore.configuration.AppConfiguration;
import com.ralsavia.paperlitcore.domain.Issue;
import com.ralsavia.paperlitsp.di.navigation.RalsaviaUriParser;
import com.ralsavia.paperlitsp.util.Injector;
import com.ralsavia.paperlitsp.business.interactor.IssueInteractor;
import com.ralsavia.paperlitsp.business.interactor.IssueListUseCase;
import com.ralsavia.reader.PPApplication;
import com.ralsavia.reader.callbacks.ReaderCallbacks;
import com.ralsavia.reader.support.PageStore;

import java.net.URISyntaxException;

public class ReadLatestIssueCommand extends ActionCommand {

    ReaderCallbacks readerController;
    AppConfiguration configuration;
    IssueInteractor issueRepository;
    IssueListUseCase issueLoader;

    ReadLatestIssueCommand(FragmentActivity activity, String action) {
        super(activity, action);
        Injector.inject(this);
    }

    @Override
    public void execute() {
        // On the reading path getCurrentIssue runs twice: once here and once in readCurrentIssue.
        if (hasCurrentIssue()) {
            readCurrentIssue();
        } else {
            openLatestIssue();
        }
    }

    private void openLatestIssue() {
        try {
            // String.format with no arguments returns the pattern unchanged, so this is a fixed
            // link naming the OPENLATESTISSUE action.
            final String uri = String.format("ralsavia://OPENLATESTISSUE");
            RalsaviaUriParser.parse(activity, uri).navigate().execute();
        } catch (URISyntaxException ex) {
            ThrowableExtension.printStackTrace(ex);
        }
    }

    private boolean hasCurrentIssue() {
        // A remembered issue is recognised by a non-null publication id; the issue id is not
        // checked.
        return getCurrentIssue().getPublicationId() != null;
    }

    private void readCurrentIssue() {
        Issue issue = getCurrentIssue();
        PageStore pageStore = new PageStore();
        int page = pageStore.getPage(issue.getIssueId(), issue.getPublicationId());
        String uri = String.format("ralsavia://READ/%s/%s/%s", issue.getPublicationId(), issue.getIssueId(), page);
        try {
            RalsaviaUriParser.parse(activity, uri).navigate().execute();
        } catch (URISyntaxException ex) {
            ThrowableExtension.printStackTrace(ex);
        }
    }

    private Issue getCurrentIssue() {
        DisplayMetrics displayMetrics = PPApplication.getInstance().getDisplayMetrics();
        PPApplication.DisplayType displayType = PPApplication.getDisplayType();
        return configuration.getLastIssue(displayMetrics, displayType);
    }
}
