/*
 * Loads a PNG into a BitmapDrawable, first from an assets folder under the home folder path and
 * then from the AssetManager. It can scale the result to a target density and tint it with one
 * color, with Integer.MAX_VALUE meaning no tint. A missing file gives null instead of an
 * exception.
 */
package com.ralsavia.reader.n.drawable;

import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;

import com.ralsavia.reader.support.RalsaviaUtilities;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * A helper class which loads up bitmap and wraps it into a BitmapDrawable instance
 */
public class BitmapDrawableLoader {

	private final Resources resources;
	private AssetManager assets;

	public BitmapDrawableLoader(final Resources resources, final AssetManager assets) {
		this.resources = resources;
		this.assets = assets;
	}

	public BitmapDrawable load(String fileName, int density) {
		return loadWithFallback(fileName, density, Integer.MAX_VALUE);
	}

	public BitmapDrawable loadWithFallback(String fileName, int density, int fallbackColor) {
		// ".png" is appended, and the home folder copy is tried first so it takes precedence over
		// the bundled asset of the same name.
		BitmapDrawable result = loadFromPathScaled(RalsaviaUtilities.getHomeFolderPath() + "/assets/" + fileName + ".png", density, fallbackColor);
		if (result == null) {
			result = loadFromAssets(fileName, density, fallbackColor);
		}
		return result;
	}

	public BitmapDrawable loadFromAssets(final String fileName, final int density, final int fallbackColor) {
		BitmapDrawable result = null;
		try {
			result = decodeTinted(assets.open(fileName+".png"), density, fallbackColor);
		} catch (IOException e) {
		}
		return result;
	}

	public BitmapDrawable loadFromPath(String path, int density) {
		return loadFromPathScaled(path, density, Integer.MAX_VALUE);
	}

	public BitmapDrawable loadFromPathScaled(String path, int density, int fallbackColor) {
		BitmapDrawable result = null;
		try {
			result = decodeTinted(new FileInputStream(new File(path)), density, fallbackColor);
		} catch (FileNotFoundException e) {
		}
		return result;
	}

	private BitmapDrawable decodeTinted(InputStream stream, final int density, final int fallbackColor) {
		final BitmapDrawable result = decodeScaled(stream, density);
		// SRC_IN keeps the bitmap's alpha and paints every visible pixel in the given color.
		if (fallbackColor != Integer.MAX_VALUE && result != null) {
			result.setColorFilter(fallbackColor, PorterDuff.Mode.SRC_IN);
		}
		return result;
	}

	private BitmapDrawable decodeScaled(InputStream stream, final int density) {
		BitmapDrawable result = null;
		final Bitmap bitmap = new BitmapDrawable(resources, stream).getBitmap();
		if (bitmap != null) {
			// The target height comes from computeScale, and the width follows the aspect ratio
			// with integer division: a 200x100 bitmap at height 160 becomes 320 wide.
			final int scale = computeScale(resources.getDisplayMetrics().densityDpi, density);
			final int aspectRatio = bitmap.getWidth() * scale / bitmap.getHeight();
			// A density of zero or below keeps the decoded bitmap at its own size.
			final Bitmap scaledBitmap = density > 0 ? Bitmap.createScaledBitmap(bitmap, aspectRatio, scale, true) : bitmap;
			// The original is recycled only when scaling produced a new bitmap, since
			// createScaledBitmap can return the same instance.
			if (scaledBitmap != bitmap) {
				bitmap.recycle();
			}
			result = new BitmapDrawable(resources, scaledBitmap);
		}
		return result;
	}

	/*** helpers ***/
	private int computeScale(int deviceDensity, int density) {
		// Target height in pixels: a 320 dpi device with density 80 gives 320 / (160 / 80) = 160.
		return (int) (deviceDensity / (DisplayMetrics.DENSITY_DEFAULT / (float) density));
	}

}
