package com.ralsavia.paperlitsp.business.interactor;

/**
 * Interactor that looks up a publication's cover URL by publication name.
 */
public interface CoverInteractor extends Interactor {

    /**
     * Loads the cover URL of a publication asynchronously; result will be notified to the provided callback.
     *
     * @param publicationName the publication name.
     * @param callback the interactor callback, it must be non null
     * @throws IllegalArgumentException if callback is null
     */
    void load(String publicationName, PublicationInfo callback);

    /**
     * Provides a callback interface used by {@link CoverInteractor} to notify
     * the result.
     */
    interface PublicationInfo {

        /**
         * Invoked whenever the {@link CoverInteractor} has finished.
         *
         * @param coverUrl the cover URL, or null if none could be built.
         */
        void onResult(String coverUrl);

    }

}
