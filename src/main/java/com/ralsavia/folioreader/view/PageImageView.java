/*
 * Image view for one page element. It shows a quick full-page decode as its background, then draws
 * sharper renders on top: the whole page, or only the requested region when zoomed in.
 * Construction builds the loader, computes the scaled size and starts the background decode.
 * render and renderIfChanged decide whether a new RenderTask is needed, cancel any earlier one and
 * run it on the executor set by ImageViewBinder. A delivered bitmap becomes the image, while
 * release and detach cancel pending work and drop the current render.
 */
package com.ralsavia.folioreader.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.support.v7.widget.AppCompatImageView;
import android.widget.ImageView;

import com.ralsavia.folioreader.Folio;
import com.ralsavia.folioreader.FolioRegistry;
import com.ralsavia.folioreader.PageBitmapLoader;
import com.ralsavia.folioreader.PageSize;
import com.ralsavia.folioreader.content.AssetConfig;
import com.ralsavia.folioreader.content.OverlayElement;
import com.ralsavia.folioreader.overlay.OverlayImage;
import com.ralsavia.reader.PPApplication;
import com.ralsavia.reader.executor.SafeTaskExecutor;
import com.ralsavia.reader.support.Callback;
import com.ralsavia.reader.support.CompatUtils;
import com.ralsavia.reader.view.ReaderView;

public class PageImageView extends AppCompatImageView implements ScalableView {
	
	protected PageBitmapLoader imageRetriever;
    /**
     * bitmap is the render currently shown as the image. renderedBitmap is the preview decode used
     * as the background.
     */
    protected Bitmap bitmap, renderedBitmap;
    private PageSize scaledSize;
	private boolean vector;
	private String assetSource;
	private Folio.ContentType type;
	/**
	 * Read by RenderTask when it is constructed, so it must be updated before a task is created.
	 */
	private float zoomLevel = 1;

	private int scaledWidth, scaledHeight;
	
	/**
	 * While set, renderIfChanged always re-renders. A successful delivery clears it.
	 */
	private boolean sourceChanged;

    /**
     * Package-private so ImageViewBinder can set it. It is null until bound, and startRender needs
     * it.
     */
    SafeTaskExecutor renderer;
    /**
     * Region last requested. Null means nothing has been requested since release, which forces the
     * next render.
     */
    private Rect renderPortion;
    private RenderTask renderTask;
    
    protected AssetConfig contentSource;
    private ReaderView host;

    public PageImageView(Context context, AssetConfig source,
			OverlayElement element, float scale, ReaderView host) {
		super(context);
		// Only OverlayImage elements are treated as vector, and RenderTask passes this flag to the
		// loader.
		vector = element instanceof OverlayImage;
		contentSource = source;
		setup(scale, host, element);
		setScaleType(ImageView.ScaleType.MATRIX);
        attachToReader();
	}

    private void attachToReader() {
        if (!isInEditMode()) {
            FolioRegistry.attachView(this);
        }
    }

    private void setup(float scale, ReaderView host, OverlayElement element) {
		imageRetriever = new PageBitmapLoader(host);
        this.host = host;
        if(element != null) {
			type = element.getContentType();
			String source = element.getSource();
			sourceChanged = source.equals(assetSource);
			assetSource = source;
			// The element width is truncated, multiplied by scale, clamped to at least 1 and
			// truncated again. A width of 300.7 at scale 1.5 gives 300 * 1.5 = 450, and a zero
			// width gives 1. With no element, both sizes stay 0 and scaledSize stays null.
			scaledWidth = (int) Math.max(1, (int)element.getWidth() * scale);
			scaledHeight = (int) Math.max(1, (int) element.getHeight() * scale);
			this.scaledSize = new PageSize(scaledWidth, scaledHeight);
		} // if
		setMinimumWidth(scaledWidth);
		setMinimumHeight(scaledHeight);
		setAdjustViewBounds(false); 
		decodeAsync();
	} // setup

    @Override
    protected void onDetachedFromWindow() {
        // Drops the background preview, passes this view's source to host.removeBitmap and cancels
        // any pending render, so no result reaches a detached view.
        setBackgroundResource(0);
        host.removeBitmap(assetSource);
        cancelRender();
        super.onDetachedFromWindow();
    }

    public PageBitmapLoader getImageRetriever() {
		return imageRetriever;
	}

	@Override
	public PageSize getScaledSize() {
		return scaledSize;
	}
	
	/**
	 * Scaled size times the current zoom, truncated. A height of 600 at zoom 1.5 gives 900.
	 * RenderTask uses these sizes as its target.
	 */
	public int getZoomedHeight() {
		return (int) (getScaledSize().getHeight() * zoomLevel);
	}

	public int getZoomedWidth() {
		return (int) (getScaledSize().getWidth() * zoomLevel);
	}

	@Override
	public int getScaledHeight() {
		return (int) getScaledSize().getHeight();
	}

	@Override
	public int getScaledWidth() {
		return (int) getScaledSize().getWidth();
	}
	
	public Folio.ContentType getmType() {
		return type;
	}
	public String getAssetSource() {
		return assetSource;
	}

	public boolean isVector() {
		return vector;
	}

	
	public Bitmap getImage() {
        return bitmap;
    }
	
	public float getZoomLevel() {
		return zoomLevel;
	}
	
    public void setSourceChanged(boolean ch) {
		sourceChanged = ch;
	}
	
	private void decodeAsync() {
		if (contentSource != null) {
			new AsyncTask<Void, Void, Bitmap>() {
                @Override
                protected Bitmap doInBackground(Void... params) {
                    return decodeBitmap(params);
                }

                protected Bitmap decodeBitmap(Void... params) {
                    // The preview is always decoded as a raster at the content source's own size,
                    // truncated to whole pixels, whatever the zoom.
                    int w = (int)PageImageView.this.contentSource.getWidth();
                    int h = (int)PageImageView.this.contentSource.getHeight();
					Bitmap bmp = imageRetriever.loadBitmap(contentSource.getAssetPath(),
                            Folio.ContentType.RASTER, w, h, false, true);
                    return bmp;
                }

                @Override
                protected void onPostExecute(Bitmap result) {
                    showBitmap(result);
                }

                protected void showBitmap(Bitmap bmp) {
                    renderedBitmap = bmp;
                    showRendered();
                }
            }.execute();
		} // if
	} // decodeAsync


    @Override
    public void render(Rect portion, float zoomLevel) {
        renderNow(portion, zoomLevel, null);
    } // force render

    @Override
    public void reset() {
        release();
    } // reset
	
	/**
	 * Re-renders only when nothing is shown yet, the source flag is set, or the zoom differs. A
	 * new portion at the same zoom does not trigger a render here, and renderNow applies its own
	 * checks on top.
	 */
	public void renderIfChanged(Rect portion, float zoomLevel, final Callback onRendered) {
		if (bitmap == null ||
            sourceChanged  ||                          // source ch
            this.zoomLevel != zoomLevel            // zoom ch
		) {
            renderNow(portion, zoomLevel, onRendered);
		} 
	} // renderIfChanged

    protected Rect getRenderPortion() {
        return renderPortion;
    }

    private boolean hasRenderPortion() {
        return renderPortion != null;
    }

    private boolean zoomChanged(float v) {
        return v != zoomLevel;
    }

    private boolean needsRerender(Rect portion) {
        return (zoomLevel > 1) && (renderPortion == null || !renderPortion.equals(portion));
    }

    /**
     * Starts a task when no portion has been requested since release, the zoom differs, or, while
     * zoomed in, the portion differs. At zoom 2 with portion (0,0,500,500), a call with
     * (100,0,600,500) re-renders, while at zoom 1 a different portion is ignored. zoomLevel and
     * renderPortion are stored before startRender because RenderTask reads the zoom and zoomed
     * size from this view.
     */
    private void renderNow(Rect portion, float zoomLevel, final Callback onRendered) {
        if (!hasRenderPortion() ||
            zoomChanged(zoomLevel) ||
            needsRerender(portion)) {
            cancelRender();
            this.zoomLevel = zoomLevel;
            renderPortion = portion;
            startRender(portion, onRendered);
        }
    }

    protected void startRender(Rect portion, final Callback onRendered) {
        // The callback arrives on the main thread. A usable bitmap clears the source flag and
        // becomes the image. Otherwise, once the application is ready, a translucent grey
        // background marks the missing render. onRendered runs in both cases.
        renderTask = new RenderTask(this, portion, new RenderTask.RenderCallback() {
            @Override
            public void onRendered(Bitmap bmp) {
                if (bmp != null && !bmp.isRecycled()) {
                    setSourceChanged(false);
                    PageImageView.this.setImageBitmap(bmp);
                } else {
                    if (PPApplication.getInstance().isReady()) {
                        PageImageView.this.setBackgroundColor(Color.argb(0xB4, 0xB4, 0xB4, 0xB4));
                    }
                } // if
                if (onRendered != null) {
                    onRendered.execute();
                }
            } // onRendered
        });
        renderer.executeTask(renderTask);
    } // startRender

    /**
     * Only flags the task. A load already under way still finishes, but its result is not
     * delivered.
     */
    protected void cancelRender() {
        if (renderTask != null) {
            // unschedule
            renderTask.cancel();
        }
    } // cancelRender

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        super.setImageBitmap(bitmap);
        this.bitmap = bitmap;
    } // setImageBitmap

    @Override
    public void release() {
        // Clearing renderPortion means the next render call always starts a task. Nulling bitmap
        // means renderIfChanged sees nothing shown, and the preview decode goes back behind the
        // view.
        cancelRender();
        renderPortion = null;
        showRendered();
        setImageDrawable(null);
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        bitmap = null;
    }

    private void showRendered() {
        CompatUtils.setBackground(this, new BitmapDrawable(getContext().getResources(), renderedBitmap));
    }

    public void recycleBitmaps() {
        // Both bitmaps are checked for null and earlier recycling, so calling this twice recycles
        // nothing twice.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        if (renderedBitmap != null && !renderedBitmap.isRecycled()) {
            renderedBitmap.recycle();
        }
    }
    
}
