package com.ralsavia.reader.callbacks;

import android.support.v4.app.FragmentActivity;

import com.ralsavia.reader.model.IssueItem;
import com.ralsavia.reader.model.issue.PPIssue;

import java.util.List;

/**
 * Callbacks through which the reader notifies its interactions.
 */
public interface ReaderCallbacks {

    /**
     * Called once the reader view is ready.
     */
    void onViewReady();

    /**
     * Called when the reader fragment has just started the displaying of an issue
     *
     * @param instance the reader fragment
     */
    void onIssueOpened(FragmentActivity instance);

    /**
     * Called when a new page has been swiped in or a rotation has occurred
     *
     * @param instance the reader fragment that has swiped in the new page or about to complete the rotation
     * @param position swiped in page index
     */
    void onPageChanged(FragmentActivity instance, int position);

    /**
     * Called when the title of a page has been computed
     *
     * @param instance the reader fragment the webview is part of
     * @param position the webview page index
     * @param title    the title just computed
     */
    void onPageTitleChanged(FragmentActivity instance, int position, CharSequence title);

    /**
     * Called when a webview has manually requested a change in the current page
     *
     * @param instance the reader fragment the webview is part of
     * @param newIssue the issue item of the selection
     * @param position the currently selected page index
     * @param pages    the array containing the number of each swiped-in page
     */
    void onPagesSelected(FragmentActivity instance, IssueItem newIssue, int position, int[] pages);

    /**
     * Called when the user selected a given {@link PPIssue}
     *
     * @param instance the reader fragment the issue list is part of
     * @param issue the issue just selected
     */
    void onIssueSelected(FragmentActivity instance, PPIssue issue);

    /**
     * Called when an article is opened
     * @param fragment the reader fragment instance
     * @param articleTarget the target article, matching an article targetId
     * @param issueId the containing application issue for the article
     */
    void onArticleOpened(FragmentActivity fragment, String articleTarget, String issueId);

    /**
     * Share the contents on the relative provider platform
     * @param source call source
     * @param requester component which requested the sharing operation
     * @param title content add/article title
     * @param subtitle optional title for the share panel
     * @param url the url for opening the content
     * @param posterUrl thumb add for the social feed
     * @param mediaUrl an alternative url for fetching a content URL
     * @param format content add format
     * @param bundleId the owner bundle identifier (optional)
     * @param issueId the owner issue identifier (optional)
     * @param articleTarget the targetId of the current article (optional)
     */
    void onShareRequested(FragmentActivity source, String requester, String title, String subtitle, String url,
                          String posterUrl, String mediaUrl, int format, String bundleId,
                          String issueId, String articleTarget, String pId);

    /**
     * Open an audio add player on top of the active reader view
     * @param source call source
     * @param issueId the containing issue identifier
     * @param addId the article identifier for this audio add
     * @param title Title visible in the panel title bar
     * @param subtitle a subtitle below the title bar
     * @param url the audio URL
     * @param position playback position
     * @param autoStart true if you want the player to start playback as soon as it's loaded
     */
    void onAudioRequested(FragmentActivity source, String issueId, String addId, String title, String subtitle,
                          String url, String posterUrl, String articleTarget, int position, boolean autoStart,
                          int[] pages);

    /**
     * Avvertisce il chiamante della disponibilita' di uno o più issue
     *
     * @param fragment  instance of {@link FragmentActivity}
     * @param issueIds  lista degli issueId caricati
     */
    void onIssuesLoaded(FragmentActivity fragment, List<String> issueIds);

    /**
     * Avverte il chiamante che una pagina della in-app store list è stata caricata (sono caricati i suoi issues).
     *
     * @param fragment  instance of {@link FragmentActivity}
     * @param issueIds  lista degli issueId caricati
     * @param page      indice della pagina caricata
     */
    void onIssuesPageLoaded(FragmentActivity fragment, List<String> issueIds, int page);

    /**
     * Segnala il cambio di modalità di visualizzazione.
     *
     * @param viewMode current {@link IssueItem}
     * @param fragment the web fragment instance
     */
    void onModeChanged(IssueItem viewMode, FragmentActivity fragment);

    /**
     * Called when the reader fragment is paused.
     */
    void onFragmentPaused(FragmentActivity fragment);

    /**
     * Called when the reader fragment is resumed.
     */
    void onFragmentResumed(FragmentActivity fragment);

    /**
     * Called when the reader fragment is started.
     */
    void onFragmentStarted(FragmentActivity fragment);

    /**
     * Called when the reader fragment is stopped.
     */
    void onFragmentStopped(FragmentActivity fragment);

    /**
     * Called when the reader fragment is created.
     */
    void onFragmentCreated(FragmentActivity fragment);

    /**
     * Called when the reader fragment is destroyed.
     */
    void onFragmentDestroyed(FragmentActivity fragment);

    /**
     * Called when the reader view has been destroyed.
     */
    void onViewDestroyed();

    /**
     * Called when the reader asks to open search.
     */
    void onSearchRequested(FragmentActivity source);

    /**
     * Called when the reader asks to open bookmarks.
     */
    void onBookmarkRequested(FragmentActivity source);

    /**
     * Called when the reader asks to open notes.
     */
    void onNotesRequested(FragmentActivity source);

}
