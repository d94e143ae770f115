/*
 * Adapts AppModule.bindArticleInteractor to Dagger's Factory interface: get() takes an
 * ArticleInteractorImpl from the provider, and provideNonNull passes it to the module and returns
 * the ArticleInteractor it gets back.
 */
package com.ralsavia.paperlitsp.di.factory;

import com.ralsavia.paperlitsp.business.interactor.ArticleInteractor;
import com.ralsavia.paperlitsp.business.interactor.ArticleInteractorImpl;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Supplies an ArticleInteractor by handing the ArticleInteractorImpl from the provider to
 * module.bindArticleInteractor.
 */
public final class PageFactory
    implements Factory<ArticleInteractor> {
  private final AppModule module;
  /**
   * Queried on every get(); sharing of one ArticleInteractorImpl across calls depends entirely on
   * this provider.
   */
  private final Provider<ArticleInteractorImpl> provider;

  public PageFactory(AppModule module, Provider<ArticleInteractorImpl> provider) {
    this.module = module;
    this.provider = provider;
  }
  
  @Override
  public ArticleInteractor get()
  {
    // Argument evaluation fetches the implementation first, so a provider exception prevents any
    // call to bindArticleInteractor.
    return provideNonNull(module, provider.get());
  }
  
  public static PageFactory create(AppModule module, Provider<ArticleInteractorImpl> provider)
  {
    return new PageFactory(module, provider);
  }
  
  /**
   * A null from bindArticleInteractor throws NullPointerException instead of being returned.
   */
  public static ArticleInteractor provideNonNull(AppModule module, ArticleInteractorImpl articleInteractorImpl) {
    return Preconditions.checkNotNull(module.bindArticleInteractor(articleInteractorImpl), "Cannot return null from a non-@Nullable @Provides method");
  }
}
