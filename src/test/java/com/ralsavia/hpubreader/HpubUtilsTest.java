/*
 * Exercises two path helpers of the HPUB parser: findBookmark, which picks a favorite out of a
 * list by comparing the URI that FavoriteItem.buildUri makes, and buildThumbnailPath, which turns
 * a book folder and a page file name into the page's thumbnail path.
 */
package com.ralsavia.hpubreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.ralsavia.hpubreader.parser.HpubUtils;
import com.ralsavia.reader.model.favorites.FavoriteItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Collections;

/**
 * The bookmark of a page is found by its unique id among the stored favorites, and a page's
 * thumbnail lives beside the book under assets/images.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class HpubUtilsTest {

    @Test
    public void theBookmarkOfAPageIsFoundByItsId() {
        String page3 = FavoriteItem.buildUri("pub", "issue1", 3, "hpub", false);
        FavoriteItem other = new FavoriteItem(FavoriteItem.buildUri("pub", "issue1", 4, "hpub", false), "t", "s", null, null);
        FavoriteItem mark = new FavoriteItem(page3, "t", "s", null, null);

        // assertSame checks identity: the lookup returns the very entry held in the list, not an
        // equal copy.
        assertSame(mark, HpubUtils.findBookmark(Arrays.asList(other, mark), page3));
        assertNull(HpubUtils.findBookmark(Collections.singletonList(other), page3));
        // A preview page is a different bookmark from the same page of the full issue.
        assertNull(HpubUtils.findBookmark(Collections.singletonList(mark),
                FavoriteItem.buildUri("pub", "issue1", 3, "hpub", true)));
    }

    @Test
    public void thumbnailPathOfAPage() {
        // Traced: the folder "/books/i1/", then "assets/images/pagethumb_", then the page name
        // with ".html" replaced by ".jpg" gives the expected path.
        assertEquals("/books/i1/assets/images/pagethumb_story.jpg", HpubUtils.buildThumbnailPath("/books/i1/", "story.html"));
    }
}
