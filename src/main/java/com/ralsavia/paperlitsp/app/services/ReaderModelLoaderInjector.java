/*
 * Fills ReaderModelLoader's package-private modelStore and dataHandler from outside the class;
 * load passes both to IssueGroupTask, so both must be set first.
 */
package com.ralsavia.paperlitsp.app.services;

import com.ralsavia.paperlitcore.api.RalsaviaService;
import com.ralsavia.reader.model.remotearchive.IssueArchive;

public final class ReaderModelLoaderInjector {

    public static void setModelStore(ReaderModelLoader receiver, IssueArchive modelStore) {
        receiver.modelStore = modelStore;
    }

    public static void setDataHandler(ReaderModelLoader receiver, RalsaviaService dataHandler) {
        receiver.dataHandler = dataHandler;
    }
}
