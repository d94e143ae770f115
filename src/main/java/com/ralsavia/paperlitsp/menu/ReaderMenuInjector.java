/*
 * Static setters, one for each of the four collaborator fields of a ReaderMenuBuilder. They can
 * reach those fields because the fields have no access modifier and this class shares their
 * package. Each setter stores the given object as is, including null, and replaces any earlier
 * value.
 */
package com.ralsavia.paperlitsp.menu;

import com.ralsavia.paperlitcore.configuration.AppConfiguration;
import com.ralsavia.paperlitsp.bitmapcache.ImageLoader;
import com.ralsavia.reader.model.ConfigurationResolver;
import com.ralsavia.reader.model.favorites.store.FavoriteStore;

public final class ReaderMenuInjector {

    public static void setPublication(ReaderMenuBuilder readerMenuBuilder, ConfigurationResolver object) {
        readerMenuBuilder.publication = object;

    }

    public static void setImageLoader(ReaderMenuBuilder readerMenuBuilder, ImageLoader object) {
        readerMenuBuilder.imageLoader = object;

    }

    public static void setConfiguration(ReaderMenuBuilder readerMenuBuilder, AppConfiguration object) {
        readerMenuBuilder.configuration = object;

    }

    public static void setArchiveManager(ReaderMenuBuilder readerMenuBuilder, FavoriteStore object) {
        readerMenuBuilder.archiveManager = object;

    }
}
