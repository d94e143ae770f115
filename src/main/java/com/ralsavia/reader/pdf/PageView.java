/*
 * Renders one PDF page as an Android view. onDraw takes a full-page bitmap from PdfPageCache, or
 * when zoomed a scaled backdrop plus a tile at the scroll offset. Without either it falls back to
 * a thumbnail or a blank placeholder, then paints annotations on top. Annotation boxes are mapped
 * from page coordinates into the padded view area, and icons are anchored inside them by
 * alignment. A child AnnotationLayer, rebuilt by setPage, draws pulsing rings over preview
 * annotations. Icons and paints are static and shared by every instance, and setPage must run
 * before layout because onLayout reads child 0 as that layer.
 */
package com.ralsavia.reader.pdf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.FrameLayout;

import com.ralsavia.paperlitcore.R;
import com.ralsavia.reader.PPApplication;
import com.ralsavia.reader.ReaderView;
import com.ralsavia.reader.model.Alignment;
import com.ralsavia.reader.model.PPConfiguration;
import com.ralsavia.reader.model.PageController;
import com.ralsavia.reader.model.issue.PPAnnotation;
import com.ralsavia.reader.model.issue.PPPage;
import com.ralsavia.reader.support.AcceptAllFilter;
import com.ralsavia.reader.support.BitmapCachedImage;
import com.ralsavia.reader.support.CachedImage;
import com.ralsavia.reader.support.NotEmptyFilter;
import com.ralsavia.reader.cache.NamedBitmap;
import com.ralsavia.reader.cache.PdfPageCache;
import com.ralsavia.reader.n.drawable.BitmapDrawableLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

public class PageView extends FrameLayout implements com.ralsavia.reader.PageView {

	/**
	 * Length of the ring animation in milliseconds; the outer ring finishes at two thirds of it
	 * (about 990 ms) and the inner ring runs from about 495 ms to about 1485 ms.
	 */
	private static final int ICON_ANIMATION_DURATION = 1500;
	/**
	 * Process-wide flag guarding initIcons, so the shared icon map is filled only by the first
	 * view constructed.
	 */
	private static Boolean initialized = false;

	private PPPage page = null;
	private ReaderView activity = null;
	/**
	 * Parent reader, resolved lazily in onDraw; the cast means this view must sit directly inside
	 * a PPReaderView.
	 */
	private PPReaderView readerView;
	/**
	 * Paints shared by all instances, each created by the first constructor call that finds it
	 * null.
	 */
	private static Paint strokePaint;
	private static Paint textPaint;
	private static Paint bitmapPaint;
	/**
	 * Reused scratch rectangles that avoid allocation while drawing; tempRect holds the tile
	 * origin parsed from a cache entry name.
	 */
	private final Rect visibleRect = new Rect();
	/**
	 * Scroll offset of the visible part of a zoomed page, written by loadZoomedBitmap and read by
	 * loadTileBitmap, so the former must run first.
	 */
	private final PointF bitmapOffset = new PointF();
	private final Rect tempRect = new Rect();
	/**
	 * True after a draw that produced a page bitmap or thumbnail, false after the blank
	 * placeholder was drawn.
	 */
	private boolean pageDrawn = false;

	private final Paint annotationStrokePaint = new Paint();
	private final ShapeDrawable highlightDrawable = new ShapeDrawable(new RectShape());
	private final ShapeDrawable selectionDrawable = new ShapeDrawable(new RectShape());
	/**
	 * When the from-plist setting is true, icons are keyed by annotation kind instead of media
	 * type, configured icon URLs replace bundled images and hit tests pick the lowest annotation.
	 */
	private final boolean fromPlist;

	/**
	 * Icon images keyed by names such as video or url; lookups concatenate media type (or kind)
	 * with label, so an annotation matches only when that concatenation equals a registered name.
	 */
	private static final Map<String,CachedImage> annotationIcons = new HashMap<String,CachedImage>();

	public PageView(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		setWillNotDraw(false);

		final String fromPlistResult = PPConfiguration.getInstance().getConfiguration("from-plist");
		// Any letter case of true enables plist mode; a missing setting leaves it off.
		fromPlist = ((fromPlistResult != null) && fromPlistResult.equalsIgnoreCase("true"));

		// Must follow the fromPlist assignment, because initIcons reads it to decide whether to
		// install URL-based icons.
		initIcons(context);
		if (strokePaint==null) {
			strokePaint = new Paint();
			strokePaint.setAlpha(32);
			strokePaint.setColor(Color.LTGRAY);
			strokePaint.setStrokeWidth(2);
			strokePaint.setStyle(Paint.Style.STROKE);
		}
		if (textPaint==null) {
			textPaint = new Paint();
			textPaint.setColor(Color.LTGRAY);
			textPaint.setTextSize(14);
			textPaint.setAntiAlias(true);
		}
		if (bitmapPaint==null) {
			bitmapPaint = new Paint();
			bitmapPaint.setAntiAlias(true);
			bitmapPaint.setFilterBitmap(true);
			bitmapPaint.setDither(true);
		}
		// Only logs when drawing tools are configured; nothing on the view itself changes.
		if (! TextUtils.isEmpty(PPConfiguration.getInstance().getConfiguration("drawing-tools"))) {
			Log.d("ReaderApp", String.format("Disabling hardware acceleration on view for Android Honeycomb. Running version: %d", android.os.Build.VERSION.SDK_INT));
		}
	}

	@Override
	protected void onLayout (boolean changed, int l, int t, int r, int b) {
		// Icon positions depend on the view size, so they are recomputed only when size or
		// position changed; child 0 must be the AnnotationLayer added by rebuildAnnotationViews.
		if (changed) {
			final AnnotationLayer iconView = (AnnotationLayer) getChildAt(0);
			for (final AnnotationIcon icon : iconView.icons) {
				if (icon.isSelected()){
					// Icons with a cached bitmap start their rings at the icon centre, found with
					// the same alignment rules used to draw the icon.
					final Point baseIconOrigin = iconOrigin(icon.getBitmap(), getAnnotationRect(icon.getAnnotation()), icon.getAnnotation().getSource());
					icon.setBaseOrigin(baseIconOrigin.x, baseIconOrigin.y);
				}
				else {
					// Other icons scale their stored page point (the annotation centre set through
					// setSize) by view size over page size; e.g. centre 300 on a 600-wide page in
					// a 1200-wide view gives x 600.
					final double xRatio = (r - l);
					final double yRatio = (b - t);
					icon.setBaseOrigin((int) ( (icon.getWidth()  * xRatio) / page.getBounds().width()) , (int) ((icon.getHeight() * yRatio) / page.getBounds().height()));
				}
				// Stretches the layer over the whole view; it runs inside the loop, so with no
				// icons the layer keeps its previous layout.
				iconView.layout(0, 0, r - l, b - t);
			}
		}
	}

	/**
	 * onDraw and the ring colour skip the activity while it is null.
	 */
	public void setActivity(ReaderView activity) {
		this.activity = activity;
	}

	public void setPage(PPPage page) {

		// Rebuilds the icon layer at once, so page must not be null here.
		this.page = page;
		rebuildAnnotationViews();
	}

	@Override
	public PPPage getPage() {
		return page;
	}

	/**
	 * Replaces all children with one new AnnotationLayer holding an icon for each preview
	 * annotation; annotations themselves are drawn directly in drawAnnotations.
	 */
	public void rebuildAnnotationViews() {
		removeAllViews();

		final AnnotationLayer iconView = new AnnotationLayer(getContext(), null);
		for (final PPAnnotation a : page.annotations) {
			if (a.isPreview()) {
				final AnnotationIcon icon = new AnnotationIcon();
				final String icon_url = a.getUrl();

				String mediaType = a.getMediaType();
				if (fromPlist) {
					mediaType = a.getKind();
				}
				final String iconKey = mediaType + a.getLabel();

				CachedImage cachedImage = annotationIcons.get(iconKey);
				// An icon is selected only when a cached image with a loaded bitmap exists for the
				// key and its filter accepts the annotation URL; a null URL always leaves it
				// unselected.
				if ((cachedImage != null) && (cachedImage.getBitmap() != null) && (icon_url != null) && cachedImage.accept(icon_url)) {
					icon.setSelected(true);
					icon.setBitmap(cachedImage.getBitmap());
					icon.setAnnotation(a);
				} else icon.setSelected(false);

				// Stores the annotation's centre in page coordinates in the width and height
				// slots; onLayout later scales these into view coordinates.
				icon.setSize(a.getBounds().centerX(), a.getBounds().centerY());
				iconView.icons.add(icon);
			}
		}
		iconView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		this.addView(iconView);
	}

	@Override
	public void onDraw(final Canvas canvas) {
		super.onDraw(canvas);

		// The loading indicator is refreshed before drawing and again after a successful page
		// draw, except on Android releases whose version string starts with 2.
		if ((activity != null) && !android.os.Build.VERSION.RELEASE.startsWith("2.")) {
			activity.updatePageLoadingIndicator();
		}

		if (page != null) {
			if (readerView == null) readerView = (PPReaderView) getParent();
			visibleRect.set(0, 0, 0, 0);
			// Nothing is drawn or requested while no part of the view is on screen.
			final boolean isPartiallyVisible = getGlobalVisibleRect(visibleRect);
			if (isPartiallyVisible) {
				final com.ralsavia.reader.ReaderHost application = PPApplication.getInstance();
				// isReady is passed on as the flag that turns on the blue and green debug
				// outlines.
				final boolean loggedIn = application.isReady();
				final int pageHeight = readerView.getPageHeight();
				final int maxHeight = readerView.getMaxPageHeight();
				// Asks the reader to cache the current page on every visible draw, before this
				// page's bitmaps are looked up.
				readerView.preCacheCurrentPage();
				// Annotations are painted only when some page image was drawn, never over the
				// blank placeholder.
				if (drawPageContent(canvas, loggedIn, pageHeight, maxHeight)) {
					if ((activity != null) && !android.os.Build.VERSION.RELEASE.startsWith("2.")) {
						activity.updatePageLoadingIndicator();
					}
					drawAnnotations(canvas, loggedIn);
				}
			}
		}

	}

	/**
	 * Returns true when a page bitmap or thumbnail was drawn and false after the blank
	 * placeholder. Unzoomed mode uses one full-page bitmap at maxHeight; zoomed mode draws the
	 * page scaled to pageHeight as a backdrop plus a sharper tile of the visible part.
	 */
	private boolean drawPageContent(Canvas canvas, boolean loggedIn, int pageHeight, int maxHeight) {
		final Rect pageBounds = getPageBoundsInView();
		// A page whose padded area is no taller than pageHeight is treated as unzoomed by forcing
		// maxHeight to pageHeight.
		if (pageBounds.height() <= pageHeight) {
			maxHeight = pageHeight;
		}

		Bitmap bitmap = null, overLayBitmap = null;
		if (pageHeight == maxHeight) {
			bitmap = loadPageBitmap(maxHeight);
		} else {
			// Must run before loadTileBitmap, which looks the tile up by the offset this call
			// stores.
			overLayBitmap = loadZoomedBitmap(pageHeight);
			bitmap = loadTileBitmap(pageBounds);
		}
		//bitmap not null, draw it!
		if (!((bitmap == null) && (pageHeight == maxHeight)) && !((overLayBitmap == null) && (bitmap == null))) {
			pageDrawn = true;
			if (pageHeight == maxHeight) {
				drawBitmapPage(canvas, false, pageBounds, bitmap, overLayBitmap);
			} else {
				drawTiledPage(canvas, false, pageBounds, bitmap, overLayBitmap);
			}
			//debug purposes
			if (loggedIn) {
				drawIconBackground(canvas, pageBounds, Color.BLUE, true);
			}
			return true;
		} else {
			//try to get a bitmap thumbnail
			final Bitmap pageThumb = PdfPageCache.getInstance().getThumbnail(this, page);
			// With no thumbnail either, a white page with a status message is drawn and pageDrawn
			// is cleared, so isPageDrawn reports false.
			if (pageThumb == null) {
				pageDrawn = false;
				drawBlankPage(canvas, pageBounds);
			} else {
				pageDrawn = true;
				if (pageHeight == maxHeight) {
					// bitmap is null here, so drawBitmapPage falls back to the thumbnail scaled
					// over the page.
					drawBitmapPage(canvas, false, pageBounds, bitmap, pageThumb);
				} else {
					// Both backdrop and tile were missing, so the thumbnail serves as backdrop and
					// drawTiledPage then tries any cached tile of this page size.
					drawTiledPage(canvas, false, pageBounds, bitmap, pageThumb);
				}
				//debug purposes
				if (loggedIn) {
					drawIconBackground(canvas, pageBounds, Color.BLUE, true);
				}
				return true;
			}
		}
		return false;
	}

	/**
	 * Draws the full-page bitmap, or the overlay when it is null, scaled into pageBounds; callers
	 * pass false for loggedIn, so filtering stays on and at least one bitmap is always supplied.
	 */
	private void drawBitmapPage(Canvas canvas, boolean loggedIn, Rect pageBounds, Bitmap bitmap, Bitmap overLayBitmap) {

		if (bitmap == null) {
			bitmap = overLayBitmap;
		}
		if (bitmap != null) {
			Log.d("ReaderApp", "PPPageView.onDraw - drawing page " + page.getIndex() + " " + bitmap.getWidth() + "x" + bitmap.getHeight());
		}
		drawBitmapSafely(bitmap, canvas, pageBounds, !loggedIn);
	}

	/**
	 * Draws the scaled backdrop over the whole page area first, then a tile at its native size on
	 * top of it.
	 */
	private void drawTiledPage(Canvas canvas, boolean loggedIn, Rect bounds, Bitmap bitmap, Bitmap overLayBitmap) {
		//draw overlay bitmap if present
		if (overLayBitmap != null) {
			drawBitmapSafely(overLayBitmap, canvas, bounds, !loggedIn);
		}


		if (bitmap != null) {

			final RectF pageBounds = readerView.getPageBounds(page.getIndex());
			// A negative page left or top means the page is scrolled that far out of the reader,
			// so its negation is where the visible part starts inside this view; e.g. left -250
			// places the tile at x 250.
			final float x2 =  (pageBounds.left < 0) ? -pageBounds.left : 0;
			final float y2 =  (pageBounds.top < 0) ? -pageBounds.top : 0;

			bounds.left = (int)x2;
			bounds.top = (int)y2;
			// drawBitmap resets right and bottom to the tile size, so the tile is drawn unscaled.
			drawBitmap(bitmap, canvas, bounds, loggedIn == false);
		} else {
			// Without a tile for the current offset, asks for any cached tile of this page size
			// (null offset) and places it by the origin encoded in its name.
			final NamedBitmap entry = PdfPageCache.getInstance().getCachedPageEntry(page, bounds.height(), bounds.width(), null);
			if ((entry != null) && (entry.getBitmap() != null)) {
				final Bitmap cachedBitmap = entry.getBitmap();
				final String name = entry.getName();
				// the entry name ends with the tile origin: .../x/y
				String[] strings = name.split("/");
				String x_string = strings[strings.length - 2];
				String y_string = strings[strings.length - 1];
				// Parsed as floats then truncated, so a name ending in /120.5/300 places the tile
				// at 120, 300.
				final int x = (int) Float.parseFloat(x_string);
				final int y = (int) Float.parseFloat(y_string);
				// Only left and top matter here; drawBitmap overwrites right and bottom with the
				// tile size.
				tempRect.set(x, y, bounds.right, bounds.bottom);
				drawBitmap(cachedBitmap, canvas, tempRect, (loggedIn == false));
			}
		}
	}

	/**
	 * Looks up the full page at maxHeight, passing this view to the cache, and falls back to
	 * whatever in-memory bitmap the cache holds for the page.
	 */
	private Bitmap loadPageBitmap(int maxHeight) {

		Bitmap fullPageBitmap = PdfPageCache.getInstance().getPageBitmap(this, page, maxHeight, true, activity);
		if (fullPageBitmap == null) {
			fullPageBitmap = PdfPageCache.getInstance().getMemoryBitmapForPage(page);
		}
		return fullPageBitmap;
	}

	/**
	 * Loads the whole page at the current zoomed height as a backdrop and records the page scroll
	 * offset in bitmapOffset for the tile lookup.
	 */
	private Bitmap loadZoomedBitmap(int pageHeight) {
		Bitmap fullPageBitmap = PdfPageCache.getInstance().getPageBitmap(null, page, pageHeight, true, activity);
		if (fullPageBitmap == null) {
			fullPageBitmap = PdfPageCache.getInstance().getMemoryBitmapForPage(page);
		}
		final RectF bounds = readerView.getPageBounds(page.getIndex());
		final float x = (bounds.left < 0) ?  -bounds.left : 0;
		final float y = (bounds.top < 0) ? -bounds.top : 0;

		bitmapOffset.set(x, y);

		return fullPageBitmap;
	}

	/**
	 * Returns the cached tile whose size matches the padded page area at the offset stored by
	 * loadZoomedBitmap, or null.
	 */
	private Bitmap loadTileBitmap(Rect bounds) {
		final NamedBitmap entry = PdfPageCache.getInstance().getCachedPageEntry(page, bounds.height(), bounds.width(), bitmapOffset);
		if (entry != null) {
			return entry.getBitmap();
		}
		return null;
	}

	/**
	 * Walks every annotation: selection, highlight and search kinds become translucent coloured
	 * rectangles, all others get their icon when one applies; debug carries the isReady flag from
	 * onDraw.
	 */
	private void drawAnnotations(Canvas canvas, boolean debug) {
		// Whether icons show uses isLoggedIn, separate from the debug flag.
		final boolean loggedIn = PPApplication.getInstance().isLoggedIn();
		// Page and view bounds are computed once and reused for each annotation through the
		// three-argument getAnnotationRect.
		final Rect pageBounds = page.getBounds();
		final Rect pageBoundsInView = getPageBoundsInView();
		for (final PPAnnotation a : page.annotations) {
			final String mediaType = a.getMediaType();
			// Switching on a String needs a non-null media type; a null one throws before the try
			// below.
			switch (mediaType) {
				case "selection":
					drawSelectionBackground(canvas, getAnnotationRect(a, pageBounds, pageBoundsInView), ContextCompat.getColor(getContext(),R.color.selection_annotation));
					break;
				case "highlight":
					drawSelectionBackground(canvas, getAnnotationRect(a, pageBounds, pageBoundsInView), ContextCompat.getColor(getContext(),R.color.highlight_annotation));
					break;
				case "search":
					drawSelectionBackground(canvas, getAnnotationRect(a, pageBounds, pageBoundsInView), ContextCompat.getColor(getContext(),R.color.search_annotation));
					break;
				default:
					final String icon_url = a.getUrl();
					String iconKey;

					// Same key rule as rebuildAnnotationViews, so the icon layer and drawn icons
					// agree.
					if (fromPlist) {
						iconKey = a.getKind() + a.getLabel();
					}
					else {
						iconKey = a.getMediaType() + a.getLabel();
					}

					final CachedImage cachedImage = annotationIcons.get(iconKey);
					// A failure drawing one annotation is logged and the loop goes on with the
					// next.
					try {
						final boolean valid = (cachedImage != null) && (cachedImage.getBitmap() != null) && (icon_url != null) && cachedImage.accept(icon_url);
						//do not draw annotations for not-logged in users unless
						//the annotation has a caption
						if (valid && (loggedIn || a.hasCaption())) {
							drawAnnotation(canvas, cachedImage.getBitmap(), debug, a, cachedImage.getHeight(), false);
						} else {
							// Icons without a usable image show a green debug outline when debug
							// is on.
							if (debug) {
								final Rect rect = getAnnotationRect(a, pageBounds, pageBoundsInView);
								drawIconBackground(canvas, rect, Color.GREEN, true);
							}
						}
					} catch (Exception ex) {
						String s = "Exception trying to draw the annotation :" + icon_url;
						Log.w("ReaderApp", "PPPageView.onDraw -  " + s, ex);
					}
					break;
			}
		}
	}

	public ArrayList<PPAnnotation> getAnnotations() {
		return this.page.getAnnotations();
	}

	public ArrayList<PPAnnotation> getLayerAnnotationsAnnotations() {
		return this.page.getOverlays();
	}

	/**
	 * Draws the optional background over the annotation rectangle, then, for visible annotations,
	 * the icon at bitmap size in a box anchored by the annotation's alignment.
	 */
	private void drawAnnotation(Canvas canvas, Bitmap iconBitmap, boolean loggedIn, PPAnnotation a, int backgroundColor, boolean forceOutline) {
		final Rect rect = getAnnotationRect(a);

		if (loggedIn) {
			drawIconBackground(canvas, rect, backgroundColor, forceOutline);
		}
		if (a.isVisible()) {
			final Rect iconDestRect = iconRect(iconBitmap, rect, a.getSource());
			drawBitmapSafely(iconBitmap, canvas, iconDestRect, true);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * Collapses every ring to its base point, then animates them on a hardware layer that is
	 * dropped when the animation ends; child 0 must be the AnnotationLayer.
	 */
	public void playIconAnimation() {
		final AnnotationLayer layer = (AnnotationLayer) getChildAt(0);
		layer.clearIcons();
		final PageFadeAnimation animation = new PageFadeAnimation(layer);
		animation.setDuration(ICON_ANIMATION_DURATION);
		Animation.AnimationListener listener = new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				layer.setLayerType(View.LAYER_TYPE_NONE, null);
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		};
		animation.setAnimationListener(listener);
		layer.setLayerType(View.LAYER_TYPE_HARDWARE, null);

		layer.startAnimation(animation);

	}

	/**
	 * Result of the last drawPageContent call; false before any draw.
	 */
	public boolean isPageDrawn() {
		return pageDrawn;
	}

	/*
	 * requests to render a zoomed tile of the visible part of the page
	 *
	 */
	public void requestZoomedImage(boolean checkCache, ReaderView activity) {
		// Off-screen pages request nothing and release their large cached bitmaps.
		if (! getGlobalVisibleRect(new Rect())) {
			Log.d("ReaderApp", "PPPageView.getZoomedImage - skipping page " + page.getIndex());
			PdfPageCache.getInstance().removeLargeBitmapsForPage(page.getIndex());
		} else {
			//Ignore if not really needed
			if (checkCache) {
				// With checkCache, returns early when a tile for the current size and scroll
				// offset is already cached.
				final PPReaderView parent = (PPReaderView) this.getParent();
				final Rect pageBounds = getPageBoundsInView();
				final RectF bounds = parent.getPageBounds(page.getIndex());
				final float x = (bounds.left < 0) ? -bounds.left : 0;
				final float y = (bounds.top < 0) ? -bounds.top : 0;
				final PointF pointF = new PointF(x,y);
				final NamedBitmap entry = PdfPageCache.getInstance().getCachedPageEntry(page, pageBounds.height(), pageBounds.width(), pointF);
				if (entry != null) {
					//bitmap already rendered
					return;
				}
			}
			final PPReaderView parent = (PPReaderView) this.getParent();
			final RectF bounds = parent.getPageBounds(page.getIndex());
			final Rect pageBounds = getPageBoundsInView();
			final float x = (bounds.left < 0) ? -bounds.left : 0;
			float y =  (bounds.top < 0) ? -bounds.top : 0;
			// Skips requests whose viewport would extend past the page bottom plus both insets
			// while scrolled down; e.g. reader height 1000, y 900, page 1800, inset 20 gives 1900
			// > 1840, so only a log is written.
			if (parent.getHeight() + y > (pageBounds.height() + (parent.getPageInset() * 2)) && y > 0) {
				Log.d("ReaderApp", "PPPageView.getZoomedImage - Outside of bounds request - y: "+y+ " readerheight: "+parent.getHeight() + " pageHeight: " + pageBounds.height());
				Log.d("ReaderApp", "PPPageView.getZoomedImage - Outside of bounds request - page height: " + parent.getPageHeight());
			} else {
				final PointF pointF = new PointF(x, y);


				// Asks the cache to render the tile at this offset and size, handing over this
				// view and the activity.
				PdfPageCache.getInstance().requestTileRender(this, page, pointF, pageBounds.height(), pageBounds.width(), activity);
			}
		}
	}

	@Override
	public void recycle() {
		// Invalidates only while on screen, so hidden pages skip onDraw and its cache lookups.
		boolean visible = getGlobalVisibleRect(new Rect());
		Log.d("ReaderApp", "PPPageView.invalidateIfNeeded - " + page.getIndex() + " - " + (visible ? "needed" : "not needed"));
		if (visible) {
			invalidate();
		}
	}

	public void requestPageBitmap() {
		// Asks the cache for the full page at the reader's current page height; the returned
		// bitmap is not used here.
		final int pageHeight = ((PPReaderView) getParent()).getPageHeight();
		PdfPageCache.getInstance().getPageBitmap(this, page, pageHeight, true, activity);
	}

	/**
	 * Animates two expanding, fading rings around every icon of a layer by rewriting each icon's
	 * bounds and the layer's paint alphas on every frame.
	 */
	private class PageFadeAnimation  extends Animation {
		/**
		 * Final ring radius, 40 dp in pixels; startAlpha doubles as the starting radius 0.
		 */
		float startScale = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());
		private float startAlpha = 0.0f;
		private int endAlpha = 255;
		final int duration;

		private AnnotationLayer layer;

		PageFadeAnimation(AnnotationLayer layer) {
			duration = 0;
			this.layer = layer;
		}

		@Override
		protected void applyTransformation(float interpolatedTime, Transformation t) {
			//the outer ring grows and fades over the first two thirds of the time,
			//the inner ring does the same starting after one third
			double time = (interpolatedTime) / 0.66;
			if (time > 1) {
				time = 1;
			}
			// At interpolatedTime 0.5: outer time 0.5 / 0.66 = 0.758, radius 0.758 of 40 dp and
			// alpha 61; inner time 0.17 / 0.66 = 0.258, radius 0.258 of 40 dp and alpha 189.
			double scale = startAlpha + (startScale - startAlpha) * time;
			int alpha = (int) (endAlpha + (0 - endAlpha) * time);
			// Before one third of the time the inner ring keeps radius 0 and full alpha.
			double key = startAlpha;
			int inner_alpha = endAlpha;
			if (interpolatedTime > 0.33) {
				time = (interpolatedTime -0.33) / 0.66;
				if (time > 1) time = 1;
				key = startAlpha + (startScale - startAlpha) * time;
				inner_alpha = (int) (endAlpha + (0 - endAlpha) * time);
			}
			layer.outerPaint.setAlpha(alpha);
			layer.innerPaint.setAlpha(inner_alpha);
			// Bounds are square around each icon's base point, so the ovals draw as circles.
			for (final AnnotationIcon icon: layer.icons) {
				icon.setOuterBounds(new RectF((float) icon.baseX - (float) scale, (float) icon.baseY - (float) scale, icon.baseX  + (float)scale, icon.baseY  + (float)scale));
				icon.setInnerBounds(new RectF((float) icon.baseX - (float) key, (float) icon.baseY - (float) key, icon.baseX + (float)key, icon.baseY  + (float)key));
			}
			// Forces the layer to redraw with the new bounds each frame.
			layer.invalidate();
		}

	}

	/**
	 * Child view that paints two filled ovals per icon; the ovals have zero size until an
	 * animation enlarges them.
	 */
	private final class AnnotationLayer extends View {
		private Paint outerPaint;
		private Paint innerPaint;
		private ArrayList<AnnotationIcon> icons = new ArrayList<AnnotationIcon>();

		public AnnotationLayer(Context context, AttributeSet attributeSet) {
			super(context, attributeSet);
			// Both rings start with the same colour; only their alpha differs during the
			// animation.
			final int color = defaultColor();
			outerPaint = createPaint(color);
			innerPaint = createPaint(color);
		}
		/**
		 * Starts from black and takes the issue info's getPageCount value when an activity with
		 * issue info is present.
		 */
		private int defaultColor() {
			int  defaultColor = Color.BLACK;
			if (activity != null) {
				final PageController issueInfo = activity.getIssueInfo();
				if (issueInfo != null) {
					defaultColor = issueInfo.getPageCount();
				}
			}
			return defaultColor;
		}

		private Paint createPaint(int color) {
			final Paint paint = new Paint();

			paint.setAntiAlias(true);
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(color);
			paint.setAlpha(255);
			return paint;
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			for (AnnotationIcon icon: icons) {
				canvas.drawOval(icon.outerBounds, outerPaint);
				canvas.drawOval(icon.innerBounds, innerPaint);
			}

		}

		/**
		 * Shrinks each ring to a point at the icon's base, hiding it until the next animation
		 * frame.
		 */
		public void clearIcons() {
			for (AnnotationIcon icon: this.icons) {
				icon.resetBounds();
			}
		}
	}

	/**
	 * Per-icon state: ring bounds, base point in view coordinates, the annotation's page-space
	 * centre in width and height, and for selected icons the bitmap and annotation read by
	 * onLayout.
	 */
	private final class AnnotationIcon {
		private RectF outerBounds = new RectF(0,0,0,0);
		private RectF innerBounds = new RectF(0,0,0,0);
		private boolean selected;
		void setOuterBounds(RectF bounds) {
			this.outerBounds = bounds;
		}
		void setInnerBounds(RectF bounds) {
			this.innerBounds = bounds;
		}
		int baseX;
		int baseY;

		int width;
		int height;

		int getWidth() {
			return width;
		}

		int getHeight() {
			return height;
		}

		void setSelected(boolean v) {
			selected = v;
		}

		boolean isSelected() {
			return selected;
		}

		private Bitmap bitmap;
		private PPAnnotation annotation;

		public void setBitmap(Bitmap bitmap) {
			this.bitmap = bitmap;
		}

		public Bitmap getBitmap() {
			return bitmap;
		}

		public void setAnnotation(PPAnnotation annotation) {
			this.annotation = annotation;
		}

		public PPAnnotation getAnnotation() {
			return annotation;
		}

		AnnotationIcon() {

		}

		/**
		 * Sets the base point and collapses both rings onto it.
		 */
		void setBaseOrigin(int x, int y) {
			outerBounds = new RectF(x, y, x, y);
			innerBounds = new RectF(x, y, x, y);
			baseX = x;
			baseY = y;
		}

		void setSize(int width, int height){
			this.width = width;
			this.height = height;
		}

		void resetBounds() {
			outerBounds = new RectF(baseX, baseY, baseX, baseY);
			innerBounds = new RectF(baseX, baseY, baseX, baseY);
		}

	}

	/**
	 * Fills the page area white with a light grey outline and centres a status message
	 * horizontally, its baseline at the vertical centre.
	 */
	private void drawBlankPage(Canvas canvas, Rect bounds) {

		final ShapeDrawable blankPageDrawable = new ShapeDrawable(new RectShape());
		final Paint blankPagePait = blankPageDrawable.getPaint();
		blankPagePait.setColor(Color.WHITE);
		blankPageDrawable.setBounds(bounds);
		blankPageDrawable.draw(canvas);
		canvas.drawRect(bounds, strokePaint);

		int messageId;
		final boolean loggedIn = PPApplication.getInstance().isLoggedIn();
		// The loading message shows when logged in or the page is downloaded, otherwise the page
		// is reported unavailable offline; the page index fills the string's format argument.
		if (loggedIn || PdfPageCache.getInstance().isPageDownloaded(page)) {
			messageId = R.string.sp_page_loading;

		} else {
			messageId = R.string.sp_page_not_available_offline;

		}
		String text = String.format(getContext().getString(messageId), getPage().getIndex());

		int textSize = getResources().getDimensionPixelSize(R.dimen.blankPageTextSize);
		// textPaint is shared, so this size also applies to every other view using it.
		textPaint.setTextSize(textSize);

		int measuredWidth = (int) textPaint.measureText(text);
		int width = bounds.width();
		// e.g. width 600, text 200 wide and left 10 give start 210.
		int start = (width - measuredWidth)/2 + bounds.left;
		int offset = bounds.centerY();
		canvas.drawText(text, start, offset, textPaint);

	}

	/*
 	 * Draws a translucent rectangle over the given bounds,
     * optionally with an outline
     */
	private void drawIconBackground(Canvas canvas, Rect bounds, int color, boolean outline) {
		highlightDrawable.setAlpha(32);
		final Paint paint = highlightDrawable.getPaint();

		paint.setColor(color);
		highlightDrawable.setBounds(bounds);
		highlightDrawable.draw(canvas);

		if (outline) {
			// The outline is drawn more opaque (128) than the 32-alpha fill.
			annotationStrokePaint.setAlpha(128);
			annotationStrokePaint.setColor(color);
			annotationStrokePaint.setStrokeWidth(2);
			annotationStrokePaint.setStyle(Paint.Style.STROKE);
			canvas.drawRect(bounds, annotationStrokePaint);
		}
	}

	/**
	 * Fills the rectangle with the colour at alpha 128, without an outline.
	 */
	private void drawSelectionBackground(Canvas canvas, Rect bounds, int color) {
		selectionDrawable.setAlpha(128);
		final Paint paint = selectionDrawable.getPaint();
		paint.setColor(color);
		selectionDrawable.setBounds(bounds);
		selectionDrawable.draw(canvas);
	}

	/**
	 * Draws the bitmap at native size with its top-left at the bounds origin, resizing bounds in
	 * place; null or recycled bitmaps are skipped and runtime errors are logged.
	 */
	private void drawBitmap(Bitmap bitmap, Canvas canvas, Rect bounds, boolean antialias) {
		try {
			if (bitmap == null)
				return;
			final Rect target = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
			if (! bitmap.isRecycled()) {
				bounds.right = bounds.left + bitmap.getWidth();
				bounds.bottom = bounds.top + bitmap.getHeight();
				canvas.drawBitmap(bitmap, target, bounds, antialias ? bitmapPaint : null);
			}

		}  catch (RuntimeException e) {
			Log.e("ReaderApp", "PPPageView.drawBitmaps - RuntimeException", e);
		}
	}

	/**
	 * Scales the whole bitmap into bounds; recycled bitmaps are skipped and runtime errors,
	 * including a null bitmap, are logged instead of thrown.
	 */
	private void drawBitmapSafely(Bitmap bitmap, Canvas canvas, Rect bounds, boolean antialias) {
		try {
			if (!bitmap.isRecycled()) {
				final Rect target = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
				canvas.drawBitmap(bitmap, target, bounds, antialias ? bitmapPaint : null);
			}
		} catch (RuntimeException e) {
			Log.e("ReaderApp", "PPPageView.drawBitmap - RuntimeException", e);
		}
	}

	/**
	 * Padded drawing area in view coordinates; a new Rect each call, so callers may change it.
	 */
	public Rect getPageBoundsInView() {

		final int width = getWidth();
		final int height = getHeight();
		final int left = getPaddingLeft();
		final int top = getPaddingTop();
		final int marginRight = getPaddingRight();
		final int marginBottom = getPaddingBottom();

		final Rect result = new Rect(left, top, width - marginRight, height - marginBottom);
		return result;

	}

	/**
	 * Collects annotations whose expanded view rectangle holds the point, truncated to integers,
	 * and returns the one on top; null when none match or no page is set.
	 */
	public PPAnnotation annotationAt(PointF point) {
		final ArrayList<PPAnnotation> candidates = new ArrayList<PPAnnotation>();
		if (page != null) {
			for (PPAnnotation a : page.annotations) {
				final Rect rect = getAnnotationRect(a);
				if (rect.contains((int) point.x, (int) point.y)) {
					candidates.add(a);

				}
			}
		}
		return pickTopAnnotation(candidates);
	}

	/**
	 * Orders annotations by ascending position.
	 */
	private class AnnotationZOrderComparator implements Comparator<PPAnnotation> {

		@Override
		public int compare(PPAnnotation lhs, PPAnnotation rhs) {
			return compareZOrder(lhs, rhs);
		}

		public int compareZOrder(PPAnnotation lhs, PPAnnotation rhs) {
			return lhs.getPosition() - rhs.getPosition();
		}
	}

	/**
	 * Sorts the hits in place; normally the highest position wins, in plist mode the lowest.
	 */
	private PPAnnotation pickTopAnnotation(ArrayList<PPAnnotation> annotations) {
		PPAnnotation result = null;
		if (annotations.size() != 0) {
			Collections.sort(annotations, new AnnotationZOrderComparator());
			result = annotations.get(annotations.size() - 1);
			if (fromPlist) {
				result = annotations.get(0);
			}
		}
		return result;
	}

	/**
	 * Left and top are measured from the page's left and top, right and bottom from its right and
	 * bottom edges, scaled by view size over page size. Page 0,0,600,800 in view 10,10,310,410
	 * (ratio 0.5) maps box 100,200,300,400 to 60,110,160,210.
	 */
	public Rect getAnnotationRect(final PPAnnotation a) {
		final Rect pageBounds = page.getBounds();
		final Rect pageBoundsInView = getPageBoundsInView();
		final Rect box = a.getBounds();
		final double xRatio = (double) pageBoundsInView.width() / pageBounds.width();
		final double yRatio = (double) pageBoundsInView.height() / pageBounds.height();
		int left = (int) (pageBoundsInView.left + xRatio * (box.left - pageBounds.left));
		int top = (int) (pageBoundsInView.top + yRatio * (box.top - pageBounds.top));
		int right = (int) (pageBoundsInView.right + xRatio * (box.right - pageBounds.right));
		int bottom = (int) (pageBoundsInView.bottom + yRatio * (box.bottom - pageBounds.bottom));

		// Media annotations grow to at least 44 dp each way, equally on both sides; an odd
		// shortfall loses a pixel, e.g. an 88 px target and 41 px width give dx 23 and width 87.
		if (a.isMedia()) {

			int dim44dp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 44, getResources().getDisplayMetrics());

			int width = right - left;
			if (width < dim44dp) {
				int dx = (dim44dp-width)/2;
				left -=dx;
				right +=dx;
			}

			int height = bottom - top;
			if (height < dim44dp) {
				int dy = (dim44dp-height)/2;
				top -= dy;
				bottom +=dy;
			}
		}

		return new Rect(left, top, right, bottom);
	}

	/**
	 * Same mapping as the one-argument form with both bounds supplied by the caller, so
	 * drawAnnotations computes them once per draw.
	 */
	public Rect getAnnotationRect(final PPAnnotation a, final Rect pageBounds, final Rect pageBoundsInView) {
		final Rect box = a.getBounds();
		final double xRatio = (double) pageBoundsInView.width() / pageBounds.width();
		final double yRatio = (double) pageBoundsInView.height() / pageBounds.height();
		int left = (int) (pageBoundsInView.left + xRatio * (box.left - pageBounds.left));
		int top = (int) (pageBoundsInView.top + yRatio * (box.top - pageBounds.top));
		int right = (int) (pageBoundsInView.right + xRatio * (box.right - pageBounds.right));
		int bottom = (int) (pageBoundsInView.bottom + yRatio * (box.bottom - pageBounds.bottom));

		if (a.isMedia()) {
			int dim44dp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 44, getResources().getDisplayMetrics());

			int width = right - left;
			if (width < dim44dp) {
				int dx = (dim44dp-width)/2;
				left -=dx;
				right +=dx;
			}

			int height = bottom - top;
			if (height < dim44dp) {
				int dy = (dim44dp-height)/2;
				top -=dy;
				bottom +=dy;
			}
		}
		return new Rect(left, top, right, bottom);
	}

	/**
	 * Fills the shared icon map once per process; the lock is this instance, while the guard flag
	 * is static.
	 */
	private void initIcons(Context context) {
		synchronized (this) {
			if (!initialized) {
				initialized = true;
				final BitmapDrawableLoader resourceLoader = new BitmapDrawableLoader(context.getResources(), context.getAssets());
				// icons take 4.5% of the screen size
				int iconSize = (int) (PPApplication.getScreenLayout() * 4.5F / 100.0F);
				final AcceptAllFilter acceptAllFilter = new AcceptAllFilter();
				annotationIcons.put("gallery", new CachedImage("gallery-icon", resourceLoader, iconSize, Color.MAGENTA, acceptAllFilter));
				annotationIcons.put("video", new CachedImage("video-icon", resourceLoader, iconSize, Color.RED, acceptAllFilter));
				annotationIcons.put("onlinevideo", new CachedImage("video-icon", resourceLoader, iconSize, Color.RED, acceptAllFilter));
				annotationIcons.put("url", new CachedImage("url-icon", resourceLoader, iconSize, Color.BLUE, new NotEmptyFilter()));
				annotationIcons.put("alt", new CachedImage("alt-icon", resourceLoader, iconSize, Color.YELLOW, new NotEmptyFilter()));

				annotationIcons.put("audio", new CachedImage("audio-icon", resourceLoader, iconSize, Color.RED, acceptAllFilter));
				annotationIcons.put("note", new CachedImage("note-icon", resourceLoader, iconSize, Color.GREEN, acceptAllFilter));
				annotationIcons.put("article", new CachedImage("url-icon", resourceLoader, iconSize, Color.BLUE, acceptAllFilter));

				// mini-app icons
				annotationIcons.put("miniappdraganddrop", new CachedImage("miniapp-icon-draganddrop", resourceLoader, iconSize, Color.CYAN, acceptAllFilter));
				annotationIcons.put("miniappdraw", new CachedImage("miniapp-icon-draw", resourceLoader, iconSize, Color.CYAN, acceptAllFilter));
				annotationIcons.put("miniappgeneric", new CachedImage("miniapp-icon-generic", resourceLoader, iconSize, Color.CYAN, acceptAllFilter));
				annotationIcons.put("miniappmatching", new CachedImage("miniapp-icon-matching", resourceLoader, iconSize, Color.CYAN, acceptAllFilter));
				annotationIcons.put("miniapppuzzle", new CachedImage("miniapp-icon-puzzle", resourceLoader, iconSize, Color.CYAN, acceptAllFilter));
				// icons configured by URL replace the bundled ones
				if (fromPlist) {
					// These entries are overwritten with images from configured URLs; audio and
					// the miniapp icons keep their bundled images.
					final PPConfiguration config = PPConfiguration.getInstance();
					String icon_gallery_url = config.getConfiguration("embedded-gallery-icon-url");
					String icon_video_url = config.getConfiguration("embedded-video-icon-url");
					String icon_url_url = config.getConfiguration("embedded-url-icon-url");
					String icon_alt_url = config.getConfiguration("embedded-alt-icon-url");
					String icon_note_url = config.getConfiguration("embedded-note-icon-url");
					annotationIcons.put("gallery", new BitmapCachedImage(icon_gallery_url, resourceLoader, iconSize, Color.MAGENTA, acceptAllFilter));
					annotationIcons.put("video", new BitmapCachedImage(icon_video_url, resourceLoader, iconSize, Color.RED, acceptAllFilter));
					annotationIcons.put("onlinevideo", new BitmapCachedImage(icon_video_url, resourceLoader, iconSize, Color.RED, acceptAllFilter));
					annotationIcons.put("url", new BitmapCachedImage(icon_url_url, resourceLoader, iconSize, Color.BLUE, new NotEmptyFilter()));
					annotationIcons.put("alt", new BitmapCachedImage(icon_alt_url, resourceLoader, iconSize, Color.YELLOW, new NotEmptyFilter()));
					annotationIcons.put("note", new BitmapCachedImage(icon_note_url, resourceLoader, iconSize, Color.GREEN, acceptAllFilter));
					annotationIcons.put("article", new BitmapCachedImage(icon_url_url, resourceLoader, iconSize, Color.BLUE, new NotEmptyFilter()));
				}
			}
		}
	}

	/**
	 * Picks the icon centre's y: top alignments sit half the icon height plus padding below the
	 * top edge, bottom ones the same distance above the bottom edge, the rest at the centre.
	 */
	private int verticalAnchor(final Rect boundingRect, final Alignment source, int halfHeight, int padding) {
		final int centerY = boundingRect.centerY();
		final int top = boundingRect.top + halfHeight + padding;
		final int bottom = boundingRect.bottom - halfHeight - padding;
		final int y;
		switch (source) {
			case TOP:
			case TOP_RIGHT:
			case TOP_LEFT: {
				y = top;
				break;
			}
			case LEFT:
			case RIGHT: {
				y = centerY;
				break;
			}
			case BOTTOM:
			case BOTTOM_RIGHT:
			case BOTTOM_LEFT: {
				y = bottom;
				break;
			}
			default: {
				y = centerY;
			}
		}
		return y;

	}

	/**
	 * Left alignments sit halfWidth plus padding inside the left edge, right ones inside the right
	 * edge, the rest at the centre; e.g. rect 0 to 200, halfWidth 20, padding 10 gives 30, 170 or
	 * 100.
	 */
	private int horizontalAnchor(final Rect boundingRect, final Alignment source, int halfWidth, int padding) {
		final int centerX = boundingRect.centerX();
		final int left = boundingRect.left + halfWidth + padding;
		final int right = boundingRect.right - halfWidth - padding;
		final int x;
		switch (source) {
			case TOP_LEFT:
			case LEFT:
			case BOTTOM_LEFT: {
				x = left;
				break;
			}
			case TOP_RIGHT:
			case RIGHT:
			case BOTTOM_RIGHT: {
				x = right;
				break;
			}
			default: {
				x = centerX;
				break;
			}

		}
		return x;

	}

	/**
	 * Builds a box of twice the half sizes around the anchored centre, so a bitmap with odd width
	 * or height is drawn one pixel smaller.
	 */
	private Rect iconRect(final Bitmap bitmap, final Rect boundingRect, final Alignment source) {
		final int halfWidth = bitmap.getWidth() / 2;
		final int halfHeight = bitmap.getHeight() / 2;


		// 5 dp of padding keeps the icon off the rectangle edge.
		final int padding = PPApplication.dpToPx(5);
		final int x = horizontalAnchor(boundingRect, source, halfWidth, padding);
		final int y = verticalAnchor(boundingRect, source, halfHeight, padding);

		final Point origin = new Point(x, y);
		return new Rect(origin.x - halfWidth, origin.y - halfHeight, origin.x + halfWidth, origin.y + halfHeight);
	}

	/**
	 * Returns only the anchored centre, used by onLayout as the ring origin of selected icons.
	 */
	private Point iconOrigin(final Bitmap bitmap, final Rect boundingRect, final Alignment source) {
		final int halfWidth = bitmap.getWidth() / 2;
		final int halfHeight = bitmap.getHeight() / 2;


		final int padding = PPApplication.dpToPx(5);
		final int x = horizontalAnchor(boundingRect, source, halfWidth, padding);
		final int y = verticalAnchor(boundingRect, source, halfHeight, padding);

		return new Point(x, y);
	}
}
