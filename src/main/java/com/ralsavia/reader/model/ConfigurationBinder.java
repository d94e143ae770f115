/*
 * Lets code in this package hand a PPConfiguration the ImageLoader that its loadGallery method
 * calls.
 */
package com.ralsavia.reader.model;

public final class ConfigurationBinder {
    public static void setContentLoader(PPConfiguration configuration, ImageLoader loader) {
        configuration.contentLoader = loader;
    }
}
