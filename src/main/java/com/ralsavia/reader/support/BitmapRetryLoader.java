/*
 * Decodes a bitmap through a caller-supplied source and retries after an OutOfMemoryError. Before
 * each retry it runs System.gc() and increases the size argument by one. There are at most three
 * decode attempts, and null is returned if all of them fail. load resets the attempt count and the
 * size that loadWithRetry works on.
 */
package com.ralsavia.reader.support;

import android.graphics.Bitmap;

public class BitmapRetryLoader
{
	public interface BitmapSource
	{
		public Bitmap decode(int size) throws OutOfMemoryError;
	}

	private final BitmapSource source;

	private int attempts;
	private final int initialSize;
	private int size;

	public BitmapRetryLoader(BitmapSource decoder, int size)
	{
		this.source = decoder;
		this.initialSize = size;
	}

	//----------------------------------------------------------------------------------------------
	// Public Methods
	//----------------------------------------------------------------------------------------------

	public Bitmap load()
	{
		attempts = 1;
		size = initialSize;
		return loadWithRetry();
	}

	//----------------------------------------------------------------------------------------------
	// Internal
	//----------------------------------------------------------------------------------------------

	public Bitmap loadWithRetry()
	{
		Bitmap img = null;
		try
		{
			img = this.source.decode(size);
		}
		catch (OutOfMemoryError e)
		{
			System.gc();
			attempts++;
			// Example: starting at size 2, the decodes use 2, 3 and then 4. A third failure leaves
			// attempts at 4 and returns null.
			if( attempts <= 3)
			{
				size++;
				img = this.loadWithRetry();
			}
		}
		return img;
	}
}
