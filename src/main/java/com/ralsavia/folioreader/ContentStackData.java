/*
 * Models one content stack of a folio. It parses the stack's options, table of contents, regions,
 * assets and overlays from an XML element, and it downloads the stack's package through the
 * application's download manager. When the download finishes, the package's Folio.xml is parsed
 * again through the same parseElement path, which replaces regions, assets and overlays and reruns
 * overlay rendering. Status and progress changes reach registered FolioModelListeners as string
 * event names: "Status", "DownloadProgress" and "AlreadyDownloaded". Asset paths are turned into
 * URIs relative to the issue and stack, or to the folio's own location.
 */
package com.ralsavia.folioreader;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.ralsavia.folioreader.action.ActionSpec;
import com.ralsavia.folioreader.content.OverlayElement;
import com.ralsavia.folioreader.helper.ViewListRenderer;
import com.ralsavia.folioreader.helper.XmlUtils;
import com.ralsavia.folioreader.overlay.OverlayData;
import com.ralsavia.folioreader.view.overlay.OverlayStateListener;
import com.ralsavia.reader.NullChecker;
import com.ralsavia.reader.PPApplication;
import com.ralsavia.reader.model.DownloadListener;
import com.ralsavia.reader.model.DownloadTask;
import com.ralsavia.reader.model.Loadable.LoadState;
import com.ralsavia.reader.model.ResultCallback;
import com.ralsavia.reader.model.folio.FolioModelListener;
import com.ralsavia.reader.tracking.EventTracker;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ContentStackData extends FolioItem implements FolioContainer, DownloadListener {
	
	/**
	 * Used as the fallback when the stack element has no smoothScrolling attribute.
	 */
	private static final Folio.OrientationPolicy DEFAULT_SMOOTH_SCROLLING = Folio.OrientationPolicy.NEVER;
	private final String url;
	private int currentIndex = 0;
	private int pageCount = 0;
	private DownloadTask downloadJob;
	private Uri tocUri;
	/**
	 * Moves from NEEDSLOADING to LOADING in startDownload, then to LOADED or ERROR when the
	 * download finishes; retryDownload acts only from ERROR.
	 */
	private LoadState status = LoadState.NEEDSLOADING;
	private boolean zoomingEnabled = false;
	private Folio.OrientationPolicy smoothScrolling;
	/**
	 * Stays 0 unless an element supplies a positive subfolioSize.
	 */
	private int subfolioSize;
	private Folio.Orientation orientation;
	private int narrowDimension;
	private int wideDimension;
	private List<PageBounds> regions;
	private List<AssetData> assets;
	private List<OverlayData> overlays;
	private final List<FolioModelListener> listeners = new ArrayList<FolioModelListener>();
	private int progress;

    private int total;

    /**
     * Treats a value as present only when it is non-null and, if it is a String, not empty;
     * applyOverlayUpdate uses it to guard its inputs.
     */
    private NullChecker validator = new NullChecker() {
        @Override
        public boolean check(Object target) {
            return (target != null) &&
                    ((!(target instanceof String)) || !TextUtils.isEmpty((String) target));
        }
    };

	public ContentStackData(String id, String url,
							int narrowDimension, int wideDimension,
							Folio parent, Element stackElt) {
		super(parent);

		FolioRegistry.attachViewState(this);
		this.id = id;
		this.url = url;
		this.orientation = Folio.Orientation.ALWAYS;
		this.narrowDimension = narrowDimension;
		this.wideDimension = wideDimension;
		this.smoothScrolling = Folio.OrientationPolicy.NEVER;

		// Parsing comes last because it starts overlay rendering, which should see the id, url and
		// dimensions already set.
		parseElement(stackElt);
	}

	public List<OverlayData> getOverlays() {
		return this.overlays;
	}

	/**
	 * Returns the first overlay whose id equals id exactly (compareTo of 0), or null when nothing
	 * matches or no overlays were parsed.
	 */
	public OverlayData findOverlay(String id) {
		if (this.overlays != null && this.overlays.size() > 0) {
			Iterator<OverlayData> it = this.overlays.iterator();

			while (it.hasNext()) {
				OverlayData overlay = it.next();
				if (overlay.getId().compareTo(id) == 0) {
					return overlay;
				}
			}
		}

		return null;
	}

	public List<PageBounds> getRegions() {
		return regions;
	}

	public boolean shouldSmoothScroll(int orientation) {
		boolean isLandscape = (orientation == Configuration.ORIENTATION_LANDSCAPE);
		// ALWAYS smooth-scrolls in every orientation and NEVER in none. PORTRAIT applies whenever
		// the value is not ORIENTATION_LANDSCAPE, so ORIENTATION_UNDEFINED also counts as
		// portrait.
		return ((smoothScrolling == Folio.OrientationPolicy.ALWAYS)
				|| (smoothScrolling == Folio.OrientationPolicy.LANDSCAPE && isLandscape)
				|| (smoothScrolling == Folio.OrientationPolicy.PORTRAIT && !isLandscape));
	}

	public boolean isZoomingEnabled() {
		return zoomingEnabled;
	}

	public List<AssetData> getAssets() {
		return this.assets;
	}

	/**
	 * Counts the assets whose isAvailable() equals the flag, so countAssets(true) plus
	 * countAssets(false) gives the number of assets.
	 */
	public int countAssets(boolean available) {
		int count = 0;
		for (int i = 0; i < assets.size(); i++) {
			OverlayElement e = assets.get(i);
			if (e.isAvailable() == available) {
				count++;
			}
		}

		return count;
	}

	public void setCurrentIndex(int cuurentIndex) {
		this.currentIndex = cuurentIndex;
	}

	public void setPageCount(int cc) {
		this.pageCount = cc;
	}

	public int getCurrentIndex() {
		return this.currentIndex;
	}

	public Uri getTocUri() {
		return tocUri;
	}

	public LoadState getStatus() {
		return this.status;
	}

	public void setStatus(LoadState state) {
		this.status = state;
		// Every status change, including the LOADING set at the start of a download, is announced
		// as "Status".
		notifyListeners("Status");
	}

	private void notifyListeners(String type) {
		// Listeners are called in the order they registered; a listener must not add or remove
		// listeners inside onChanged, because changing the ArrayList during the for-each throws
		// ConcurrentModificationException.
		for (FolioModelListener fml : listeners) {
			fml.onChanged(type);
		}
	}

	private void parseElement(Element stackElt) {
		// Order matters: options, then content, then rendering, so that the overlays parsed by
		// parseContent exist before runOverlayTask walks them. A zero delay and no callback start
		// rendering at once.
		parseOptions(stackElt);
		parseContent(stackElt);
		runOverlayTask(0.0, null);
	}

	private void parseOptions(Element folioElt) {
        // A missing or non-positive attribute leaves the previous subfolioSize in place instead of
        // resetting it.
        int subfolioSize = XmlUtils.getIntAttribute(folioElt, "subfolioSize", 0);
        if (subfolioSize > 0) {
            this.subfolioSize = subfolioSize;
        }

        this.orientation = XmlUtils.getEnumAttribute(folioElt, "orientation", Folio.Orientation.ALWAYS, Folio.Orientation.class);
        this.smoothScrolling = XmlUtils.getEnumAttribute(folioElt, "smoothScrolling", DEFAULT_SMOOTH_SCROLLING, Folio.OrientationPolicy.class);

		zoomingEnabled = XmlUtils.getBooleanAttribute(folioElt, "enableZooming", false);
	}

	private void parseContent(Element stackElt) {
		// item(0) takes the first content element at any depth and is null when there is none,
		// which skips all content parsing.
		Element contentElt = (Element) stackElt.getElementsByTagName("content").item(0);
		if (contentElt != null) {
			Element previewsElt = (Element) contentElt.getElementsByTagName("previews").item(0);
			if (previewsElt != null) {
				// The toc is read only when a previews element exists. Its text is resolved
				// relative to the stack, so "toc.xml" becomes issueId/stackId/toc.xml.
				String tocPath = XmlUtils.getChildText(contentElt, "toc", "", true);
				if (!XmlUtils.isBlank(tocPath)) {
					tocUri = resolveUri(tocPath, false);
				}
			}

			Element regionsElt = (Element) contentElt.getElementsByTagName("regions").item(0);
			if (regionsElt != null) {
				// regions stays null when the stack has no regions element, so callers of
				// getRegions must handle null.
				regions = new ArrayList<PageBounds>();

				NodeList regionList = regionsElt.getElementsByTagName("region");
				for (int r = 0; r < regionList.getLength(); r++) {
					Element regionElt = (Element) regionList.item(r);
					PageBounds region = new PageBounds(this, regionElt);
					regions.add(region);
				}
			}
			parseAssets(contentElt);
		}
	}

	private void parseAssets(Element contentElt) {
		Element assetsElt = (Element) contentElt.getElementsByTagName("assets").item(0);
		if (assetsElt != null) {
			// assets and overlays stay null without an assets element, because overlays are parsed
			// only inside this branch.
			assets = new ArrayList<AssetData>();

			NodeList assetList = assetsElt.getElementsByTagName("asset");
			for (int a = 0; a < assetList.getLength(); a++) {
				Element assetElt = (Element) assetList.item(a);
				AssetData asset = new AssetData(this, assetElt);
				assets.add(asset);
			}

			Element overlaysElt = (Element) contentElt.getElementsByTagName("overlays").item(0);
			if (overlaysElt != null) {
				overlays = new ArrayList<OverlayData>();

				NodeList overlayList = overlaysElt.getElementsByTagName("overlay");
				for (int o = 0; o < overlayList.getLength(); o++) {
					Element overlayElt = (Element) overlayList.item(o);

					// only interested in "one level" nested elements
					if (overlayElt.getParentNode() == overlaysElt) {
						OverlayData overlay = OverlayData.createOverlay(this, overlayElt);
						// createOverlay may return null for an element it cannot turn into an
						// overlay, and such entries are left out of the list.
						if (overlay != null) {
							overlays.add(overlay);
						}
					}
				}
			} else {
				Log.d("FolioReader", String.format("ContentStackData - stack %s has no data and a subfolio. Url: %s", id, url));
			}

		}
	}

	@SuppressLint("DefaultLocale")
	public void startDownload() {
		try {
			this.setStatus(LoadState.LOADING);
			// The job is keyed by issueId/stackId and reports back to this object through
			// onDownloadProgress and onDownloadFinished; any exception from enqueueing sets ERROR
			// at once.
			this.downloadJob = PPApplication.getInstance().getDownloadManager().enqueue(this.getFolio().getUri(),
					Uri.parse(this.url), this.getFolio().getIssueId() + "/"
							+ this.id, this);
		} catch (Exception e) {
			Log.w("FolioReader",
				String.format("ContentStackData.DownloadAsync - error while downloading StackData at url'%s', ", this.url), e);
			this.setStatus(LoadState.ERROR);
		}

	}

	/**
	 * @return The total reported by the last progress notification.
	 * @see #onDownloadProgress(int, int)
	 */
	public int getTotal() {
		return this.total;
	}

	@Override
	public void onDownloadProgress(int progress, int total) {
		// Stores the raw progress and total reported by the download before telling listeners;
		// getProgress and getTotal return these values.
		this.progress = progress;
		this.total = total;
		notifyListeners("DownloadProgress");
	}

	@Override
	@SuppressLint("DefaultLocale")
	@SuppressWarnings("all")
	public void onDownloadFinished(DownloadTask task) 
	{
		try {
			// Detaches from the job first so the finished task sends no further callbacks to this
			// stack.
			downloadJob.removeListener(this);
			

            if (task.getError() != null) {
                Log.w("FolioReader", "ContentStackData.DownloadJob_Completed - exception: ", task.getError());

                String userName = PPApplication.getInstance().getConnectionType();
                binding.trackIssueEvent(this.getFolio().getIssue(), task.getUrl(), userName);
                this.setStatus(LoadState.ERROR);
                
                task.getUrl();
            }

			String filePath = task.getFilePath();

			if (filePath != null) {

                // A downloaded package is a directory. Its Folio.xml gives the stack's real target
                // dimensions and content.
                this.progress = 100;
                String folioXmlFilePath = filePath + "/Folio.xml";

                File targetFile = new File(folioXmlFilePath);
                Document document = DocumentBuilderFactory.newInstance()
                        .newDocumentBuilder().parse(targetFile);

                Element docElt = (Element) document.getElementsByTagName(
                        "targetDimensions").item(0);
                if (docElt != null) {
                    Element dimensionElt = (Element) docElt
                            .getElementsByTagName("targetDimension").item(0);
                    assertTrue(dimensionElt != null);

                    if (dimensionElt != null) {
                        // Only the first targetDimension is used, and each missing attribute falls
                        // back to the parent folio's dimension.
                        narrowDimension = XmlUtils.getIntAttribute(dimensionElt,
                                "narrowDimension", getFolio()
                                        .getNarrowDimension());
                        wideDimension = XmlUtils.getIntAttribute(dimensionElt,
                                "wideDimension", getFolio().getWideDimension());
                    }
                }

                // the root element in a Folio.xml is contentStack
                docElt = (Element) document.getElementsByTagName("contentStack")
                        .item(0);
                // Reparsing replaces the regions, assets and overlays lists with new ones and
                // starts overlay rendering again.
                parseElement(docElt);
                this.setStatus(LoadState.LOADED);
                Log.d("FolioReader", String.format(
                        "ContentStackData.DownloadJob_Completed - loaded StackData at url '%s' ",
                        this.url));
			}

			// Listeners hear "AlreadyDownloaded" when the task reports it was already downloaded,
			// and "DownloadProgress" otherwise.
			if (!task.isDownloaded()) {
				notifyListeners("DownloadProgress");
			} else {
				notifyListeners("AlreadyDownloaded");
			}

		} catch (Exception ex) {
			Log.w("FolioReader", "ContentStackData.DownloadJob_Completed - exception: ", ex);
			this.setStatus(LoadState.ERROR);
		}

		// Clears the job only when it is the one that finished, so a newer job started in the
		// meantime stays cancellable.
		if (task == this.downloadJob) {
			this.downloadJob = null;
		}

	}

	/**
	 * Does nothing when no job is pending, including after a download has finished.
	 */
	public void cancelDownload() {
		if (this.downloadJob != null) {
			PPApplication.getInstance().getDownloadManager().cancel(this.downloadJob);
		}
	}

	public Uri resolveUri(String path, boolean absolute) {
		return resolveUriAt(path, absolute, 0);
	}

	public Uri resolveUriAt(String path, boolean absolute, int variant) {
		Uri uri = Uri.EMPTY;
		String full = buildUrl(path, absolute, variant);
		// A blank path gives Uri.EMPTY instead of a parsed empty string.
		return !TextUtils.isEmpty(full) ? Uri.parse(full) : uri;
	}

	public String buildUrl(String assetPath, boolean absolute, int variant) {
		String url = "";

		if (!XmlUtils.isBlank(assetPath)) {
			assetPath.lastIndexOf("#");
			if (!assetPath.contains("://")) {
				String prefix;
				String path;

				if (absolute) {
					prefix = getFolio().getUri().toString();
					if (!XmlUtils.isBlank(prefix)) {
						int slashPos = prefix.lastIndexOf("/");
						prefix = prefix.substring(0, slashPos);
					}
					path = prefix + "/" + assetPath;
				} else {
					path = String.format("%s/%s/%s",
							this.getFolio().getIssueId(), this.id,
							assetPath);
				}

				url = path;
			} else {
				url = assetPath;
			}
		}

		return url;
	}

    public synchronized void runOverlayTask(double delay, ResultCallback<Object> resultCallback)
    {
        // With no overlays the callback still receives null, so a caller waiting on it is never
        // left hanging.
        if (overlays == null || overlays.isEmpty())
        {
            if (resultCallback != null)
            {
                resultCallback.onResult(null);
            }
            return;
        }

        // Rendering works on a snapshot, so replacing or editing overlays afterwards does not
        // change the list being rendered.
        ArrayList<OverlayStateListener> copy = new ArrayList<OverlayStateListener>(overlays.size());
        copy.addAll(overlays);
        ViewListRenderer renderingTracker = new ViewListRenderer(copy, 0, delay, resultCallback);
        renderingTracker.renderViews();
    }

	@Override
	public List<? extends FolioItem> getChildren() {
		return overlays;
	}

	public void addListener(FolioModelListener listener) {
		listeners.add(listener);
	}

	public void removeListener(FolioModelListener listener) {
		listeners.remove(listener);
	}

    public int getProgress() {
        return progress;
    }

    public int getSubfolioSize() {
        return subfolioSize;
    }

	public void retryDownload() {
		// A retry is allowed only after a failure; it is ignored while loading or once loaded.
		if (getStatus() == LoadState.ERROR) {
			startDownload();
		}
	}
	
	public int getNarrowDimension() {
        return narrowDimension;
    }

    public int getWideDimension() {
        return wideDimension;
    }

	public void applyOverlayUpdate(String source, String photoId, String value) {
    	// The update applies only when the overlay list and all three arguments pass the
    	// validator. After that, each overlay with a binding match applies value to this stack if
    	// its ActionSpec matches source and photoId.
    	if (validator.checkAll(this.overlays, source, photoId, value)) {
    		
        	for (OverlayData overlayData : this.overlays) {
        		
        		if (validator.checkAll(overlayData, overlayData.getBindingMatch())) {
        			
	            	ActionSpec actionSpec = overlayData.getBindingMatch();
	            	if (actionSpec.matches(source, photoId)) {
	            		actionSpec.apply(this, value);
	            	}
            	}
        	} 
    	}
	}
}
