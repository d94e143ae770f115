package com.ralsavia.paperlitsp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ralsavia.paperlitsp.di.navigation.RalsaviaUrlHandler;
import com.ralsavia.paperlitsp.dispatch.ArchiveReceiver;
import com.ralsavia.paperlitsp.presentation.view.activity.PPNativeHomeActivity;
import com.ralsavia.reader.PPApplication;
import com.ralsavia.reader.pdf.PPPdfReaderActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.List;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Boots the app as the start does, downloads the free HPUB and PDF issues from home (each download reported, their
 * rows then read Read), opens the archive as the side menu's item does, and deletes the PDF issue from it (its row
 * reads Download again); bookmarks a page of the PDF issue and opens it from the
 * bookmarks, its download authorized by the issue's server id; the PDF reader's page thumbnails come from the pages service; a download over a slow line shows its
 * progress and its notification, and is cancelled; a download is authorized, and a refused one is tried again from
 * home. The app keeps static state past its sandbox (a device starts a new process for each start), so each job
 * runs in a sandbox of its own: a distinct instrumentation configuration gives it fresh classes.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-xhdpi")
public class ArchiveTest {

	@ClassRule
	public static final ExternalResource BACKEND = AppStart.BACKEND;

	@Test
	@Config(instrumentedPackages = "process.archive")
	public void theArchiveListsTheDownloadedIssuesAndDeletesOneWithItsFiles() throws Exception {
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		printing(printed, () -> AppStart.run(null, null, "Download|back|Harbour lights|back|back"));
		FragmentActivity home = PPApplication.getCurrentActivity();
		assertTrue(home instanceof PPNativeHomeActivity);
		// Each download is reported with its publication and issue, and home's rows of both issues read Read.
		assertTrue(printed.toString(), printed.toString().contains("\"publicationId\":\"sample\",\"issueId\":\"103\""));
		assertTrue(printed.toString(), printed.toString().contains("\"publicationId\":\"sample\",\"issueId\":\"101\""));
		View homeRow = row(AppStart.find(home.getWindow().getDecorView(), "Harbour lights"));
		RecyclerView homeIssues = (RecyclerView) homeRow.getParent();
		assertNotNull(AppStart.find(homeRow, "Read"));
		assertNotNull(AppStart.find(row(AppStart.find(homeIssues, "Gardens and letters")), "Read"));
		assertTrue(new RalsaviaUrlHandler().shouldOpenUrl(home, "ralsavia://openarchive"));
		AppStart.settle(home);

		View archive = home.findViewById(R.id.native_home_activity_fragment_first_level);
		RecyclerView issues = archive.findViewById(R.id.rv_archivepanel_issues);
		assertEquals(2, issues.getAdapter().getItemCount());
		assertNotNull(AppStart.find(archive, "Gardens and letters"));
		File pdfFiles = new File(home.getFilesDir(), "sample/101");
		assertTrue(pdfFiles.isDirectory());

		// Edit, the PDF issue's row selected, the trash button, then OK in the dialog.
		archive.findViewById(R.id.btn_archivepanel_modify).performClick();
		View row = AppStart.find(archive, "Harbour lights");
		while (!row.isClickable()) {
			row = (View) row.getParent();
		}
		row.performClick();
		archive.findViewById(R.id.ib_archivepanel_delete).performClick();
		AppStart.settle(home);
		DialogFragment dialog = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("dialog_yes_no");
		AppStart.find(dialog.getDialog().getWindow().getDecorView(), "OK").performClick();
		AppStart.settle(home);

		assertEquals(1, issues.getAdapter().getItemCount());
		assertFalse(pdfFiles.exists());
		// The deleted issue's row on home reads Download again.
		assertNotNull(AppStart.find(row(AppStart.find(homeIssues, "Harbour lights")), "Download"));
		// So does the archived list that marks home's rows on each refresh.
		assertEquals(1, ArchiveReceiver.getInstance().getIssues().size());
		assertTrue(new File(home.getFilesDir(), "sample/103").isDirectory());
	}

	@Test
	@Config(instrumentedPackages = "process.bookmarks")
	public void aBookmarkedPageIsListedUnderBookmarksAndOpensTheIssueAtThatPage() throws Exception {
		AppStart.run(null, null, "Harbour lights|back|drag:0.9,0.5,0.1,0.5|center|Bookmarks|Add bookmark|back|back");
		FragmentActivity home = PPApplication.getCurrentActivity();
		assertTrue(new RalsaviaUrlHandler().shouldOpenUrl(home, "ralsavia://openbookmarks"));
		AppStart.settle(home);

		View bookmarks = home.findViewById(R.id.native_home_activity_fragment_first_level);
		assertNotNull(AppStart.find(bookmarks, "Harbour lights"));
		assertNotNull(AppStart.find(bookmarks, "Page 2"));
		// A view made again for the same fragment (as on a return from the back stack) lists them too.
		Fragment list = home.getSupportFragmentManager().findFragmentByTag("BookmarksIssueSelectionFragment.FragmentContainer");
		home.getSupportFragmentManager().beginTransaction().detach(list).commitNow();
		home.getSupportFragmentManager().beginTransaction().attach(list).commitNow();
		AppStart.settle(home);
		assertNotNull(AppStart.find(bookmarks, "Page 2"));
		// Read asks the download authorization of the bookmark's issue (its server id), as home's row does.
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		Intent reader = printing(printed, () -> {
			AppStart.find(bookmarks, "Read").performClick();
			return AppStart.settle(home);
		});

		assertTrue(printed.toString(), printed.toString().contains("backend: download authorization of 1001: true"));
		assertEquals(PPPdfReaderActivity.class.getName(), reader.getComponent().getClassName());
		assertEquals("101", reader.getStringExtra("READER_INTENT_ISSUE_ID"));
		assertEquals(2, reader.getIntExtra("READER_INTENT_PAGE_NUMBER", -1));
	}

	@Test
	@Config(instrumentedPackages = "process.thumbnails")
	public void thePdfReaderGetsItsPageThumbnailsFromThePagesService() throws Exception {
		AppStart.run(null, null, "Harbour lights|back|center|Bookmarks");
		PPPdfReaderActivity reader = (PPPdfReaderActivity) PPApplication.getCurrentActivity();

		// The thumbnail is asked for when the reader opens; once downloaded it is found under the same page key. The pages
		// service renders it from the PDF, which can take some seconds on a busy machine.
		android.net.Uri thumbnail = reader.getPageThumbUri(0);
		for (long end = System.currentTimeMillis() + 10000; thumbnail == null && System.currentTimeMillis() < end; thumbnail = reader.getPageThumbUri(0)) {
			org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
			Thread.sleep(100);
		}
		assertNotNull(thumbnail);
		assertTrue(new File(thumbnail.getPath()).isFile());
	}

	@Test
	@Config(instrumentedPackages = "process.cancel")
	public void aSlowDownloadShowsItsProgressAndItsCancelLeavesNoIssueInTheArchive() throws Exception {
		System.setProperty("backend.pause", "2000");
		try {
			List<AppStart.Screen> screens = AppStart.run(null, null, "Download|Cancel");

			AppStart.Screen reader = screens.get(screens.size() - 3);
			assertTrue(reader.texts.toString(), reader.texts.stream().anyMatch(text -> text.matches("progress: [1-9]\\d? of 100")));
			assertTrue(PPApplication.getCurrentActivity() instanceof PPNativeHomeActivity);
			assertFalse(PPApplication.getInstance().getIssueModel().hasIssue("sample", "103"));
		} finally {
			System.clearProperty("backend.pause");
		}
	}

	@Test
	@Config(instrumentedPackages = "process.notification")
	public void theDownloadOfThePdfIssuePostsItsNotification() throws Exception {
		List<AppStart.Screen> screens = AppStart.run(null, null, "Harbour lights");

		assertTrue(screens.get(screens.size() - 1).texts.contains("notification: Loading\u2026 / Harbour lights"));
	}

	@Test
	@Config(instrumentedPackages = "process.authorization")
	public void theDownloadIsAuthorizedAndARefusedOneIsTriedAgainFromHome() throws Exception {
		System.setProperty("backend.refuse", "1003/issue.zip");
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		List<AppStart.Screen> screens;
		try {
			screens = printing(printed, () -> AppStart.run(null, null, "Download|Cancel|Download"));
		} finally {
			System.clearProperty("backend.refuse");
		}

		assertTrue(printed.toString(), printed.toString().contains("backend: download authorization of 1003: true"));
		assertTrue(printed.toString(), printed.toString().contains("backend: file refused: /files/1003/issue.zip"));
		// The refused download leaves its screen at nothing downloaded; Cancel, and Download again opens the issue.
		assertTrue(screens.get(3).texts.toString(), screens.get(3).texts.contains("progress: 0 of 100"));
		assertTrue(screens.get(screens.size() - 1).texts.stream().anyMatch(text -> text.endsWith("/sample/103/page1.html")));
	}

	/** The row of the list that holds the view. */
	private static View row(View view) {
		while (!(view.getParent() instanceof RecyclerView)) {
			view = (View) view.getParent();
		}
		return view;
	}

	/** Runs the work with what is printed (the backend stand-in's lines) going to printed. */
	private static <T> T printing(ByteArrayOutputStream printed, java.util.concurrent.Callable<T> work) throws Exception {
		PrintStream out = System.out;
		System.setOut(new PrintStream(printed, true));
		try {
			return work.call();
		} finally {
			System.setOut(out);
		}
	}
}
