/*
 * Keeps decoded bitmaps in memory by string id and evicts the least recently accessed ones once
 * their total estimated byte size exceeds a limit. The constructor sets that limit to a quarter of
 * the JVM's maximum heap. put adjusts the running size through sizeOf and then trims. get moves a
 * found entry to the most recent end, because the map is in access order. clear resets both the
 * entries and the running size.
 */
package com.ralsavia.reader.support;

import android.graphics.Bitmap;
import android.util.Log;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class BitmapCache
{
	private final Map<String, Bitmap> entries;
	private long currentSize = 0;
	private long limit = 1000000; // 1M
	
	public BitmapCache()
	{
		this.entries = Collections.synchronizedMap(new LinkedHashMap<String, Bitmap>(10, 1.5f, true));

		this.setLimit(Runtime.getRuntime().maxMemory() / 4);
	}

	public void setLimit( long new_limit )
	{
		this.limit = new_limit;
		Log.i( "ReaderLog", "PPGalleryCache.setLimit - Limit: " +
				(this.limit / 1024.0 / 1024.0) + "MB" );
	}

	public Bitmap get(String id)
	{
		try
		{
			if (!this.entries.containsKey(id))
				return null;

			return this.entries.get(id);
		}
		catch (NullPointerException ex)
		{
			ex.printStackTrace();
			return null;
		}
	}

	public void put(String id, Bitmap bitmap)
	{
		try
		{
			// When an id is replaced, the old bitmap's size is subtracted first, so it is not
			// counted twice.
			if (this.entries.containsKey(id))
				this.currentSize -= sizeOf(this.entries.get(id));
			this.entries.put(id, bitmap);
			this.currentSize += sizeOf(bitmap);
			this.trimToLimit();
		}
		catch (Throwable th)
		{
			th.printStackTrace();
		} 
	}

	private void trimToLimit() 
	{
		Log.i( "ReaderLog", "PPGalleryCache.checkSize - Cache size: " + this.currentSize + " length: " + this.entries.size() );
		if ( this.currentSize > this.limit )
		{
			Iterator<Map.Entry<String, Bitmap>> iter = this.entries.entrySet().iterator(); // least recently accessed item will be the first one iterated  
			while ( iter.hasNext() ) 
			{
				Map.Entry<String, Bitmap> entry = iter.next();
				this.currentSize -= sizeOf(entry.getValue());
				iter.remove();
				// Entries are removed from the oldest end until the total is at or under the
				// limit. A single bitmap larger than the limit is evicted as well, together with
				// everything before it.
				if ( this.currentSize <= this.limit )
					break;
			}
			Log.i( "ReaderLog", "PPGalleryCache.checkSize - new size " + this.entries.size() );
		}
	}

	public void clear()
	{
		try
		{
			this.entries.clear();
			// The size is reset together with the entries, so later puts count from zero.
			this.currentSize = 0;
		}
		catch (NullPointerException ex)
		{
			ex.printStackTrace();
		}
	}

	long sizeOf(Bitmap value)
	{
		if (value == null)
			return 0;

		// Example: 400 row bytes times 50 rows gives 20000 bytes; a null bitmap counts as 0.
		return value.getRowBytes() * value.getHeight();
	}
}
