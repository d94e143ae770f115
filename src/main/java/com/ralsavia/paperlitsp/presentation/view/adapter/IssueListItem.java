package com.ralsavia.paperlitsp.presentation.view.adapter;

import com.ralsavia.paperlitsp.model.IssueModel;
import com.ralsavia.reader.fragment.archive.SelectableItem;

/**
 * Wrapper around IssueModel to support selection
 */
public class IssueListItem extends SelectableItem<IssueModel> {

    /**
     * Constructor for a SelectableItem
     *
     * @param item the wrapped issue
     */
    public IssueListItem(IssueModel item) {
        // Stores the model in the item field inherited from SelectableItem.
        this.item = item;
    }

}
