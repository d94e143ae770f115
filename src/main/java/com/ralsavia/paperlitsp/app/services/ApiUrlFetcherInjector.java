/*
 * Assigns ApiUrlFetcher's package-private apiClient from outside the class, which fetch needs
 * before it can load.
 */
package com.ralsavia.paperlitsp.app.services;

import com.ralsavia.paperlitsp.business.interactor.CoverInteractor;

public final class ApiUrlFetcherInjector {

    public static void setApiClient(ApiUrlFetcher receiver, CoverInteractor apiClient) {
        receiver.apiClient = apiClient;
    }
}
