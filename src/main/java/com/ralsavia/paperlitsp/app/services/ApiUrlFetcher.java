/*
 * Resolves one requested URL through a CoverInteractor and hands the requested URL and its answer
 * back to a Callback. The constructor stores both and runs the injector, fetch starts the load,
 * and onResult forwards the result.
 */
package com.ralsavia.paperlitsp.app.services;

import com.ralsavia.paperlitsp.util.Injector;
import com.ralsavia.paperlitsp.business.interactor.CoverInteractor;

public class ApiUrlFetcher implements CoverInteractor.PublicationInfo {
    CoverInteractor apiClient;

    private String url;
    private Callback callback;

    public ApiUrlFetcher(String requestedApiUrl, Callback callback) {
        url = requestedApiUrl;
        this.callback = callback;
        Injector.dispatch(this);
    }

    /**
     * apiClient must already be set, as ApiUrlFetcherInjector.setApiClient does.
     */
    public void fetch() {
        apiClient.load(url, this);
    }

    @Override
    public void onResult(String resolvedUrl) {
        callback.onUrlResolved(url, resolvedUrl);
    }

    interface Callback {
        void onUrlResolved(String requestedUrl, String resolvedUrl);
    }
}
