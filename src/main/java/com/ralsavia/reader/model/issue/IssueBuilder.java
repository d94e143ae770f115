/*
 * Contract for configuring an issue through chained with-methods for identifiers, page sizes and
 * purchase state. The configured issue can then be downloaded through cache callbacks, executed
 * with a result callback or built into a PPIssue; clone is public.
 */
package com.ralsavia.reader.model.issue;

import com.ralsavia.reader.model.ResultCallback;
import com.ralsavia.reader.download.cache.CacheCallback;

public interface IssueBuilder extends Cloneable
{
    IssueBuilder withIdentifiers(String publicationId, String issueId, int[] pageSizes);

    IssueBuilder withPurchased(boolean purchased);

    void download(CacheCallback callback);

    void downloadNotifying(CacheCallback callback, boolean receiveNotifications);

    void execute(ResultCallback<Void> callback) throws Exception;

    PPIssue build();
    
    Object clone() throws CloneNotSupportedException;
}
