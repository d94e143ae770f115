/*
 * Builds an issue model from issue data loaded from JSON plus a few setters. It writes the model
 * to a Parcel, reads it back through CREATOR and copies it, then asserts that the fields survived
 * both steps.
 */
package com.ralsavia.paperlitsp.model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Parcel;
import android.util.DisplayMetrics;

import com.ralsavia.paperlitcore.domain.Issue;
import com.ralsavia.reader.PPApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * An issue of the newsstand carried, as the details screen saves and restores it, through a Parcel and copyOf.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class IssueModelTest {

    @Test
    public void aSavedIssueComesBackWithAllThatTheDetailsRead() {
        // The JSON holds a single variant with id 2004, which the table-of-contents assertions at
        // the end depend on.
        Issue issue = new Issue(new DisplayMetrics(), PPApplication.DisplayType.DISPLAY_PHONE).load("{\"issueId\":\"104\","
                + "\"publicationId\":\"sample\",\"status\":\"published\",\"isForSale\":true,\"variants\":[{\"variantId\":2004,\"platform\":\"universal\","
                + "\"type\":\"pdf\",\"metadataUrl\":\"http://127.0.0.1:8089/files/1004/metadata.xml\"}]}");
        IssueModel model = new IssueModel(issue, "sample");
        model.setPreview(true);
        model.setPublicationTitle("Sample Weekly");
        model.setPageIndexes(new int[] {0, 2});

        Parcel parcel = Parcel.obtain();
        model.writeToParcel(parcel, 0);
        // Writing leaves the position at the end of the data, so it must be rewound to zero before
        // CREATOR can read what was written.
        parcel.setDataPosition(0);
        IssueModel restored = IssueModel.copyOf(IssueModel.CREATOR.createFromParcel(parcel));
        // The parcel is recycled only after createFromParcel has finished reading from it.
        parcel.recycle();

        // Nothing here sets hidden, so this pins the value the model ends up with after the parcel
        // and the copy.
        assertTrue(restored.isHidden());
        assertTrue(restored.isPreview());
        assertEquals("Sample Weekly", restored.getPublicationName());
        assertArrayEquals(new int[] {0, 2}, restored.getPageIndexes());
        // The one variant in the JSON yields a table of contents of exactly one entry carrying its
        // variantId.
        assertEquals(1, restored.getToc().size());
        assertEquals(2004, restored.getToc().get(0).getVariantId());
    }
}
