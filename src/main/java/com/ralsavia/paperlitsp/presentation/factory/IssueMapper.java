/*
 * Builds PageLink models from a table of contents, reading its items by index and copying title,
 * description, credits, image URL and link into each one.
 */
package com.ralsavia.paperlitsp.presentation.factory;

import android.text.TextUtils;

import com.ralsavia.paperlitsp.model.PageLink;
import com.ralsavia.reader.model.issue.TableOfContents;
import com.ralsavia.reader.model.issue.TocItem;

import java.util.ArrayList;
import java.util.List;

public class IssueMapper {

    public List<PageLink> toPageModels(TableOfContents tableOfContents) {
        List<PageLink> pageList = new ArrayList<>();
        PageLink issuePageModel;
        for (int i = 0; i < tableOfContents.getCount(); i++) {
            TocItem item = tableOfContents.getItem(i);
            String summary = item.getDescription();
            String title = item.getTitle();
            String credits = item.getCredits();
            String img = item.getUrl();
            String link = item.getLink();
            // An item is kept when it has a title or a description; with neither it is skipped, so
            // the result can be shorter than getCount() or even empty.
            if (!TextUtils.isEmpty(title) || !TextUtils.isEmpty(summary)) {
                issuePageModel = new PageLink(title, summary, credits, img, link);
                pageList.add(issuePageModel);
            }
        }
        return pageList;
    }
}
