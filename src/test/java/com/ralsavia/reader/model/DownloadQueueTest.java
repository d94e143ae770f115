/*
 * Exercises DownloadQueue as a serial first-in-first-out queue of download tasks. Each task gets a
 * source URI, a target URI and the path of a file that already exists, so it completes without the
 * network, and the recorder listener appends the task's URL to finished. Completion is
 * asynchronous, so awaitFinished keeps idling the main looper and sleeping until the expected
 * number of notifications arrives. The tests check run order, the merging of a repeated target
 * into one task that notifies both requesters, the promotion of a waiting task together with its
 * neighbours, and how the done callback drops waiting tasks.
 */
package com.ralsavia.reader.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;


import com.ralsavia.paperlitsp.AppStart;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The serial download queue: one task at a time in FIFO order, duplicates merged, promotion of a
 * waiting task. Every target already exists, so each task finishes without the network.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadQueueTest {

    /**
     * Gives each test a fresh folder for the target files.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * JUnit builds a new test instance for each test, so every test starts with an empty queue and
     * an empty finished list.
     */
    private final DownloadQueue queue = new DownloadQueue();
    /**
     * Holds task URLs in the order the queue reported them finished; getUrl gives the target URI,
     * not the /src/ one.
     */
    private final List<String> finished = new ArrayList<String>();
    private final DownloadListener recorder = new DownloadListener() {
        @Override
        public void onDownloadProgress(int percent, int processed) {
        }

        @Override
        public void onDownloadFinished(DownloadTask task) {
            finished.add(task.getUrl());
        }
    };

    /**
     * Runs before each test so the queue's tasks find the app's services in place.
     */
    @Before
    public void bindServices() throws Exception {
        // The app's services bound as Android binds them (the start does the same).
        AppStart.bindServices();
    }

    private DownloadTask enqueue(String name) throws IOException {
        File target = new File(folder.getRoot(), name);
        // The file is created only when it is missing, so enqueueing the same name twice reuses
        // the same target.
        if (!target.exists()) {
            assertTrue(target.createNewFile());
        }
        // The source URI has /src/ in its path and the target URI does not; the target URI is what
        // finished records.
        return queue.enqueue(Uri.parse("http://127.0.0.1/src/" + name), Uri.parse("http://127.0.0.1/" + name),
                target.getAbsolutePath(), recorder);
    }

    /**
     * Waits up to ten seconds, idling the main looper every five milliseconds, and then asserts
     * the count reached at that point.
     */
    private void awaitFinished(int count) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (finished.size() < count && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertEquals(count, finished.size());
    }

    @Test
    public void tasksRunOneAfterTheOtherInTheOrderQueued() throws Exception {
        DownloadTask first = enqueue("a");
        enqueue("b");
        enqueue("c");

        awaitFinished(3);
        assertEquals("[http://127.0.0.1/a, http://127.0.0.1/b, http://127.0.0.1/c]", finished.toString());
        // A target that is already on disk counts as downloaded and its path is reported.
        assertTrue(first.isDownloaded());
        assertEquals(new File(folder.getRoot(), "a").getAbsolutePath(), first.getFilePath());
        assertNull(first.getError());
    }

    @Test
    public void aSecondRequestForTheSameTargetJoinsTheFirst() throws Exception {
        // This task takes the head and starts, so "shared" is still waiting when it is requested
        // again.
        enqueue("running");
        DownloadTask waiting = enqueue("shared");
        DownloadTask again = enqueue("shared");

        // The repeated request returns the existing task instead of queueing a second one.
        assertSame(waiting, again);
        // The queue hears of the joined download once, so it starts the next task once.
        assertEquals(1, java.util.Collections.frequency(waiting.getListeners(), queue));
        // Three notifications in all: one for "running" and one for each of the two requesters of
        // "shared".
        awaitFinished(3);
        // Both requesters hear about the one download.
        assertEquals("[http://127.0.0.1/running, http://127.0.0.1/shared, http://127.0.0.1/shared]", finished.toString());
    }

    @Test
    public void promotingMovesAWaitingTaskAndItsNeighboursToTheFront() throws Exception {
        enqueue("t1");
        enqueue("t2");
        enqueue("t3");
        enqueue("t4");
        DownloadTask fifth = enqueue("t5");
        enqueue("t6");

        // With t1 running and t2 to t6 waiting, the expected order runs t5, then t6 behind it,
        // then t4 before it, all ahead of the older t2 and t3.
        queue.promote(fifth);

        awaitFinished(6);
        assertEquals("[http://127.0.0.1/t1, http://127.0.0.1/t5, http://127.0.0.1/t6, http://127.0.0.1/t4,"
                + " http://127.0.0.1/t2, http://127.0.0.1/t3]", finished.toString());
    }

    @Test
    public void tasksNearTheFrontAreNotPromoted() throws Exception {
        enqueue("t1");
        enqueue("t2");
        DownloadTask third = enqueue("t3");
        enqueue("t4");

        // t3 is only second in the waiting line behind t2, so promoting it leaves the order
        // unchanged.
        queue.promote(third);

        awaitFinished(4);
        assertEquals("[http://127.0.0.1/t1, http://127.0.0.1/t2, http://127.0.0.1/t3, http://127.0.0.1/t4]",
                finished.toString());
    }

    @Test
    public void theDoneCallbackDropsWaitingTasksAndRunsWhenTheCurrentOneEnds() throws Exception {
        final List<String> done = new ArrayList<String>();
        enqueue("current");
        enqueue("dropped");
        // Setting the callback while "current" runs drops "dropped" from the waiting tasks.
        queue.setDoneCallback(new com.ralsavia.reader.support.Callback() {
            @Override
            public void execute() {
                done.add("done");
            }
        });

        awaitFinished(1);
        // The extra wait and drain give time for any late notification or second callback to show
        // up before the counts are checked.
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[http://127.0.0.1/current]", finished.toString());
        assertEquals(1, done.size());
    }
}
