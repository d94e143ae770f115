/*
 * Loads the reader's issue archive. Both fields are filled through ReaderModelLoaderInjector, and
 * each load call starts a fresh IssueGroupTask over the archive and the service.
 */
package com.ralsavia.paperlitsp.app.services;

import com.ralsavia.paperlitcore.api.RalsaviaService;
import com.ralsavia.paperlitsp.util.Injector;
import com.ralsavia.reader.model.remotearchive.IssueArchive;
import com.ralsavia.reader.model.remotearchive.IssueGroupTask;

public class ReaderModelLoader {

    IssueArchive modelStore;
    RalsaviaService dataHandler;

    public ReaderModelLoader() {
        Injector.inject(this);
    }

    public void load() {
        IssueGroupTask task = new IssueGroupTask(modelStore, dataHandler);
        task.start();
    }
}
