/*
 * Produces page bitmaps at a requested size, either from raster image files or from PDF pages
 * rendered by PdfPageCache. A lookup first tries the ReaderView memory cache for rasters, or a PNG
 * in the app cache directory for PDFs. It falls back to a fresh decode when there is no hit, the
 * bitmap is recycled, or its size differs from the request. Decodes run through BitmapRetryLoader
 * with a sample-size source, downsampled by calculateSampleSize and capped at 2048 pixels by
 * limitSize. All public loading methods are synchronized on the instance, so loads through one
 * loader never overlap.
 */
package com.ralsavia.folioreader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Matrix;
import android.graphics.Rect;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.ralsavia.folioreader.Folio.ContentType;
import com.ralsavia.reader.PPApplication;
import com.ralsavia.reader.cache.PdfPageCache;
import com.ralsavia.reader.support.BitmapRetryLoader;
import com.ralsavia.reader.support.ImageSize;
import com.ralsavia.reader.view.ReaderView;

import java.io.File;
import java.io.IOException;

public class PageBitmapLoader {
	
	/**
	 * Read once at construction; PDF bitmap files are looked up here under the key's hashCode.
	 */
	final String cacheDir = ((Context) PPApplication.getInstance()).getCacheDir().getAbsolutePath();
	private final ReaderView cache;
	private final PdfPageCache renderer;

	public PageBitmapLoader(ReaderView rv) {
		this.cache = rv;
		this.renderer = PdfPageCache.getInstance();
	}

    private void cacheBitmap(String key, Bitmap bitmap) {
        if (bitmap != null)
            cache.putBitmap(key, bitmap);
    }
	
	public synchronized Bitmap loadBitmap(String key, ContentType type, int width, int height, boolean link, boolean highQualty) 
	{
		ImageSize size = new ImageSize(width, height);
		return getOrLoadBitmap(key, type, size, link, highQualty, 0);
    }

	public synchronized Bitmap getOrLoadBitmap(String key, ContentType type, ImageSize size, boolean link, boolean highQualty, int incr) 
	{
		// The factor multiplies the computed sample size, so high quality decodes with three times
		// the sample size of normal quality.
		int ss = (highQualty) ? 3 : 1;
		Bitmap bmp = readCachedBitmap(key, type, size, ss);

		// A cached bitmap is reused only if it is still usable and its width and height equal the
		// request exactly; otherwise it is reloaded and stored in the ReaderView cache.
		if (bmp == null  || bmp.isRecycled() || sizesDiffer(size, new ImageSize(bmp.getWidth(), bmp.getHeight())))
        {
            bmp = loadSampled(key, type, size, link, ss, incr);
            cacheBitmap(key, bmp);
        }
		return bmp;
	}

    private Bitmap readCachedBitmap(String key, ContentType type, ImageSize size, int incr)
    {
        Bitmap bmp = null;

        if (type == ContentType.RASTER)
        {
            // load raster images
            bmp = cache.getBitmap(key);
        }
        else
        {
            // load PDF file: try a cached version of the PDF bitmap on disk
            String pdfBitmapFilename = cacheDir + "/" + key.hashCode() + ".png";
            File file = new File(pdfBitmapFilename);
            if (file.exists())
            {
                BitmapFactory.Options options = buildDecodeOptions(pdfBitmapFilename, size, incr);
                bmp = BitmapFactory.decodeFile(pdfBitmapFilename, options);
            }
        }
        return bmp;
    }

    private BitmapFactory.Options buildDecodeOptions(String key, ImageSize size, int incr) {
        // readBounds fills outWidth and outHeight with the image's full size, which
        // calculateSampleSize needs before the real decode.
        BitmapFactory.Options options = readBounds(key);
        options.inSampleSize = calculateSampleSize(options, size, incr);
        options.inJustDecodeBounds = false;
        options.inDither = false;
        options.inPurgeable = true;
        return options;
    }

	public synchronized Bitmap loadSampled(final String key, 
										   final ContentType type,
			                               final ImageSize size, 
			                               final boolean link,
			                               final int quality,
			                               final int region)
	{

        BitmapRetryLoader.BitmapSource source = new BitmapRetryLoader.BitmapSource()
        {
            @Override
            public Bitmap decode(int sampleSize) throws OutOfMemoryError
            {
                Bitmap bitmap;
                if (type == ContentType.RASTER)
                {
                    // Raster keys may carry a "#" suffix; only the part before it is a file path.
                    String path = key.split("#")[0];
                    bitmap = decodeScaled(path, size, sampleSize, region);
                }
                else
                {
                    bitmap = PdfPageCache.getInstance().renderRegion(key, size.getSize(), link);
                }

                // The bitmap is capped before the retry loader receives it; a null decode passes
                // through unchanged.
                return (bitmap != null) ? limitSize(size, bitmap) : bitmap;
            }
        };

        return new BitmapRetryLoader(source, quality).load();
	}


    private Bitmap decodeScaled(String key, ImageSize size, int incr, int region) 
	{
		int width = size.getWidth();
        int height = size.getHeight();
        
        BitmapFactory.Options options = buildDecodeOptions(key, size, incr);

        int imgw = options.outWidth;
        int imgh = options.outHeight;

        Bitmap bmp = null;

        switch (region)
        {
		// Mode 1 keeps the full width and derives the height from the image's aspect ratio, then
		// decodes only the top-left width x height area of that scaled image.
		case 1:
	        int w = width;
	        int h = (int)(w / (float)imgw * imgh);
			try {
				bmp = decodeRegion(key, new ImageSize(w, h), new Rect(0, 0, width, height), options);
			} catch (IOException e) {
				ThrowableExtension.printStackTrace(e);
			}
            break;
		case 0:
	        // Mode 0 fits the image inside the box while keeping its aspect ratio: a 1000x2000
	        // image in a 500x500 box gives hs 0.5, vs 0.25, scale 0.25, and an output of 250x500.
	        float hs = (float)width / imgw;
	        float vs = (float)height / imgh;
	        float scale = Math.min(hs, vs);

	        bmp = BitmapFactory.decodeFile(key, options);
	        width = (int)(imgw * scale);
	        height = (int)(imgh * scale);
	        
	        break;
            
		default:
	        // Any other mode decodes the whole image and then stretches it to exactly width x
	        // height, ignoring the aspect ratio.
	        bmp = BitmapFactory.decodeFile(key, options);

	        break;
        }

		bmp = (bmp != null) ? 
				Bitmap.createScaledBitmap(bmp, width, height, true) :
				 bmp;
        return bmp;
	}


    private Bitmap decodeRegion(
			String key, ImageSize size, Rect clip, BitmapFactory.Options options) throws IOException, OutOfMemoryError 
	{
		// Maps the clip from display coordinates to source pixels: with outWidth 2000 and a size
		// width of 500, the scale is 4, and clip (0,0,500,400) becomes (0,0,2000,1600).
		float scale = (float)options.outWidth / size.getWidth();
		
        Rect scaledClip = new Rect();
        scaledClip.left = (int)(clip.left * scale);
        scaledClip.top = (int)(clip.top * scale);
        scaledClip.right = (int)(clip.right * scale);
        scaledClip.bottom = (int)(clip.bottom * scale);

		BitmapRegionDecoder d = BitmapRegionDecoder.newInstance(key, false);
		
		return d.decodeRegion(scaledClip, options);
	}

    public synchronized Bitmap loadRegion(
			final String key, final ContentType type, final ImageSize size,
            final Rect clip, final boolean blackAndWhite) 
	{
		// The options are built once with quality 1, and each retry overwrites only inSampleSize
		// with the value the retry loader passes in.
		final BitmapFactory.Options options = buildDecodeOptions(key, size, 1);

        BitmapRetryLoader.BitmapSource source = new BitmapRetryLoader.BitmapSource()
        {

            @Override
            public Bitmap decode(int incr) throws OutOfMemoryError
            {
                Bitmap bmp = null;
                try
                {
                    if (type == ContentType.RASTER)
                    {
                        options.inSampleSize = incr;
                        Bitmap region = decodeRegion(key, size, clip, options);
                        if (region != null)
                        {
                            // The decoded region is scaled to the clip's size without filtering,
                            // so the result always matches the clip's dimensions.
                            bmp = Bitmap.createScaledBitmap(region, clip.width(), clip.height(), false);
                        }
                    }
                    else
                    {
                        bmp = PdfPageCache.getInstance().renderRegionWithLayout(key, size, clip, blackAndWhite );
                    }
                }
                catch(IOException ex)
                {
                    ThrowableExtension.printStackTrace(ex);
                }

                return bmp;
            }
        };

        return new BitmapRetryLoader(source, options.inSampleSize).load();
	}

	
	private BitmapFactory.Options readBounds(String key)
	{
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, no pixels are decoded; only outWidth and outHeight are
        // filled, and they stay 0 when the file cannot be read.
        BitmapFactory.decodeFile(key, options);
        return options;
	}

    private Bitmap limitSize(ImageSize max, Bitmap bitmap)
    {
        // NOOP for null max or bitmap
        if (max == null || bitmap == null)
        {
            return bitmap;
        }
        
        // Get dimensions; the maxima must be positive
        int maxWidth = max.getWidth();
        int maxHeight = max.getHeight();
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (maxWidth <= 0 || maxHeight <= 0)
        {
            return bitmap;
        }
        
        // Nothing to do if size is within constraints
        if (width <= 2048 && height <= 2048)
        {
            return bitmap;
        }
        
        // Limit to 2048 absolute
        if (maxWidth > 2048)
        {
            maxWidth = 2048;
        }
        if (maxHeight > 2048)
        {
            maxHeight = 2048;
        }
        float scaleX = (float) maxWidth / (float) width;
        float scaleY = (float) maxHeight / (float) height;
        float scale = Math.min(scaleX, scaleY);

        // Perform scaling
        Matrix mat = new Matrix();
        mat.postScale(scale, scale);
        return Bitmap.createBitmap(bitmap, 0, 0, width, height, mat, true);
    }

	private int calculateSampleSize(BitmapFactory.Options options,  
                                ImageSize size, int quality) 
	{
		int incr = 1;

        int height = options.outHeight;
        int width = options.outWidth;
        int reqHeight = size.getHeight();
        int reqWidth = size.getWidth();

        // The sample size is the smaller of the rounded height and width ratios, and stays 1 when
        // the image is no larger than the request. For example, 2000x1500 against 500x500 gives
        // ratios 3 and 4, so 3; multiplied by quality 3, that makes 9.
        if (height > reqHeight || width > reqWidth) 
        {
            int hw = Math.round((float)height / reqHeight);
            int wh = Math.round((float)width  / reqWidth);
            
            incr = (hw >= wh) ? wh : hw;
        }
        
        return incr * quality;
	}
	
	private boolean sizesDiffer(ImageSize s1, ImageSize s2)
	{
		// Any difference in width or height counts as a mismatch; there is no tolerance.
		int w = s1.getWidth() - s2.getWidth();
		int h = s1.getHeight() - s2.getHeight();
		
		return ((w != 0) || (h != 0));
	}


}
