/*
 * Shares one selected issue through LiveData; selectIssue uses setValue, so it must run on the
 * main thread, and observers get each new selection, null included.
 */
package com.ralsavia.paperlitsp.presentation.view.model;

import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;

import com.ralsavia.paperlitsp.model.IssueModel;

public class PublicationIssueSelectionModel extends ViewModel {
    private MutableLiveData<IssueModel> selectedIssue = new MutableLiveData<>();

    public MutableLiveData<IssueModel> getSelectedIssue() {
        return selectedIssue;
    }

    public void selectIssue(IssueModel issue) {
        this.selectedIssue.setValue(issue);
    }
}
