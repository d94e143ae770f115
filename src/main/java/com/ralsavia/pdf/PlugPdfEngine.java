/*
 * Wraps the PlugPDF library so a single PDF at a time, read fully from a stream and tracked by its
 * url, serves page rendering, text extraction and rectangle extraction. setPdfDocSync loads the
 * document after checking, in order, whether that url is already set, already being loaded, or
 * blocked by the lock, and records the url in currentUrl or pendingUrl. The url and lock flags are
 * read and written inside blocks synchronized on the engine. The render and extract methods use
 * the loaded document, so a successful load must come first. search parses its own copy of the
 * stream on a new thread and posts every listener call through the given Handler.
 */
package com.ralsavia.pdf;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.util.Log;

import com.epapyrus.plugpdf.core.PDFDocument;
import com.epapyrus.plugpdf.core.PlugPDF;
import com.epapyrus.plugpdf.core.PlugPDFException;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * PlugPDF engine class.
 */
public class PlugPdfEngine extends PdfEngine {

    // Instance attributes.

	/** The PlugPDF currentDocument. */
	private PDFDocument document;
    /** The total number of pages in the PDF. */
    private int pageCount = -1;
    /** The pending URL. */
	private String pendingUrl = null;
    /** The current URL. */
	private String currentUrl;
	/** The engine is busy. */
	private boolean locked = false;

	/**
	 * Added above and below each search match before the text around it is extracted, so a hit's
	 * line and neighbouring lines are read.
	 */
	private static final Integer VERTICAL_PADDING = 20;

	/**
	 * Added left and right of each search match for the same surrounding-text extraction.
	 */
	private static final Integer HORIZONTAL_PADDING = 100;

	/* es. strict mode */
	private static boolean caseSensitive = false;

    // Constructor.

	/**
	 * Creates a PlugPDF rendering engine.
	 * 
	 * @param context The application context.
	 */
	@SuppressLint("LogConditional")
    PlugPdfEngine(Context context) {
		// Library initialisation errors are logged and not rethrown, so construction always
		// completes.
		try
		{
			Log.d("Version", PlugPDF.getVersionName());
			PlugPDF.init(context, "YOUR_PLUGPDF_LICENSE_KEY");
			// Turns off the library's own update check.
			PlugPDF.setUpdateCheckEnabled(false);

		} catch (PlugPDFException.LicenseWrongProductVersion e) {
			Log.e("Reader.PdfRendering", "This license key is not valid for this version of the PlugPDF SDK.");
		}catch (PlugPDFException.LicenseTrialTimeOut e) {
			Log.e("Reader.PdfRendering", "Your trial period has expired.");
		} catch (PlugPDFException.LicenseUnusableOS e) {
			Log.e("Reader.PdfRendering", "This license key is not valid for the Android platform.");
		} catch (PlugPDFException.LicenseMismatchAppID e) {
			Log.e("Reader.PdfRendering", "This license key does not match the App ID.");
		} catch (PlugPDFException.InvalidLicense e) {
			Log.e("Reader.PdfRendering", "This license key is not valid.");
		} catch (Exception e) {
			// Exceptions without a message still leave a log line.
			if ( e.getMessage() == null )
				Log.e( "Reader.PdfRendering", "An unknown error occurred." );
			else
				Log.e( "Reader.PdfRendering", e.getMessage() );
		}
	}

	@Override
	public boolean isOpen() {
		// Both checks are needed: the extract methods release the document on failure but keep the
		// reference, so a non-null document can still be released.
		return (document != null && !document.wasReleased());
	}

	@Override
	public boolean isClosed() {
		return (document == null || document.wasReleased());
	}

	@Override
	public void closeDocument() {
		// Resets document, page count, current url and lock; pendingUrl is left alone and cleared
		// by loadDocument itself.
		Log.d("Reader.PdfRendering", "closePDFDoc()");
		if (document != null) {
			document.release();
		}
		document = null;
		pageCount = -1;
		currentUrl = null;
		locked = false;
	}

	/**
	 * Set only after a successful load with lockAfterLoad; while it is set setPdfDocSync refuses
	 * other urls until unlock() or closeDocument() clears it.
	 */
	private void lock() {
		synchronized (this) {
			locked = true;
		}
	}

	@SuppressLint("LogConditional")
	private boolean isLocked() {
		synchronized (this) {
			return locked;
		}
	}

	@Override
	@SuppressLint("LogConditional")
	public void unlock() {
		synchronized (this) {
			locked = false;
			Log.d("Reader.PdfRendering", "PlugPDFEngine.releaseLockOnPdfDoc() - RELEASED LOCK");
		}
	}

	@SuppressLint("LogConditional")
	private boolean isPending(String url) {
		synchronized (this) {
			return url.equals(pendingUrl);	
		}
	}

	@SuppressLint("LogConditional")
	private void setPendingUrl(String url) {
		synchronized (this) {
			pendingUrl = url;
		}		
	}

	private void setCurrentUrl(String url) {
		synchronized (this) {
			currentUrl = url;			
		}
	}

	@Override
	@SuppressLint("LogConditional")
	public boolean isDocumentSet(String documentUrl) {
		// A null url never counts as set, even when currentUrl is also null.
		synchronized (this) {
			boolean result;
			if (documentUrl != null && documentUrl.equals(currentUrl)) {
				Log.d("Reader.PdfRendering", "ALREADY SET doc " + abbreviateUrl(documentUrl));
				result = true;
			} else {
				Log.d("Reader.PdfRendering", "ENGINE NOT SET to doc " + abbreviateUrl(documentUrl));
				result = false;
			}
			return result;
		}
	}

	@Override
	@SuppressLint("LogConditional")
	public boolean setPdfDocSync(InputStream inputStream, String documentUrl, boolean lockAfterLoad) {
		// When the url is already set, pending or refused by the lock, the stream is neither read
		// nor closed here, so the caller still owns it.
		String shortUrl = abbreviateUrl(documentUrl);
		Log.d("Reader.PdfRendering", "PlugPDFEngine.setPdfDocSync() - Try to set " + shortUrl);
		boolean res;
		if ( isDocumentSet(documentUrl) )
			res = true;
		else if ( isPending(documentUrl) ) {
			Log.d("Reader.PdfRendering", "Already in RUNNING to be set: " + abbreviateUrl(documentUrl));
			res = false;
		}
		else if (isLocked()) {
			Log.d("Reader.PdfRendering", "Engine is LOCKED");
			res = false;
		}
		else {
			Log.d("Reader.PdfRendering", "Start to set url " + shortUrl);
			res = loadDocument(inputStream, documentUrl, lockAfterLoad);
		}
		return res;
	}

	@SuppressLint("LogConditional")
	private boolean loadDocument(InputStream inputStream, String url, boolean lockAfterLoad) {
		boolean success = true ;
		long curTime = System.currentTimeMillis();
		try {
			// Clearing the current url first makes isDocumentSet report false while loading, and
			// the pending url makes a concurrent call for the same url return false.
			setCurrentUrl(null);
			setPendingUrl(url);
			// The whole stream is buffered in memory before the library parses it; this method
			// closes the stream.
			byte[] contents = readStream(inputStream);
			inputStream.close();
			// The previous document is released before being replaced.
			if (document != null  && ! document.wasReleased()) {
				document.release() ; 
			}
			document = new PDFDocument(contents, contents.length, "");
			pageCount = document.getPageCount();
		} catch (Exception e) {
			Log.w("Reader.PdfRendering", "PlugPDFEngine.setPdfDoc() - exception in libmupdf ", e);
			success = false;
		} catch (OutOfMemoryError e) {
			Log.w("Reader.PdfRendering", "PlugPDFEngine.setPdfDoc() - the pdf size exceeds the maximum availabe", e);
			success = false;
			System.gc();
		} finally {
			// Runs on every path, so a failed load or a document with no pages always leaves the
			// engine closed, with no current url, unlocked and with no pending url, so a later
			// call for the same url tries again.
			if (!success || pageCount <= 0) {
				closeDocument();
				setPendingUrl(null);
				success = false;
			}
			Log.d("Reader.PdfRendering", "DOCUMENT SET: " + success + ". Url: " + abbreviateUrl(url) +
					". Time to set: " + (System.currentTimeMillis() - curTime) + " ms ");							
		}
		// Only a load with at least one page reaches here; the url becomes current and is no
		// longer pending.
		if (success) {
			setCurrentUrl(url);
			setPendingUrl(null);
			if (lockAfterLoad) {
				lock();
			}
		}
		return success ;
	}

	/**
	 * Copies in 1024-byte chunks until read returns -1; the input stream is not closed here.
	 */
	private byte[] readStream(InputStream inputStream) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		BufferedInputStream in = new BufferedInputStream(inputStream);
		BufferedOutputStream out = new BufferedOutputStream(baos);
		byte[] buf = new byte[1024];
		int nRead = 0;
		while ((nRead = in.read(buf, 0, buf.length)) >= 0)
		{
			out.write(buf, 0, nRead);
		}
		out.flush();
		byte[] contents = baos.toByteArray();
		out.close();
		return contents;
	}

	@Override
	public int getPageCount() {
		return pageCount;
	}

	@Override
	public RectF getPageBounds(int pageIndex) {
		// Stays 0,0,0,0 when the size lookup throws, including when no document is loaded.
		RectF bounds = new RectF(0, 0, 0, 0);
		try {
			PointF pageSize = document.getPageSize(pageIndex);
			bounds.set(0, 0, pageSize.x, pageSize.y);

		} catch (Exception ex) {
			ThrowableExtension.printStackTrace(ex);
		}
		return bounds;
	}

	@Override
	public Bitmap renderPage(int w, int h, int pageNumber, String assetCode, String filePath) {
		// pageNumber is 1-based; the whole page is drawn to fill w by h at full opacity.
		Bitmap bm = Bitmap.createBitmap(w, h, PlugPDF.bitmapConfig());
		document.drawPage(pageNumber - 1, bm, w, h, 0, 0, w, h, 255d);
		return bm;
	}

	@Override
	public Bitmap renderRegion(float width, float height, RectF r, int pageNumber, String assetCode, String filePath, double factor) {
		// The page is drawn at its size divided by factor, offset by r's origin scaled the same way.
		int page = pageNumber - 1;
		int w = (int) width;
		int h = (int) height;
		Bitmap bm = Bitmap.createBitmap(w, h, PlugPDF.bitmapConfig());
		PointF pageSize = document.getPageSize(page);
		// Example: a 600 by 800 page with factor 2 and r at left 100, top 50 is drawn at 300 by
		// 400, offset 50,25, into a width by height bitmap.
		document.drawPage(page, bm, (int) (pageSize.x / factor), (int) (pageSize.y / factor),(int) (r.left / factor), (int) (r.top / factor), w, h, 255d);
		return bm;
	}

	@Override
	public Bitmap renderStreamCropped(String assetCode, Rect renderRect, Rect cropRegion, boolean transparentBackground, InputStream inputStream, int pageIdx) {
		// Uses ARGB_8888, while renderStream uses the library's bitmap config and passes the
		// render rectangle as the crop too.
		return drawStreamPage(inputStream, assetCode, pageIdx, renderRect, cropRegion, transparentBackground, Bitmap.Config.ARGB_8888);
	}

	@Override
	public Bitmap renderStream(String assetCode, Rect renderRect, boolean transparentBackground, InputStream inputStream, int pageIdx) {
		return drawStreamPage(inputStream, assetCode, pageIdx, renderRect, renderRect, transparentBackground, PlugPDF.bitmapConfig());
	}

	private Bitmap drawStreamPage(InputStream stream, String filePath, int pageNumber, Rect renderRect, Rect cropRegion, boolean transparentBackground, Bitmap.Config bitmapConfig) {
		int page = pageNumber - 1 ;
        Bitmap bm = null;
		// Loads the stream as the engine's document and, unless that document was already set,
		// closes it again after drawing; null is returned when loading is refused or
		// fails.
		boolean alreadySet = isDocumentSet(filePath);
		if ( setPdfDocSync(stream, filePath, false) ) {
			int pdfWidth = renderRect.width();
			int pdfHeight = renderRect.height();
			int cropHeight = cropRegion.height();
			int cropWidth = cropRegion.width();
			// A negative height means derive it from the width and the page's aspect ratio: width
			// 600 on a 612 by 792 page gives 600 / 0.7727, about 776, for both heights.
			if ( cropRegion.height() < 0 || renderRect.height() < 0 ) {
                PointF pageSize = document.getPageSize(page);
				cropHeight = pdfHeight = (int) ((float) pdfWidth / (pageSize.x / pageSize.y)) ;
			}
			bm = Bitmap.createBitmap( cropWidth, cropHeight, bitmapConfig );
			// Opacity 0 draws the page over a transparent background.
			int opacity = (transparentBackground ? 0 : 255);
			Log.d("PdfEngine", "Trying to draw: page " + page + ", pdfWidth"
					+ pdfWidth + ", pdfHeight " + pdfHeight + ", cropRect "
					+ cropRegion + ", cropWidth " + cropWidth + ", cropHeight "
					+ cropHeight + ", opacitìy " + opacity + ", path " + filePath);
			document.drawPage(page, bm, pdfWidth , pdfHeight ,
					    cropRegion.left,
					    cropRegion.top,
					    cropWidth,
					    cropHeight,
					    opacity
					    );
			if (!alreadySet) {
				closeDocument();
			}
		}
		return bm ;
	}

	@Override
	public void extractTextRects(int pageIndex, RectF pageRect, boolean includeSecondaryMargin, ExtractionCallback bodyExtractor) {
		// Text is always null here; the callback runs in finally on every path, with whatever
		// rectangles were collected before a failure.
		ArrayList<Rect> syllablesList = new ArrayList<Rect>();
		try {
			ArrayList<RectF> lineRects = document.extractTextRects(pageIndex, pageRect, includeSecondaryMargin, false, false);
			if (lineRects != null && lineRects.size() > 0) {
				for (int i = 0; i < lineRects.size(); i++) {
					Rect rect = new Rect();
					// Rounds each float rectangle to the nearest integer bounds.
					lineRects.get(i).round(rect);
					syllablesList.add(rect);
				}
			}
		} catch (OutOfMemoryError e) {
			if (document != null) {
				document.release();
			}
			System.gc();
		} catch (Exception e) {
			if (document != null) {
				document.release();
			}
			ThrowableExtension.printStackTrace(e);
		} finally {
			bodyExtractor.onExtracted(null, syllablesList, pageIndex);
		}
	}

	@Override
	public void extractText(int pageIndex, RectF pageRect, boolean includeSecondaryMargin, Handler handler, final ExtractionCallback bodyExtractor) {
		try {
			// The callback runs on success, and on an Exception with null text and an empty list
			// after releasing the document.
			final String text = document.extractText(pageIndex, pageRect);
			ArrayList<RectF> syllables = document.extractTextRects(pageIndex, pageRect, includeSecondaryMargin, false, false);
			final ArrayList<Rect> syllablesParse = new ArrayList<Rect>();
			for (RectF rectf : syllables) {
				Rect rect = new Rect(0,0,0,0);
				rectf.round(rect);
				syllablesParse.add(rect);
			}
			bodyExtractor.onExtracted(text, syllablesParse, pageIndex);
		} catch (OutOfMemoryError e) {
			if (document != null) {
				document.release();
			}
			System.gc();
		} catch (Exception e) {
			if (document != null) {
				document.release();
			}
			ThrowableExtension.printStackTrace(e);
			bodyExtractor.onExtracted(null, new ArrayList<Rect>(), pageIndex);
		}
	}

	@Override
	public void search(Handler handler, final Long requestId, final InputStream stream, final String query, final SearchListener listener) {
		// Parses a separate document from the stream, so the engine's document, urls and lock are
		// untouched; calls reach the listener as onResult per hit, onPageSearched per page, then
		// onFinished.
		new Thread(new Runnable() {
			@Override
			public void run() {
				PDFDocument pdfDoc = null ;
				try {
					byte[] contents = readStream(stream);
					stream.close();
					pdfDoc = new PDFDocument(contents, contents.length, "");
					int pages = pdfDoc.getPageCount();
					for (int pageIdx = 0; pageIdx < pages; pageIdx++) {
						// Returns the match rectangles for the page, or null when there are none.
						RectF[] rects = pdfDoc.getSearchPage(pageIdx, query, caseSensitive);
						if (rects != null) {
							for (int i = 0; i < rects.length; i++) {
								RectF matchRect = rects[i];
								int rectHeight = (int) (matchRect.bottom - matchRect.top) ;
								Rect displayRect = new Rect(0,0,0,0);
								// Rounded before padding, so the listener gets the match's own
								// bounds.
								matchRect.round(displayRect) ;
								// The padding changes the returned RectF in place; it is only used
								// for the text lookup below.
								matchRect.top -= VERTICAL_PADDING;
								matchRect.bottom += VERTICAL_PADDING;
								matchRect.left -= HORIZONTAL_PADDING;
								matchRect.right += HORIZONTAL_PADDING;
								String hit = pdfDoc.extractText(pageIdx, matchRect);

								/* Check that the query really appears in the text around the hit;
								 * on multi-line text the last matching line is kept.
								 */
								String noHit = hit.toLowerCase().contains(query.toLowerCase()) ? hit : "";
								// These checks ignore case whatever caseSensitive says.
								if (hit.contains("\n")) {
									String[] lines = hit.split("\n");
									for (String line : lines) {
										if (line.toLowerCase().contains(query.toLowerCase())) {
											noHit = line;
										}
									}
								}


								// An empty result means the query was not found near the match, so
								// no hit is reported.
								if (!noHit.isEmpty()) {
									final SearchHit searchHit = new SearchHit(noHit, null, query, new Rect[]{displayRect});
									// Copied into a final local so the posted runnable sees this
									// page's index.
									final int indexTemp = pageIdx;
									handler.post(new Runnable() {
										public void run() {
											listener.onResult(searchHit, requestId, indexTemp);
										}
									});
								}

							}
						}

						final int indexTemp = pageIdx;
						handler.post(new Runnable() {
							public void run() {
								listener.onPageSearched(requestId, indexTemp);
							}
						});
					}
					// Released on success; the catch blocks release it when a failure happens
					// after parsing.
					pdfDoc.release();
				} catch (Exception ex) {
					if (pdfDoc != null)
						pdfDoc.release();
					Log.w("Reader.PdfRendering", "PlugPDFEngine.search - exception in libplugpdf ", ex);
				} catch (OutOfMemoryError e) {
					if (pdfDoc != null)
						pdfDoc.release();
					Log.w("Reader.PdfRendering", "PlugPDFEngine.search - the pdf size exceeds the maximum availabe", e);
					System.gc();
				}
				// Posted after the try, so onFinished also follows a failed search.
				handler.post(new Runnable() {
					public void run() {
						listener.onFinished(requestId);
					}
				});
			}
		}).start();
	}

    private String abbreviateUrl(String url) {
        return ((url != null) && (url.length() > 91)) ? ("http://.../" + url.substring(91)) : null;
    }
}
