/*
 * Runs a text search over an issue's pages and hands the hits to the attached SearchFragment.
 * search trims and URL-encodes the query before calling the PageInteractor. The interactor's
 * callback turns each domain hit into a reader SearchHit with a page number, link and word
 * rectangles. Results and errors are dropped once onDetach has cleared the fragment.
 */
package com.ralsavia.paperlitsp.presentation.presenters;

import android.graphics.Rect;

import com.ralsavia.paperlitcore.domain.IssueBounds;
import com.ralsavia.paperlitcore.domain.SearchHit;
import com.ralsavia.paperlitcore.domain.SearchHitList;
import com.ralsavia.paperlitcore.domain.error.PurchaseError;
import com.ralsavia.paperlitsp.business.interactor.PageInteractor;
import com.ralsavia.reader.interfaces.IssueContent;
import com.ralsavia.reader.model.issue.PPPage;
import com.ralsavia.readers.BaseReaderActivity;
import com.ralsavia.readers.search.SearchContract;
import com.ralsavia.readers.search.SearchFragment;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class SearchPresenter implements Lifecycle, SearchContract {

    private PageInteractor searchUseCase;
    private SearchFragment fragment;

    private PageInteractor.PageCallback resultCallback = new PageInteractor.PageCallback() {

        @Override
        public void onSuccess(SearchHitList hitList) {
            if (fragment == null) {
                return;
            }
            List<com.ralsavia.pdf.SearchHit> searchHits = new ArrayList<>();
            IssueContent issueContent = ((BaseReaderActivity) fragment.getActivity()).getReaderState();
            // map each domain hit to a reader search result, flipping the word rects vertically
            for (SearchHit match : hitList.getHits()) {
                List<IssueBounds> matchRects = match.getWords();
                // The array has one slot per word rectangle and is empty, not null, for a hit
                // without words.
                Rect[] rects = new Rect[matchRects.size()];

                if (!matchRects.isEmpty()) {
                    for (int j = 0; j < matchRects.size(); ++j) {
                        Rect rect = new Rect(matchRects.get(j).getBounds());
                        rects[j] = convertRect(match, rect);
                    }
                }

                com.ralsavia.pdf.SearchHit hit = new com.ralsavia.pdf.SearchHit(match.getHighlight(),
                        null, "", rects);
                hit.setPageNumber(match.getPageId());
                // getPageLinkUri receives the page id minus one, so page id 4 reads link index 3,
                // while setPageNumber keeps the id unchanged.
                hit.setLinkUri(issueContent.getPageLinkUri(match.getPageId() - 1));
                searchHits.add(hit);
            }
            fragment.addResults(searchHits);
        }

        // Mirrors the rectangle across the page height and keeps its height: on a page 1000 tall,
        // top 100 and height 20 become top 880 and bottom 900. It changes the Rect it is given,
        // which is why the caller passes a copy of each bounds.
        private Rect convertRect(SearchHit hit, Rect rect) {
            PPPage page = ((BaseReaderActivity) fragment.getActivity()).getIssue().getPage(hit.getPageId());
            int height = rect.height();
            rect.top = page.getBounds().height() - rect.top - height;
            rect.bottom = rect.top + height;
            return rect;
        }

        @Override
        public void onError(PurchaseError error) {
            if (fragment != null) {
                fragment.onSearchFinished(error.getMessage());
            }
        }
    };

    public SearchPresenter(PageInteractor searchUseCase) {
        this.searchUseCase = searchUseCase;
    }

    @Override
    public void attach(SearchFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void search(int pageId, String query) {
        // The one-argument URLEncoder.encode uses the platform default encoding, and a null query
        // fails at trim.
        searchUseCase.load(resultCallback, pageId, URLEncoder.encode(query.trim()));
    }

    @Override
    public void onDetach() {
        fragment = null;
    }
}
