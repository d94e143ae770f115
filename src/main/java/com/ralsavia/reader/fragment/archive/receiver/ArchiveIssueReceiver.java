/*
 * Turns each received broadcast's extras into an Issue and passes it to the IssueListener given at
 * construction. Issues that arrive while the receiver is not ready are held in a list until
 * setReady(true) is called. At that point the held issues are delivered, and later ones go
 * straight to the listener.
 */
package com.ralsavia.reader.fragment.archive.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralsavia.reader.fragment.archive.IssueListener;
import com.ralsavia.reader.model.Issue;

import java.util.ArrayList;

public class ArchiveIssueReceiver extends BroadcastReceiver{
	
	private IssueListener controller;
	private boolean ready = false;
	private ArrayList<Issue> pendingIssues;
	
	public ArchiveIssueReceiver(IssueListener controller) {
		this.controller = controller;
		pendingIssues = new ArrayList<Issue>();
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String issueName = intent.getStringExtra("issueName");
		String id = intent.getStringExtra("issueId");
		String pubblicationId = intent.getStringExtra("pubblicationId");
		String publicationName = intent.getStringExtra("publicationName");
		// Missing extras fall back to defaults: an aspect ratio of 1.4, false for issuePreview,
		// and -1 for productId and uniqueId. Missing string extras and unlockingTags stay null.
		float aspectRatio = intent.getFloatExtra("aspectRatio", 1.4f);
		String archivedDate = intent.getStringExtra("archivedDate");
		String archivedType = intent.getStringExtra("archivedType");
		String archivedMetadataUrl = intent.getStringExtra("archivedMetadataUrl");
		String publishedOn = intent.getStringExtra("publishedOn");
		boolean issuePreview = intent.getBooleanExtra("issuePreview", false);
		String metadataModifiedOn = intent.getStringExtra("metadataModifiedOn");
		String thumbnailsUrl = intent.getStringExtra("thumbnailsUrl");
		String tocUrl = intent.getStringExtra("tocUrl");
		String previewPages = intent.getStringExtra("previewPages");
		int productId = intent.getIntExtra("productId", -1);
		String storeProductId = intent.getStringExtra("storeproductId");
		int uniqueId = intent.getIntExtra("uniqueId", -1);
		String assetsJson = intent.getStringExtra("assetsJson");
		int[] unlockingTags = intent.getIntArrayExtra("unlockingTags");
		
		Issue issue = new Issue(pubblicationId, id, issueName, publicationName, aspectRatio, 
				archivedDate, archivedType, archivedMetadataUrl, publishedOn, 
				issuePreview, metadataModifiedOn, thumbnailsUrl, tocUrl, previewPages, 
				productId, storeProductId, uniqueId, assetsJson, unlockingTags);
		
		// The ready flag decides whether the issue is delivered now or queued. setReady(false)
		// makes later issues queue again.
		if (ready) {
			controller.addIssue(issue);
		} else {
			pendingIssues.add(issue);
		}
	}
	
	public void setReady(boolean isReady){
		this.ready = isReady;
		if (ready) {
			// The queue is drained from its tail, so issues reach the listener in reverse order of
			// arrival. For example, A, B and C queued in that order are delivered as C, B, A, and
			// the list is left empty.
			while(pendingIssues.size() > 0) {
				Issue i = pendingIssues.remove(pendingIssues.size() - 1);
				controller.addIssue(i);
			}
		}
	}

}
