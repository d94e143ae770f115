/*
 * Hosts one HPUB content page in an HpubSinglePageWebView and acts as that view's
 * PageEventListener. Load, failure, ready, shown and hidden events, plus the isReadyToShow query,
 * are passed on to a PageListener. Links, modals, chapter jumps, taps and navigation requests are
 * handled here by starting activities or calling the host ReaderActivity. The web view is paused
 * and resumed both with the fragment's lifecycle and when the pager changes the fragment's
 * visibility.
 */
package com.ralsavia.hpubreader.hpub.view.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ralsavia.hpubreader.R;
import com.ralsavia.hpubreader.hpub.BookJson;
import com.ralsavia.hpubreader.hpub.view.activity.HpubModalActivity;
import com.ralsavia.hpubreader.hpub.view.component.HpubSinglePageWebView;
import com.ralsavia.hpubreader.hpub.view.component.PageEventListener;
import com.ralsavia.hpubreader.parser.adapter.ReaderActivity;
import com.ralsavia.hpubreader.reader.fragments.PageNavigationFragment;
import com.ralsavia.simplepdfrendering.PdfView;

public class WebPageFragment extends Fragment implements PageEventListener {

    public static final String TAG = WebPageFragment.class.getSimpleName();

    private String baseHtmlUrl;
    private BookJson bookJson;

    private PageListener listener;
    private String publicationId;
    private String issueId;
    /**
     * Defaults to 1 when no arguments are present.
     */
    private int pageNumber = 1;

    private HpubSinglePageWebView hpubWebView;

    /**
     * Everything except the listener goes into the arguments, which restoreState and onCreateView
     * read back.
     */
    public static WebPageFragment newInstance(String publicationId, String issueId, String baseHtmlUrl, int pageNumber, BookJson bookJson, PageListener listener) {
        WebPageFragment fragmentInstance = new WebPageFragment();

        Bundle args = new Bundle();
        args.putString("base_url", baseHtmlUrl);
        args.putString("publication_id", publicationId);
        args.putString("issue_id", issueId);
        args.putParcelable("book_json", bookJson);
        args.putInt("pageNumber", pageNumber);
        fragmentInstance.setArguments(args);

        // The listener is held in a field, not in the arguments, so a recreated fragment takes it
        // from its ReaderPagesFragment in onCreateView.
        fragmentInstance.listener = listener;
        return fragmentInstance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        restoreState(savedInstanceState);
        // After a recreation the listener field is null. It is then taken from the parent
        // ReaderPagesFragment's adapter, which therefore implements PageListener. Any other parent
        // leaves it null.
        if (listener == null && getParentFragment() instanceof ReaderPagesFragment) {
            listener = ((ReaderPagesFragment) getParentFragment()).getPagesAdapter();
        }

        View view = inflater.inflate(R.layout.fragment_reader_hpub_webview, container, false);

        // The URL and book are read from the arguments again after restoreState, so the arguments
        // must not be null here.
        this.baseHtmlUrl = getArguments().getString("base_url");
        this.bookJson = getArguments().getParcelable("book_json");

        hpubWebView = (HpubSinglePageWebView) view.findViewById(R.id.pageWebView);
        // The web view receives this fragment as its event receiver. That is how every
        // PageEventListener method below gets called.
        hpubWebView.initPage(getActivity(), publicationId, issueId, view, bookJson, baseHtmlUrl, pageNumber, this);
        return view;
    }

    private void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            baseHtmlUrl = savedInstanceState.getString("base_url");
            bookJson = savedInstanceState.getParcelable("book_json");

            publicationId = getArguments().getString("publication_id");
            issueId = getArguments().getString("issue_id");

            // Publication, issue and page number always come from the arguments, even when saved
            // state is present.
            pageNumber = getArguments().getInt("pageNumber");
        } else {
            if (getArguments() != null) {
                baseHtmlUrl = getArguments().getString("base_url");
                bookJson = getArguments().getParcelable("book_json");

                publicationId = getArguments().getString("publication_id");
                issueId = getArguments().getString("issue_id");

                pageNumber = getArguments().getInt("pageNumber");
            }
        }
    }

    @Override
    public void onPageLoaded(int pageNumber, String contentPath) {
        // Each forwarded event needs a listener. If neither newInstance nor the parent supplied
        // one, this throws NullPointerException.
        listener.onPageLoaded(pageNumber, contentPath);
    }

    @Override
    public void showPdf(String contentPath) {
        View view = getView();

        // Once the view has been destroyed, a PDF request is ignored.
        if (view != null) {

            // PDFs are shown in a dedicated view instead of the web view
            PdfView pdfView = new PdfView(getContext());
            pdfView.load(contentPath, "");

            FrameLayout frameLayout = (FrameLayout) view.findViewById(R.id.webcontent);
            frameLayout.addView(pdfView);
            // The PDF view is added over the content frame, and the web view is hidden instead of
            // being removed.
            hpubWebView.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean isReadyToShow() {
        return listener.isReadyToShow();
    }

    @Override
    public void openBrowser(String url) {
        // The URL is opened with ACTION_VIEW, so the system picks the app that handles it.
        // openExternal does the same.
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }

    @Override
    public void openModal(String url) {
        // The modal is opened in the orientation currently requested by the reader, which
        // HpubModalActivity applies and keeps.
        startActivity(HpubModalActivity.createIntent(getActivity(), url, getActivity().getRequestedOrientation()));
    }

    @Override
    public void openExternal(String url) {
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }

    @Override
    public void onPageFailed(int pageNumber, String contentPath) {
        listener.onPageFailed(pageNumber, contentPath);
    }

    @Override
    public void onPageReady() {
        listener.onPageReady();
    }

    @Override
    public void onPageShown() {
        listener.onPageShown();
    }

    @Override
    public void onPageHidden() {
        listener.onPageHidden();
    }

    @Override
    public void onPause() {
        super.onPause();
        hpubWebView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        hpubWebView.onResume();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The pager can change visibility before the view exists. Until then hpubWebView is null
        // and the call only updates the hint.
        if (hpubWebView != null) {
            if (isVisibleToUser) {
                hpubWebView.onResume();
            } else {
                hpubWebView.onPause();
            }
        }
    }

    @Override
    public void openChapter(int contentIndex, String fragment) {
        // The host must be a ReaderActivity. The jump uses the content index, and does nothing
        // when there is no pages fragment.
        PageNavigationFragment pages = ((ReaderActivity) getActivity()).getPagesFragment();
        if (pages != null) {
            pages.goToPage(contentIndex);
        }
    }

    @Override
    public boolean onContentTap() {
        ((ReaderActivity) getActivity()).showPagesOrCover();
        return true;
    }

    @Override
    public void showLibrary() {
        // Finishing the reader returns the user to whatever screen started it.
        getActivity().finish();
    }

    @Override
    public void showSections() {
        ((ReaderActivity) getActivity()).showIssueDetails();
    }

    @Override
    public void showLastView() {
        PageNavigationFragment pages = ((ReaderActivity) getActivity()).getPagesFragment();
        if (pages != null) {
            // Moves back through the page history kept by the pages fragment.
            pages.goBackInHistory();
        }
    }

    public void schedulePageAnimations() {
        // Calls made before the view exists are ignored.
        if (hpubWebView != null) {
            hpubWebView.schedulePageAnims();
        }
    }

    public void loadHtml(String html) {
        // Unlike schedulePageAnimations, this has no null check, so it must only be called after
        // onCreateView.
        hpubWebView.loadFragment(html);
    }

    /**
     * Callbacks for the page events of a web page fragment
     */
    public interface PageListener {

        void onPageLoaded(int pageNumber, String contentPath);

        void onPageFailed(int pageNumber, String contentPath);

        boolean isReadyToShow();

        void onPageShown();

        void onPageHidden();

        void onPageReady();
    }
}
