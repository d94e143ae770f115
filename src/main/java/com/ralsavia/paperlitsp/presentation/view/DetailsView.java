/*
 * View contract for a publication's cover details with an issue count, or a titled message.
 */
package com.ralsavia.paperlitsp.presentation.view;

import com.ralsavia.paperlitsp.model.PublicationList;

public interface DetailsView {
    void showCoverDetails(PublicationList coverList, String totalIssues);

    void showMessageDetails(String title, String message);
}
