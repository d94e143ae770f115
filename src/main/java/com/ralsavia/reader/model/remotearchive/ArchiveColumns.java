/*
 * Declares an ordered list of issue-archive column names, next to the _id and _count names that
 * BaseColumns provides.
 */
package com.ralsavia.reader.model.remotearchive;

import android.provider.BaseColumns;

public interface ArchiveColumns extends BaseColumns {
	
	public static final String[] columns = new String[] {
		"publicationName",
		"issueName",
		"issueId",
		"publicationId",
		"aspectRatio",
		"issueDownloadDate",
		"issueType",
		"metadataUrl",
		"publishedOn",
		"issuePreview",
		"metadataModifiedOn",
		"thumbnailsUrl",
		"tableOfContentsUrl",
		"previewPages",
		"productId",
		"storeProductId",
		"uniqueId",
		"assetsJson",
		"unlockingTags"
	};
}
