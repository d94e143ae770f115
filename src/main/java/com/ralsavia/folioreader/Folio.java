/*
 * Builds the root node of a folio tree from a parsed folio XML element and tracks how much of it
 * has downloaded. The constructor reads metadata, id, version, orientation, target dimensions,
 * binding direction and date, reports the issue open and hands the issue to the application. It
 * then queues the HTML resource download and creates the content stacks, each of which starts its
 * own download. Folio listens to every stack and to the resource download; onChanged averages
 * their percentages into progress and forwards each event to the single listener set with
 * setListener.
 */
package com.ralsavia.folioreader;

import android.net.Uri;
import android.text.TextUtils;

import com.ralsavia.folioreader.helper.XmlUtils;
import com.ralsavia.reader.PPApplication;
import com.ralsavia.reader.ReaderHost;
import com.ralsavia.reader.logging.DebugChecks;
import com.ralsavia.reader.model.DownloadListener;
import com.ralsavia.reader.model.DownloadTask;
import com.ralsavia.reader.model.folio.FolioAsset;
import com.ralsavia.reader.model.folio.FolioModel;
import com.ralsavia.reader.model.folio.FolioModelListener;
import com.ralsavia.reader.model.folio.PPIssueFolio;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class Folio extends FolioItem implements FolioContainer, FolioModel, FolioModelListener {
	public enum PlaybackMode {
		PARALLEL, SEQUENCE
	}

	public enum SnapMode {
		NONE, SNAP, Direction
	}

	public enum LayoutMode {
		ISOMORPHIC
	}

	public enum ViewType {
		CONTENT, THUMBNAIL, SCRUBBER
	}

	public enum ContentState {
		None, ContentActive, ContentVisible, ContentInvisible, ScrubberVisible, ScrubberInvisible
	}

	public enum ContentType {
		RASTER, PDF, WEB
	}

	public enum SwipeMode {
		HORIZONTALSWIPE, VERTICALSWIPE
	}

	public enum OverlayVertical {
		PP_IMAGE_OVERLAY_TOP, PP_IMAGE_OVERLAY_CENTERVERTICAL, PP_IMAGE_OVERLAY_BOTTOM
	}

	public enum OverlayHorizontal {
		PP_IMAGE_OVERLAY_LEFT, PP_IMAGE_OVERLAY_CENTERHORIZONTAL, PP_IMAGE_OVERLAY_RIGHT
	}

	public enum Orientation {
		PORTRAIT, LANDSCAPE,
		ALWAYS
	}

	private enum BindingDirection {
		LEFT, RIGHT
	}

	enum OrientationPolicy {
		NEVER, LANDSCAPE, PORTRAIT, ALWAYS
	}

	private final PPIssueFolio issue;

	private final Date date;

	private final Orientation orientation;
	private final BindingDirection bindingDirection;
	private final String version;

	private int progress;

	private int wideDimension;
	private int narrowDimension;

	private FolioModelListener listener;

	private String title;
	private String description;
	private String folioNumber;

	private int totalSize;
	private int downloadedSize;
	private int downloadPercent = 0;
	private int downloadedBytes = 0;
	private int resourceSize = 0;

	private final List<ContentStackData> contentStacks = new ArrayList<ContentStackData>();

	// --------------------------------------------------
	// Public Api
	// --------------------------------------------------

	public int getTotalSize() {
		return totalSize;
	}

	public PPIssueFolio getIssue() {
		return issue;
	}

	/**
	 * Attributes are read as given, so swapped values still come out ordered: narrowDimension 1024
	 * with wideDimension 768 makes this return 768 and getWideDimension return 1024.
	 */
	@Override
	public int getNarrowDimension() {
		// narrow dimension is the smaller of the two target dimensions
		return Math.min(wideDimension, narrowDimension);
	}

	@Override
	public int getWideDimension() {
		// wide dimension is the larger of the two target dimensions
		return Math.max(wideDimension, narrowDimension);
	}

	public String getFolioNumber() {
		return folioNumber;
	}

	public Uri getUri() {
		return Uri.parse(issue.getFolioXmlUrl());
	}

	public String getIssueId() {
		return issue.serialize();
	}

	public Orientation getOrientation() {
		return orientation;
	}

	@Override
	public List<ContentStackData> getContentStacks() {
		return contentStacks;
	}

	/**
	 * Matches ids case-insensitively and returns the first hit, skipping null entries; an empty or
	 * null id, or no match, gives null.
	 */
	public ContentStackData findContentStack(String stackId) {
		ContentStackData result = null;
		if (!TextUtils.isEmpty(stackId) && contentStacks != null && contentStacks.size() > 0) {
			ContentStackData stack;
			for (int i = 0; i < contentStacks.size(); i++) {
				stack = contentStacks.get(i);
				if (stack != null) {
					if (stack.getId().equalsIgnoreCase(stackId)) {
						result = stack;
						break;
					}
				}
			}
		}
		return result;
	}

	/**
	 * Tries List.indexOf first, which uses equals, then falls back to a case-insensitive id match;
	 * a null stack or no match gives -1.
	 */
	public int indexOfContentStack(ContentStackData stack) {
		int result = -1;
		if (stack != null && contentStacks != null && contentStacks.size() > 0) {
			result = contentStacks.indexOf(stack);
			if (result == -1) {
				// fall back to matching by id
				int position = 0;
				String stackId = stack.getId();
				for (ContentStackData cs : contentStacks) {
					if (cs != null) {
						if (cs.getId().equalsIgnoreCase(stackId)) {
							return position;
						}
					}
					// Null entries still advance the position, so the returned index lines up with
					// the list itself.
					++position;
				}
			}
		}
		return result;
	}

	// --------------------------------------------------
	// FolioContainer Implementation
	// --------------------------------------------------
	@Override
	public List<? extends FolioItem> getChildren() {
		return contentStacks;
	}

	/**
	 * Order matters: readTargetDimensions must run before loadContentStacks, because each new
	 * stack receives narrowDimension and wideDimension as they were read, not the min/max-ordered
	 * values.
	 */
	public Folio(PPIssueFolio issue, Element element, FolioResolver resolver) {
		super(null, element);

		this.issue = issue;

		readMetadata(element);

		this.id = element.getAttribute("id");

		this.version = element.getAttribute("version");

		this.orientation = XmlUtils.getEnumAttribute(element, "orientation", Orientation.PORTRAIT, Orientation.class);

		readTargetDimensions(element);

		this.bindingDirection = XmlUtils.getEnumAttribute(element, "bindingDirection", BindingDirection.LEFT,
				BindingDirection.class);

		this.date = XmlUtils.getDateAttribute(element, "date", new Date());

		// binding is set by FolioRegistry.attachItem in the FolioItem constructor.
		binding.trackIssueOpen(issue);

		PPApplication.getInstance().setIssue(issue);

		loadHtmlResources(resolver, issue, element);

		loadContentStacks(resolver, issue, element);
	}

	private void readMetadata(Element element) {
		// Only the first metadata element is read; without one, title, description and folioNumber
		// stay null.
		Element epub = (Element) element.getElementsByTagName("metadata").item(0);
		if (epub != null) {
			this.title = XmlUtils.getChildText(epub, "magazineTitle", (String) null, true);
			this.description = XmlUtils.getChildText(epub, "description", (String) null, true);
			this.folioNumber = XmlUtils.getChildText(epub, "folioNumber", (String) null, true);
		}
	}

	private void readTargetDimensions(Element element) {
		Element targetDimensions = (Element) element.getElementsByTagName("targetDimensions").item(0);

		// A failed assertTrue only reports through DebugChecks and execution continues, so a
		// missing element leaves both dimensions at 0.
		assertTrue(targetDimensions != null);
		if (targetDimensions != null) {
			Element targetDimension = (Element) targetDimensions.getElementsByTagName("targetDimension").item(0);

			assertTrue(targetDimension != null);
			if (targetDimension != null) {
				this.narrowDimension = XmlUtils.getIntAttribute(targetDimension, "narrowDimension", 0);
				this.wideDimension = XmlUtils.getIntAttribute(targetDimension, "wideDimension", 0);
			}
		}
	}

	/**
	 * Only a positive asset size enqueues a download and turns on resourceSize, which then makes
	 * onChanged count the resources as one extra component.
	 */
	private void loadHtmlResources(FolioResolver resolver, PPIssueFolio issue, Element element) {
		FolioAsset folioAsset = resolver.resolveHtmlResources(issue, element);

		if (folioAsset != null) {

			if (folioAsset.getSize() > 0) {
				resourceSize = folioAsset.getSize();
				totalSize += resourceSize;
				PPApplication
						.getInstance()
						.getLocalStore()
						.enqueue(getUri(), folioAsset.getResources(), getIssueId() + "/HTMLResources", new DownloadListener() {
							@Override
							public void onDownloadFinished(DownloadTask task) {
								// A finished task always counts as 100 percent; a task that was
								// already downloaded reports AlreadyDownloaded, which updates
								// progress in onChanged but never triggers the completion
								// tracking.
								downloadPercent = 100;

								if (!task.isDownloaded()) {
									onChanged("DownloadProgress");
								} else {
									onChanged("AlreadyDownloaded");
								}
							}

							@Override
							public void onDownloadProgress(int percent, int downloadedBytes) {

								downloadPercent = percent;
								// Folio.this is needed because the parameter shadows the field of
								// the same name.
								Folio.this.downloadedBytes = downloadedBytes;

								onChanged("DownloadProgress");

							}
						});

			}
		}
	}

	private void loadContentStacks(FolioResolver resolver, PPIssueFolio issue, Element element) {
		Element contentStacksElement = (Element) element.getElementsByTagName("contentStacks").item(0);

		DebugChecks.assertTrue(contentStacksElement != null);
		if (contentStacksElement != null) {
			NodeList contentStackList = contentStacksElement.getElementsByTagName("contentStack");

			for (int i = 0; i < contentStackList.getLength(); i++) {

				// Before the issue is loaded every stack is built; once loaded, only stacks whose
				// 1-based position is in the highlighted pages are kept, so highlighted pages {1,
				// 3} keep the first and third contentStack elements.
				if (!issue.isLoaded() || issue.getHighlightedPages().contains(i + 1)) {
					Element child = (Element) contentStackList.item(i);

					String subfolio = child.getAttribute("subfolio");
					String stackId = child.getAttribute("id");

					String subfolioPath = resolver.resolveSubfolioPath(issue, subfolio);
					ContentStackData stack = new ContentStackData(stackId, subfolioPath, this.narrowDimension,
							this.wideDimension, this, child);
					// The listener is added before startDownload so that progress events from the
					// start of the download reach onChanged.
					stack.addListener(this);

					totalSize += stack.getSubfolioSize();

					this.contentStacks.add(stack);
					stack.startDownload();
				}
			}
		}
	}

	@Override
	public void onChanged(String event) {
		// Each stack and, when resourceSize is positive, the resource download count as one
		// component: stacks at 40 and 80 plus resources at 60 give 180 / 3 = 60, and without
		// resources 120 / 2 = 60, using integer division.
		if (event.equals("DownloadProgress") || event.equals("AlreadyDownloaded")) {
			int total = 0;
			int p = 0;

			for (ContentStackData stack : contentStacks) {
				p += stack.getProgress();
				total += stack.getTotal();
			}

			int nComponents = contentStacks.size();

			if (resourceSize > 0) {
				p += downloadPercent;
				total += downloadedBytes;
				nComponents++;
			}

			progress = p / nComponents;
			downloadedSize = total;
			// Each DownloadProgress event that finds progress at 100 calls trackIssuePageAction,
			// while AlreadyDownloaded events never do.
			if (event.equals("DownloadProgress")) {
				ReaderHost host = PPApplication.getInstance();

				if (progress == 100) {
					String userId = host.getConnectionType();
					binding.trackIssuePageAction(issue, getTotalSize(), userId);
				}
			}
		}

		// Every event, including ones that do not affect progress, is forwarded to the listener.
		if (listener != null) {
			listener.onChanged(event);
		}
	}

	/**
	 * Only one listener is held; a new call replaces the previous one.
	 */
	public void setListener(FolioModelListener listener) {
		this.listener = listener;
	}

	public int getProgress() {
		return progress;
	}

	/**
	 * Clears only when the same instance is passed, so an older caller cannot detach a newer
	 * listener.
	 */
	public void removeListener(FolioModelListener listener) {
		if (this.listener == listener) {
			this.listener = null;
		}
	}

	public void resetContentStacks() {
		for (ContentStackData floo : contentStacks) {
			floo.retryDownload();
		}
	}
}
