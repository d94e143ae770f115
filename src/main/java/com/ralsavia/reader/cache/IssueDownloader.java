/*
 * Downloads one issue. The issue's parts are its sections, or its default section when it has
 * none; they are queued as PartRequest objects and drained on background threads into the PDF page
 * storage. The extra multimedia sources are first measured by SizeCalculationTask and then fetched
 * by MultimediaDownloadTask. refreshProgress recomputes progress from which part files exist in
 * storage and which multimedia paths the task has finished, then pushes it to the download
 * notification and to the PageScrollListener objects. The usual path is prepareAndDownload,
 * calculateSizesThenDownload, startDownloadWithSizes, startDownload. The queues, sizes, running
 * and issue are shared across threads, and most mutating methods synchronize on the downloader.
 */
package com.ralsavia.reader.cache;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.firebase.client.annotations.NotNull;
import com.ralsavia.paperlitcore.R;
import com.ralsavia.reader.PPApplication;
import com.ralsavia.reader.ReaderHost;
import com.ralsavia.reader.download.cache.PageCache;
import com.ralsavia.reader.logging.DebugChecks;
import com.ralsavia.reader.logging.Logger;
import com.ralsavia.reader.model.PageSection;
import com.ralsavia.reader.model.ResultCallback;
import com.ralsavia.reader.model.issue.PPIssue;
import com.ralsavia.reader.model.remotearchive.IssueArchive;
import com.ralsavia.reader.support.Callback;
import com.ralsavia.reader.support.Dispatcher;
import com.ralsavia.reader.support.DownloadNotification;
import com.ralsavia.reader.support.FileHelper;
import com.ralsavia.reader.support.PageScrollListener;
import com.ralsavia.reader.support.RalsaviaUtilities;
import com.ralsavia.reader.tracking.EventTracker;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class IssueDownloader {

	/**
	 * Set by startDownload; stays null until then, and refreshProgress does nothing while it is
	 * null.
	 */
	private PPIssue issue = null;

	/**
	 * Pending part requests, held in a synchronized list and rebuilt by each startDownload.
	 * processQueue takes requests from the front, and renderPart may move one to the front.
	 * Entries compare by url alone.
	 */
	public List<PartRequest> parts;
	/**
	 * Requests whose processing threw an exception; renderPart checks this list and refuses to
	 * render those parts.
	 */
	private List<PartRequest> failedParts;
	/**
	 * Ensures listeners get onFinish at most once per prepareAndDownload, which resets it.
	 */
	private boolean warned;
	/**
	 * Lets startWorker start a queue drain only when none is marked active; the drain loop clears
	 * it once the queue is empty.
	 */
	private boolean running = false;
	/**
	 * Copy-on-write, so publishProgress and onPartDownloaded can iterate while listeners are added
	 * or removed.
	 */
	private final List<PageScrollListener> listeners = new CopyOnWriteArrayList<PageScrollListener>();
	/**
	 * Current multimedia task. Its finished paths feed progress and completion, and
	 * onDownloadComplete clears it.
	 */
	private MultimediaDownloadTask downloadTask;

	private SizeCalculationTask sizeTask;
	/**
	 * Byte length per multimedia source path as measured by SizeCalculationTask. Paths with
	 * unknown or zero length are absent and so count as 0.
	 */
	private Map<String, Long> sizes = new HashMap<String, Long>();
	private FileHelper fileManager;
	/**
	 * Package-private so DownloaderAccess can inject it; reports completed issues and failed
	 * parts.
	 */
	EventTracker statusListener;
	private final PageCache cache;
	private final PdfPageCache storage;
	/**
	 * One-shot callback stored by resetDownloads; it is run and cleared by the next
	 * refreshProgress that finds an issue set.
	 */
	private Callback callback;

	IssueDownloader(PageCache diskCache, PdfPageCache storage) {
		Dispatcher.dispatch(this);
		this.cache = diskCache;
		this.storage = storage;
	}


	/**
	 * The check runs on a low-priority thread and only warns when downloading is not allowed.
	 * Dividing the byte total by 1048576 gives whole MiB rounded down: 25,000,000 bytes gives 23
	 * and warns, while 21,000,000 gives 20 and does not, since the size must exceed 20.
	 */
	public void checkForWarningSize(final PPIssue issue) {
		Runnable r = new Runnable() {
			@Override
			public void run() {
				try {
					if (!isDownloadAllowed()) {
						int size = getIssueSize(issue)/1048576;
						if (size > 20) {
							showSizeWarning(size);
						}
					}
				} catch (Exception e) {
					Log.e("Ralsavia", "PPPdfCache.checkForWarningSizeThreshold - Exception", e);
				}
			}

		};
		Thread th = new Thread(r);
		th.setPriority(Thread.MIN_PRIORITY);
		th.start();
	}

	public void showSizeWarning(int issueSize) {
		// The size is spliced in by literal replacement of "%d", not by String.format.
		final String mb = ""+ issueSize;

		final ReaderHost host = PPApplication.getInstance();
		final Context ctx = (Context) host;
		final String text = ctx.getString(R.string.sp_issue_download_message).replace("%d", mb);
		// The toast is posted to the main thread because the caller is the low-priority background
		// thread.
		PPApplication.postToMain(new Runnable() {
			public void run() {
				Toast.makeText(ctx, text, Toast.LENGTH_LONG).show();
			}
		});
	}


	private boolean isDownloadAllowed() {
		ReaderHost host = PPApplication.getInstance();
		// Allowed when the user is not logged in, or when the connection type string is exactly
		// "wifi" (case-sensitive).
		return (!host.isLoggedIn() || host.getConnectionType().compareTo("wifi") == 0);
	}

	/**
	 * Sums part lengths; for example, sections of 3000 and 5000 bytes give 8000.
	 */
	public int getIssueSize(PPIssue issue) {
		ArrayList<PageSection> parts = getIssueParts(issue);
		int totalSize = 0;
		for (int i = 0; i < parts.size(); i++) {
			PageSection part = parts.get(i);
			totalSize += part.getLength();
		}
		return totalSize;
	}

	/**
	 * When the issue has sections, returns the issue's own list rather than a copy, so callers
	 * only read it. Otherwise it wraps the default section in a new list.
	 */
	private ArrayList<PageSection> getIssueParts(PPIssue issue) {
		ArrayList<PageSection> sections;
		if (issue.getSections().size() == 0) {
			sections = new ArrayList<PageSection>();
			sections.add(issue.getDefaultSection());
		} else {
			sections = issue.getSections();
		}
		return sections;
	}

	/**
	 * Queues the part for delivery to the page cache, once; the queue is processed by
	 * processQueue.
	 */
	public synchronized void addPartRequest(String part) {
		// Created lazily because this can be called before startDownload has built the queues.
		if (parts == null) {
			parts = Collections.synchronizedList(new ArrayList<PartRequest>());
		}
		// The callback reports to PdfPageCache.getInstance(). The duplicate check below matches by
		// url only.
		PartRequest request = new PartRequest(part, new PartCallback(PdfPageCache.getInstance()));
		if (!parts.contains(request)) {
			parts.add(request);
		}
	}

	/**
	 * Returns null when the part file already exists in storage, so parts already on disk are
	 * never queued.
	 */
	private PartRequest createPartRequest(String part) {
		PartRequest request = null;
		if (!storage.getPartFile(part).exists()) {
			PartCallback callback = new PartCallback(PdfPageCache.getInstance());
			request = new PartRequest(part, callback);
		}
		return request;
	}

	/**
	 * Initializes downloader
	 */
	public synchronized void startDownload(PPIssue issue) {
		DebugChecks.assertNotNull(issue);

		// Returns silently when the ids or sections are missing, leaving the previous issue and
		// queues in place.
		if (issue == null || issue.getPublicationId() == null || issue.getIssueId() == null || issue.getSections() == null){
			return ;
		}

		this.issue = issue;
		storage.setIssue(issue);
		// Replaces both queues, dropping any pending or failed requests left from an earlier call.
		initQueues(issue);
		long size = computeTotalSize(issue);
		// Stores the total of part bytes plus measured multimedia bytes through setTimestamp.
		issue.setTimestamp(size);
		// The worker starts before the login check, so queued parts still download when the user
		// is logged out; only the immediate progress refresh is skipped.
		startWorker();
		if (!PPApplication.getInstance().isLoggedIn() || parts.size() <= 0) {
			return;
		}

		refreshProgress();
	}

	private long computeTotalSize(PPIssue issue) {
		return getIssueSize(issue) + sumCachedSizes();
	}

	private void initQueues(PPIssue issue) {
		parts = Collections.synchronizedList(new ArrayList<PartRequest>());
		failedParts = Collections.synchronizedList(new ArrayList<PartRequest>());
		ArrayList<PageSection> partitions = getIssueParts(issue);
		for (int i = 0; i < partitions.size(); i++) {
			PageSection part = partitions.get(i);
			PartRequest partReq = createPartRequest(part.getTitle());
			if (partReq != null) {
				parts.add(partReq);
			}
		}
	}

	/**
	 * Recalculates the download progress from the storage, notifies listeners and finishes the
	 * download once every part and file is present
	 */
	void refreshProgress() {

		if (issue != null) {
			final long totalSize = computeTotalSize(issue);
			Map<String, Integer> downloadedSources = collectPartSizes();
			Map<String, Long> downloadedFiles = collectDownloadedSizes();
			publishProgress(totalSize, downloadedSources, downloadedFiles);

			if (isComplete(downloadedSources, downloadedFiles)) {
				// The long total is narrowed to int for the completion handler and tracking.
				onDownloadComplete((int)totalSize);
			}
			if (callback != null) {
				// Runs after progress is published and completion is checked, so a reset callback
				// sees the state this refresh computed.
				callback.execute();
				callback = null;
			}
		}
	}

	/** helpers **/

	private long sumSizes(Map<String, Integer> downloadedSources, Map<String, Long> downloadedFiles) {
		// Adds every part length and every file length, e.g. parts {a:8000} and files {x:2000,
		// y:0} give 10000.
		long bytesDownloaded = 0;
		Set<String> s = downloadedSources.keySet();
		for (String key : s) {
			bytesDownloaded += downloadedSources.get(key);
		}

		s = downloadedFiles.keySet();
		for (String key : s) {
			bytesDownloaded += downloadedFiles.get(key);
		}

		return bytesDownloaded;
	}

	private boolean isComplete(@NotNull Map<String, Integer> downloadedParts, @NotNull Map<String, Long> downloadedFiles) {
		// Counts are compared, not names.
		return getPartNames().size() == downloadedParts.size() && sizes.size() == downloadedFiles.size();
	}

	/**
	 * Covers only paths the current task has finished. An unmeasured path adds 0 bytes but still
	 * counts toward completion. The map is empty when no task exists.
	 */
	private Map<String, Long> collectDownloadedSizes() {
		Map<String, Long> sizes = new HashMap<String, Long>();
		if (downloadTask != null) {
			List<String> paths = downloadTask.getDownloadedPaths();
			for (String path : paths) {
				Long length = this.sizes.get(path);
				if (length == null) {
					length = 0l;
				}
				sizes.put(path, length);
			}
		}
		return sizes;
	}

	/**
	 * Keyed by section title; only sections whose part file exists in storage are counted.
	 */
	private Map<String, Integer> collectPartSizes() {
		Map<String, Integer> parts = new HashMap<String, Integer>();
		ArrayList<PageSection> partitions = getIssueParts(issue);
		for (int i = 0; i < partitions.size(); i++) {
			PageSection part = partitions.get(i);
			String path = part.getTitle();

			File partFile = storage.getPartFile(path);
			if (partFile.exists()) {
				parts.put(path, part.getLength());
			}
		}
		return parts;
	}

	private void onDownloadComplete(final int totalSize) {
		// With the task cleared, later refreshes see no downloaded files until a new multimedia
		// task starts.
		downloadTask = null;
		final ReaderHost host = PPApplication.getInstance();
		final IssueArchive addedIssues = host.getIssueModel();
		if (addedIssues != null) {
			// The archive check is asynchronous. Only an issue that is not yet archived gets added
			// and tracked, so a repeated completion is not reported twice.
			addedIssues.checkIssueArchived(issue.getPublicationId(), issue.getIssueId(), new ResultCallback<Boolean>() {
				@Override
				public void onResult(Boolean result) {
					if (!result) {
						addedIssues.addIssue(issue);
						String userId = PPApplication.getInstance().getConnectionType();
						statusListener.trackIssuePageAction(issue, totalSize, userId);
					}
				}
			});
		}
	}

	/**
	 * Each call spawns a new low-priority thread; the running flag inside decides whether it
	 * actually drains.
	 */
	private void startWorker() {
		Runnable query = new Runnable() {
			public void run() {
				// Locks the downloader, so only one worker sees running unset and starts.
				synchronized (IssueDownloader.this) {
					if (!running) {
						running = true;
						processQueue();
					}
				}
			}
		};

		Thread th = new Thread(query);
		th.setPriority(Thread.MIN_PRIORITY);
		th.start();
	}

	private synchronized void publishProgress(long totalSize, Map<String, Integer> downloadedParts, Map<String, Long> downloadedFiles) {
		long bytesDownloaded = sumSizes(downloadedParts, downloadedFiles);
		// Percent of the total; 2500 of 10000 bytes gives 25.0, and listeners receive it truncated
		// to int. A zero total gives NaN or infinity rather than an exception.
		final float progress = ((float) bytesDownloaded / (float) totalSize) * 100;
		notifyProgress(progress);
		for (PageScrollListener listener : listeners) {
			listener.onScrolled((int) progress, bytesDownloaded, totalSize);
		}
	}

	private ArrayList<String> getPartNames() {
		// Collections.copy needs a destination at least as long as the source, hence the list
		// pre-filled with nulls to the sections' size.
		List<PageSection> dest = new ArrayList<PageSection>(Arrays.asList(new PageSection[issue.getSections().size()]));
		Collections.copy(dest, issue.getSections());

		ArrayList<String> partNames = new ArrayList<String>();

		// Falls back to the default section, the same rule getIssueParts applies, so the counts
		// compared in isComplete agree.
		if (dest.size() == 0) {
			dest.add(issue.getDefaultSection());
		}

		for (PageSection part : dest) {
			partNames.add(part.getTitle());
		}
		return partNames;
	}

	public void resetDownloads(Context activity, Callback callback) {
		// Cancels the notification, drops listeners and cancels both tasks, then clears storage
		// requests and empties the queue; failedParts is left as is.
		stopUpdates();
		clearListeners();
		if (sizeTask != null) {
			sizeTask.cancel(true);
		}

		if (downloadTask != null) {
			downloadTask.cancel(true);
		}
		this.callback = callback;

		if (storage != null) {
			storage.clearRequests();
			storage.releaseDocument();
		}

		if (parts != null) {
			parts.clear();
		}

	}

	public synchronized void addListener(PageScrollListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public synchronized void removeListener(PageScrollListener listener) {
		listeners.remove(listener);
	}

	private synchronized void clearListeners() {
		listeners.clear();
	}

	/*
	 Start sources size calculation
	 */
	public void calculateSizesThenDownload(final PPIssue issue) {
		// The description, when non-empty, is measured as the thumbs source along with the extra
		// values.
		List<String> sources = issue.getExtraValues();
		String thumbs = issue.getDescription();
		if (!TextUtils.isEmpty(thumbs)) {
			sources.add(thumbs);
		}

		if (sources.isEmpty()) {
			// With nothing to measure, sizes become empty and no multimedia task is started,
			// because the list is empty.
			startDownloadWithSizes(issue, new HashMap<String, Long>());
		} else {
			// The task calls startDownloadWithSizes with the measured map when it finishes.
			sizeTask = new SizeCalculationTask(this, cache, issue, sources);
			sizeTask.execute();
		}
	}

	/**
	 * Called by SizeCalculationTask after it's calculated
	 */

	public void startDownloadWithSizes(PPIssue issue, Map<String, Long> downloadSizes) {
		// Sizes are replaced before startDownload so the stored total and progress include the
		// multimedia bytes.
		sizes = downloadSizes;
		startDownload(issue);
		downloadMissingParts(issue);
	}

	/*
	Starts download of supplemental sources when not all of them are on the disk cache
	 */
	public void downloadMissingParts(PPIssue issue) {
		List<String> multimediaFiles = issue.getExtraValues();
		String thumbsDownloadUrl = issue.getDescription();
		if (!TextUtils.isEmpty(thumbsDownloadUrl)) {
			// The thumbs url goes to index 0, which MultimediaDownloadTask relies on to unpack it
			// into a thumbs folder.
			multimediaFiles.add(0, thumbsDownloadUrl);
		}

		int numMultimediaFiles = multimediaFiles.size();
		// Compares all sources, thumbs included, against the extra values found in the disk cache.
		// For example, 3 cached extras plus a thumbs url give 4 > 3, so the task starts.
		if (numMultimediaFiles > countCachedParts()) {
			downloadTask = new MultimediaDownloadTask(cache, thumbsDownloadUrl, issue, fileManager, IssueDownloader.this, multimediaFiles);
			downloadTask.execute();
		}
	}

	/*
	Get files count of files that exist on the disk cache
	 */
	private int countCachedParts() {
		final List<String> multimediaFiles = issue.getExtraValues();
		int result = 0;
		for (String file : multimediaFiles) {
			result = (cache.getCachedFile(file).exists() ? result + 1 : result);
		}
		return result;
	}

	/**
	 * Spawns a low-priority thread that removes requests from the front until the queue is empty,
	 * processes each one in turn, then clears running so a later startWorker can drain again.
	 */
	void processQueue() {
		Runnable query = new Runnable() {
			public void run() {
				synchronized (this) {
					while (parts != null && parts.size() > 0) {
						running = true;
						PartRequest request = parts.remove(0);
						if (request != null) {
							processPartRequest(request);
						}
					}
					running = false;
				}
			}
		};

		Thread th = new Thread(query);
		th.setPriority(Thread.MIN_PRIORITY);
		th.start();
	}

	/**
	 * Reports progress only if the issue model exists and the issue isn't archived yet
	 */
	private void notifyProgress(final Float progress) {
		final ReaderHost host = PPApplication.getInstance();
		IssueArchive addedIssues = host.getIssueModel();
		if (addedIssues != null && !addedIssues.hasIssue(issue.getPublicationId(), issue.getIssueId())) {
			reportProgress(progress);
		}
	}

	private void reportProgress(final Float progress) {
		DownloadNotification progressTracker = getProgressTracker();
		// The notification is identified by the issue's download url.
		progressTracker.showProgress(progress, issue.getDownloadUrl());
	}

	private void stopUpdates() {
		DownloadNotification progressTracker = getProgressTracker();
		progressTracker.cancel();
	}

	private DownloadNotification getProgressTracker() {
		final ReaderHost host = PPApplication.getInstance();
		// The host's settings manager doubles as the download notification.
		return host.getSettingsManager();
	}

	void onPartDownloaded(String path) {
		// Matches the last path segment against "001.pp1" or "issue.pp1"; any other part leaves
		// listeners untouched.
		if (!warned && (RalsaviaUtilities.getLastPathSegment(path).equals("001.pp1") || RalsaviaUtilities.getLastPathSegment(path).equals("issue.pp1"))) {
			for (PageScrollListener listener : listeners) {
				listener.onFinish();
			}
			warned = true;
		}
	}

	private void processPartRequest(final PartRequest request) {
		final String part = request.getUrl();
		boolean cacheFinished = false;
		try {
			Logger.debug("PPIssueDownloader.processPdfPartRequest - url: " + request.getUrl());
			// Any stored file info for the part is deleted before the cached file is fetched.
			File fileInfo = cache.getFileInfoFile(part);
			if (fileInfo.exists()) {
				fileInfo.delete();
			}

			final File localFile = cache.getCachedFileWithAge(part, 0, true, false);
			if (localFile != null && localFile.exists() && request.getCallback() != null) {
				final String dirPath = cache.getIssueFilesDir(issue);
				File filesPath = new File(dirPath);
				// The issue files directory is created on demand before the part is saved into it.
				if (!filesPath.exists()) {
					filesPath.mkdirs();
				}
				storage.savePdfPart(fileManager, localFile, filesPath, part);
				// Delivery is posted to the main thread after the part is saved, so the callback
				// sees the stored file.
				PPApplication.postToMain(new Runnable() {
					public void run() {
						request.deliver();
					}
				});

				cacheFinished = true;
			}
		} catch (Exception e) {
			ReaderHost host = PPApplication.getInstance();
			String userId = host.getConnectionType();
			statusListener.trackIssueEvent(issue, part, userId);
			failedParts.add(request);
			Log.e("Ralsavia", "PPPdfCache.processPdfPartRequest exception: ", e);
		}

		if (!cacheFinished) {
			// Runs when no local file was obtained or an exception occurred; with PartCallback
			// this reports onPartsReady(false) on the main thread.
			PPApplication.postToMain(new Runnable() {
				public void run() {
					request.getCallback().onError(null);
				}
			});
		}
	}

	private List<PartRequest> getFailedParts() {
		return failedParts;
	}

	/** queue helpers **/
	private boolean removeFromQueue(PartRequest request) {
		return parts.remove(request);
	}

	private void addToQueueFront(PartRequest request) {
		parts.add(0, request);
	}

	private int getQueueSize() {
		return parts.size();
	}

	/**
	 * Requests given section to be rendered unless its part failed to download,
	 * then moves the part to the front of the download queue
	 */
	public void renderPart(PageSection section, RenderRequest request, int length) throws InterruptedException {
		// Returns null when the part file is already on disk.
		PartRequest req = createPartRequest(section.getTitle());//TODO Why new and not just find?

		if (!getFailedParts().contains(req)) {
			// After a 200 ms pause, the request goes to the worker with its length when storage
			// already holds more than one request; otherwise it is added directly.
			Thread.sleep(200);
			if (storage.getRequestCount() > 1) {
				storage.addRequestToWorker(request, length);
			} else {
				storage.addRequest(request);
			}
		} else {
			Log.d("Ralsavia", "PPPdfCache.renderBitmap - Unreachable part: " + req + ". We can't satisfy this request: " + request.pageIndex);
		}

		synchronized (this) {
			// Because equality is by url, this fresh request finds the queued one; the part moves
			// to the front only if it was still waiting.
			if (removeFromQueue(req)) {
				addToQueueFront(req);
			}
			// An empty queue triggers startDownload, which rebuilds the queue from the parts still
			// missing on disk.
			if (getQueueSize() == 0) {
				startDownload(issue);
			}
		}
		startWorker();
	}

	public void prepareAndDownload(PPIssue issue) {
		warned = false;
		// The size warning runs on its own thread, concurrently with size calculation.
		checkForWarningSize(issue);
		calculateSizesThenDownload(issue);
	}

	public PPIssue getIssue() {
		return issue;
	}

	public void initFileManager(Context context) {
		// Supplies the FileHelper passed to storage when saving parts and to
		// MultimediaDownloadTask; until this is called, they receive null.
		fileManager = new FileHelper(context);
	}

	public void cacheIssue(final PPIssue issue) {
		// Skips folio issues and issues with a tagline; it bypasses size calculation, so sizes
		// keeps its last value.
		if (issue != null && !issue.isFolio() && !issue.hasTagline()) {
			startDownload(issue);
		}
	}

	public long sumCachedSizes() {
		long result = 0;
		// Returns 0 when sizes is null or empty.
		if (sizes != null && !sizes.isEmpty()){
			Set<String> s = sizes.keySet();
			for (String key : s) {
				result += sizes.get(key);
			}
		}
		return result;
	}
}
