/*
 * Builds a PublicationRepository for Dagger by pulling a RalsaviaService and an IssueArchive from
 * their providers. Both get and createRepository build a new repository, and the static create
 * method only wraps the two providers.
 */
package com.ralsavia.paperlitsp.catalog;

import com.ralsavia.paperlitcore.api.RalsaviaService;
import com.ralsavia.reader.model.remotearchive.IssueArchive;
import javax.inject.Provider;

public final class PublicationRepositoryFactory implements dagger.internal.Factory<PublicationRepository>
{
    private final Provider<RalsaviaService> apiProvider;
    private final Provider<IssueArchive> storeProvider;

    @Override
    public PublicationRepository get() {
        return createRepository();
    }

    public PublicationRepositoryFactory(Provider<RalsaviaService> apiProvider, Provider<IssueArchive> storeProvider) {
        this.apiProvider = apiProvider;
        this.storeProvider = storeProvider;

    }

    /**
     * Nothing is cached here. Each call asks both providers again, so the instances a repository
     * gets depend on how those providers are scoped.
     */
    public PublicationRepository createRepository() {
        return new PublicationRepository(apiProvider.get(), storeProvider.get());
    }

    public static PublicationRepositoryFactory create(Provider<RalsaviaService> apiProvider, Provider<IssueArchive> storeProvider) {
        return new PublicationRepositoryFactory(apiProvider, storeProvider);
    }
}
