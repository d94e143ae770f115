/*
 * Checks the layout of the key that PdfPageCache builds for a page: split on slashes, the page
 * number sits at index 3, padded to three digits, and the key has exactly eight segments even when
 * the version argument is a URL full of slashes.
 */
package com.ralsavia.reader.cache;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PdfPageCacheTest {

    /**
     * The memory cache finds a page's bitmaps by the key's fourth segment (the page); an issue's version is its
     * thumbnails url, whose slashes must not move the page out of that place.
     */
    @Test
    public void thePageIsTheFourthSegmentOfAPageKey() {
        String key = PdfPageCache.getInstance().buildPageKey("sample", "101",
                "http://127.0.0.1:8089/files/1001/page1.png", 2, 1133, 0, null);

        assertEquals("002", key.split("/")[3]);
        assertEquals(8, key.split("/").length);
    }
}
