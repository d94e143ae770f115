/*
 * Dagger factory with one shared static instance; each get() still returns a new
 * PublicationMapper, which has no fields.
 */
package com.ralsavia.paperlitsp.presentation.factory;

public final class PublicationMapperProvider implements dagger.internal.Factory<PublicationMapper> {
  private static final PublicationMapperProvider INSTANCE = new PublicationMapperProvider();


  @Override
  public PublicationMapper get() {
    return new PublicationMapper();
  }

  public static PublicationMapperProvider getInstance(){
    return INSTANCE;
  }
}
