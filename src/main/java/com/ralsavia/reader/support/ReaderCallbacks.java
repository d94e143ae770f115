/*
 * Receives reader events: ready, a message with a type and URL string, an issue being opened, and
 * dismissal.
 */
package com.ralsavia.reader.support;

import android.content.Context;

import com.ralsavia.reader.model.issue.PPIssue;

/* *  Interface for the reader callback actions.  */ 
public interface ReaderCallbacks {      
    void onReady();      
    void onMessage(String type, String urlStr);       
    void onIssueOpen(SettingsHost host, PPIssue issue, String title, Context context);       
    void onDismiss(); 
}
