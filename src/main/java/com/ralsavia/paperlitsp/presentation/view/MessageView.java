/*
 * View contract that shows a title and a single publication issue.
 */
package com.ralsavia.paperlitsp.presentation.view;

import com.ralsavia.paperlitsp.model.PublicationList;

public interface MessageView {
    void showTitle(String title);
    void showIssue(PublicationList issue);
}
