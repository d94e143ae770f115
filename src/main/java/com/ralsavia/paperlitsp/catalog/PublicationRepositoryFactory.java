package com.ralsavia.paperlitsp.catalog;

import com.ralsavia.paperlitcore.api.RalsaviaService;
import com.ralsavia.reader.model.remotearchive.IssueArchive;

/**
 * Builds a new PublicationRepository on each call, pulling the service and archive from their
 * providers at that moment.
 */
public final class PublicationRepositoryFactory implements b.a.b_2<PublicationRepository>
{
    private final javax.a.a_2<RalsaviaService> apiProvider;
    private final javax.a.a_2<IssueArchive> storeProvider;

    /**
     * Generic entry point of the provider interface; returns the same kind of object as
     * createRepository.
     */
    @Override
    public Object b() {
        return createRepository();
    }

    public PublicationRepositoryFactory(javax.a.a_2<RalsaviaService> apiProvider, javax.a.a_2<IssueArchive> storeProvider) {
        this.apiProvider = apiProvider;
        this.storeProvider = storeProvider;

    }

    public PublicationRepository createRepository() {
        // Each call asks both providers anew, so whether instances are shared depends on those
        // providers.
        return new PublicationRepository(apiProvider.b(), storeProvider.b());
    }

    public static PublicationRepositoryFactory create(javax.a.a_2<RalsaviaService> apiProvider, javax.a.a_2<IssueArchive> storeProvider) {
        return new PublicationRepositoryFactory(apiProvider, storeProvider);
    }
}
