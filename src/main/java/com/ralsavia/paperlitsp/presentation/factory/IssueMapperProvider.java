/*
 * Dagger factory giving a new IssueMapper on every get() or create() call; getInstance() returns
 * the one shared factory.
 */
package com.ralsavia.paperlitsp.presentation.factory;

public final class IssueMapperProvider implements dagger.internal.Factory<IssueMapper> {
    @Override
    public IssueMapper get() {
        return create();
    }

    private static final IssueMapperProvider instance = new IssueMapperProvider();

    public IssueMapper create() {
        return new IssueMapper();
    }

    public static IssueMapperProvider getInstance() {
        return instance;
    }
}
