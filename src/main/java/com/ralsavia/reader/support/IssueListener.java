package com.ralsavia.reader.support;

import com.ralsavia.reader.model.issue.PPIssue;

/** * Interface for the issue list. */ 
public interface IssueListener {      
    /**
     * Called with the issue the user picked.
     */
    void onIssueSelected(PPIssue issue);
}
