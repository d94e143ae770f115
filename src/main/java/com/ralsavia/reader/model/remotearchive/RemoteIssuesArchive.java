/*
 * Keeps a user's issue archive in step with a remote service, with a fallback copy kept in shared
 * preferences. sendCommand builds each server request from a configured URL pattern. Put and
 * delete commands also apply their effect to a JSON list stored under remote_archive_local_copy.
 * Failed commands can be queued as JSON under remote_archive_pending_commands. Loading first
 * replays that queue on a background task. It asks the server for the archive only when nothing
 * stays queued; otherwise, or when the server gives no response, it serves the stored local copy.
 * Single-issue lookups, additions and removals go to a LocalIssuesArchive instead.
 */
package com.ralsavia.reader.model.remotearchive;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.google.gson.Gson;
import com.ralsavia.reader.fragment.archive.IssueEntry;
import com.ralsavia.reader.model.Issue;
import com.ralsavia.reader.model.PPConfiguration;
import com.ralsavia.reader.model.ResultCallback;
import com.ralsavia.reader.model.issue.PPIssue;
import com.ralsavia.reader.support.Dispatcher;
import com.ralsavia.reader.support.HttpConnectionHelper;
import com.ralsavia.reader.support.IndexedString;
import com.ralsavia.reader.support.IssueListener;
import com.ralsavia.reader.support.RalsaviaUtilities;
import com.ralsavia.reader.support.PrefStringList;
import com.ralsavia.reader.support.VoidCallback;
import com.ralsavia.reader.logging.DebugChecks;
import com.ralsavia.reader.download.cache.ConnectionOpener;

import java.io.IOException;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class RemoteIssuesArchive implements IssueArchive
{

	/**
	 * Handles single-issue records; lookups, additions and removals go straight here with no
	 * server call.
	 */
	private LocalIssuesArchive localArchive;
	private Context context;
	/**
	 * Builds command URLs, checks whether a command can be built and parses server responses.
	 * sendCommand and loadIssuesByPublishedOn both dereference it, so it must be set before either
	 * runs.
	 */
	private IssueResolver archiveService;
		
	public RemoteIssuesArchive(Context context)
	{
		super();
		Dispatcher.dispatch(this);
		
		this.context = context;
		this.localArchive = new LocalIssuesArchive(context);
		
		// sendCommand reads its command URL patterns from this configuration instance.
		DebugChecks.assertNotNull(PPConfiguration.getInstance());
	}
	
	
	//***** Core *****//
	
	private IndexedString sendCommand(String command, Issue issue, boolean storePendingOnFailure) 
	{
		//settings
		String pattern = PPConfiguration.getInstance().getConfiguration(command);
		// Returns the HTTP status and body as an IndexedString. It returns null when the resolved
		// URL is empty, the network is down or the request throws. The command name also serves as
		// the configuration key for its URL pattern.
		DebugChecks.assertNotNullWithMessage(pattern, "Command url null in PPRemoteIssuesArchive. Command: " + command);
		
		float progress = issue.getAspectRatio();
		// A progress of -1 or 0 skips this step; 0 would give an infinite inverse, which the
		// BigDecimal string constructor cannot parse.
		if (progress != -1 && progress != 0) 
		{
			// result is not used
			roundScale(inverse(progress));
		}
		
		// retrieve server commands
		String commandUrl = archiveService.resolvePath(pattern, issue);
				
		IndexedString response = null;
		// An empty resolved URL skips both the request and the local-copy update below.
		if (!TextUtils.isEmpty(commandUrl)) 
		{
			try 
			{
				if (isNetworkAvailable())
				{// cloud service is accessible
					// Each request gets a fresh connection from HttpConnectionHelper through this
					// opener, and no extra headers are passed.
					response = RalsaviaUtilities.openHttpResponse(commandUrl, (HashMap) null, new ConnectionOpener() 
					{
						@Override
						public HttpURLConnection openConnection(String url) throws IOException 
						{
							HttpURLConnection connection = new HttpConnectionHelper().openConnection(url);
							return connection;
						}
						
					});
					Log.d("Ralsavia", "PPRemoteIssuesArchive, command: " + commandUrl);
					Log.d("Ralsavia", "PPRemoteIssuesArchive, response: " + response.value);
				}
				else
				{// network not reachable
					Log.d("Ralsavia",  "PPRemoteIssuesArchive, response problem");
					// Throwing here sends the offline case through the same catch as a failed
					// request, so it is queued for retry too when storePendingOnFailure is set.
					throw new IOException("Error trying to get response content from server, connection not ready");
				}
				
			} 
			catch (IOException e) 
			{
				ThrowableExtension.printStackTrace(e);
				if (storePendingOnFailure) 
				{
					// retrieval failed, re schedule a new download for later
					storePendingCommand(command, issue);
				}
			}
			
			// Runs whether or not the request succeeded. The local copy therefore shows the put or
			// delete at once, while a failed request waits in the pending queue if storing was
			// asked for.
			if (!command.equals("remote-archive-url-get") && !command.equals("remote-archive-url-getissue"))
			{// synchronize local archive and server status
				// The placeholder issue used for listing has null ids, so it never reaches this.
				if (issue.getPublicationId() != null && issue.getIssueId() != null)
				{// we have issue info
					updateLocalCopy(command, issue);	
				}
			}
			
		}
		
		return response;
	}
	
	/**
	 * Rounds half-up to five decimals through the float's decimal string, e.g. about 0.7142857
	 * (1/1.4) becomes 0.71429.
	 */
	private static float roundScale(float value) 
	{
		return new BigDecimal(Float.toString(value)).setScale(5, BigDecimal.ROUND_HALF_UP).floatValue();
	};
	
	/**
	 * Plain float division: 2.5 gives 0.4 and 0 gives Infinity.
	 */
	public static float inverse(float value) 
	{
		float base = (float) 1.0;
		return base/ value;
	}
	
	private void storePendingCommand(String command, Issue issue)
	{
		// Uses the same preference key that flushPendingCommands replays from.
		PrefStringList currentPendingCommands = new PrefStringList("remote_archive_pending_commands", context);
		
		if (!currentPendingCommands.isUnset() && currentPendingCommands.size() > 0) 
		{// already defined, loop deleting for existing issues defined into the command, preventing duplicates 
			
			Gson gson = new Gson();
			for (String pendingCommand : currentPendingCommands) 
			{
				PendingCommand edited = gson.fromJson(pendingCommand, PendingCommand.class);
				// Both ids are compared without case, so a newer command replaces any queued one
				// for the same issue, e.g. a queued delete is dropped when a later delete for that
				// issue also fails.
				if (edited.issueId.equalsIgnoreCase(issue.getIssueId()) && edited.publicationId.equalsIgnoreCase(issue.getPublicationId()))
					currentPendingCommands.remove(pendingCommand);
			}
			
		}
		
		// add the new command to the list
		PendingCommand commandInfo = new PendingCommand(command, issue);
		// flushPendingCommands reads back the command name and issue from this JSON to rebuild the
		// same request.
		currentPendingCommands.add(commandInfo.toJson());
	}
	
	private void updateLocalCopy(String command, Issue issue) 
	{
		// Null when nothing was ever saved; an empty list after any save.
		ArrayList<Issue> remoteIssues = loadLocalIssues();
		
		IssueEntry issueToUpdate = new IssueEntry(issue);
		
		// find done operation inside local archive
		int entryIndex = -1;
		if (remoteIssues != null && remoteIssues.size() > 0) 
		{
			for(int i = 0; i < remoteIssues.size(); ++i) 
			{
				Issue tmpIssue = remoteIssues.get(i);
				
				// Matching relies on IssueEntry.equals compared against a plain Issue.
				if(issueToUpdate.equals(tmpIssue))
				{
					entryIndex = i;
					// tmpIssue already exists for this publication
					break;
				}
			}
		}
		
		// A put adds the issue only when it is absent, so repeated puts keep a single entry. A
		// delete removes it only when it is present.
		if (command.equals("remote-archive-url-put")) 
		{
			if (entryIndex == -1) 
			{
				remoteIssues.add(issueToUpdate.getItem());
			}
		}
		else if (command.equals("remote-archive-url-del")) 
		{
			if (entryIndex > -1) 
			{
				remoteIssues.remove(issueToUpdate);
			}
		}

		// synchronize local copy
		saveLocalIssues(remoteIssues);
		
		
	}
	
	
	//***** Commands *****//
	
	private IndexedString deleteRemote(Issue issue, boolean storePendingOnFailure)
	{
		// Used for single removals and bulk updates, both of which queue the command when it
		// fails.
		return sendCommand("remote-archive-url-del", issue, storePendingOnFailure);
	}
	
	private IndexedString getRemoteIssue(Issue issue) 
	{
		// Checks connectivity before sending; storing is off, so a failed listing is never queued.
		if (isNetworkAvailable()) 
		{
			IndexedString response = sendCommand("remote-archive-url-get", issue, false);
			return response;
		}
		return null;
	}
	
	
	//***** Public interface *****//
	
	@Override
	public Issue getIssue(String publicationId, String issueId) 
	{
		return localArchive.getIssue(publicationId, issueId);
	}
	
	@Override
	public void removeIssueAndNotify(final String publicationId, final String issueId, Boolean deleteThumbnails, final IssueListener listener, boolean deleteBookmarks) 
	{
		new AsyncTask<Void, Void, Void>()
		{

			@Override
			protected Void doInBackground(Void... params) 
			{
				// Falls back to 1.4 when the local copy lacks the issue, which keeps sendCommand's
				// inverse step away from 0 and -1.
				float localProgress = getLocalProgress(publicationId, issueId);
				Issue issue = new Issue(publicationId, issueId, null, null, localProgress, null, null, null, null, null, null, -1, null, -1, null, null);
				
				// Queues the delete on failure, so a removal made offline is retried on the next
				// load.
				IndexedString response = deleteRemote(issue, true);
				if (response != null && listener != null) 
				{
					// Only a 202 status notifies the listener; a null response or any other status
					// leaves it uncalled.
					if (response.index == 202)
					{
						listener.onIssueSelected(new PPIssue(publicationId, issueId));
					}
				}
				
				return null;
			}
			
		}.execute();
	}

	@Override
	public void addIssue(PPIssue issue) 
	{
		// local addition only
		localArchive.addIssue(issue);
	}
	
	
	@Override
	public void removeIssue(String publicationId, String issueId) 
	{
		// local removal only
		localArchive.removeIssue(publicationId, issueId);
	}
	
	@Override
	public void updateIssues(ArrayList<Issue> issues) 
	{
		// no-op
	}
	
	@Override
	public void loadIssuesByPublishedOn(final ArchiveCallback<ArrayList<Issue>> callback, final ArrayList<String> publishedOn)
	{
		// need build command from remote service
		if (archiveService.runStatement("remote-archive-url-get", (Object[]) null))
		{
			
			new AsyncTask<Void, Void, Void>()
			{
				
				@Override
				protected Void doInBackground(Void... params) 
				{
					// push pending operations, in case of successful flush use the cloud service,
					// local instead
					int pendingRemaining = flushPendingCommands();
			        if (pendingRemaining == 0)
			        {
			        	// fake issue just for command preparation
			        	Issue issue = new Issue(null,  null, null, null, -1, null, null, null, null, null, null, -1, null, -1, null, null);
			
			        	IndexedString response = getRemoteIssue(issue);
			        	
			            if (response != null)
			            {
			            	// parse and filter remote issues, then flush new server info
			          
			            	processRemoteIssues(response, publishedOn, callback);
			            }
			            else
			            {// no response, fall back to local issues
			            	returnLocalIssues(publishedOn, callback);
			            	
			            }
			        }
			        else
			        {// some pending
			        	returnLocalIssues(publishedOn, callback);
			        	
			        }
			        
			        // exit with no return value
					return null;
				}
				
			}.execute();
		}
        else
        {
        	// build failed, manage callback
        	if (callback != null)
        		callback.accept(null);
        }
		
	}
	
	private void processRemoteIssues(IndexedString response, final ArrayList<String> publishedOn, final ArchiveCallback<ArrayList<Issue>> callback)
	{
		final ArrayList<Issue> remoteIssues = this.archiveService.findIssues(response, localArchive, true);
		// cloud service values stored locally as backup for further fallback
		saveLocalIssues(remoteIssues);
		
		
		// The full server list was saved before this filtering, which only shapes what the
		// callback sees, so the backup keeps every publication and any duplicates.
		if (callback != null)
		{
			removeDuplicates(remoteIssues);
			removeUnlisted(remoteIssues, publishedOn);
			callback.accept(remoteIssues);
		}
		
	}
	
	private void returnLocalIssues(final ArrayList<String> publishedOn, final ArchiveCallback<ArrayList<Issue>> callback)
	{
		// The local copy is filtered but not de-duplicated; when nothing was ever saved, the
		// callback receives null.
		if (callback != null)
				{
					// local copy
					ArrayList<Issue> localCopy = loadLocalIssues();
					
					removeUnlisted(localCopy, publishedOn);
					callback.accept(localCopy);
				}
	}
	
	/**
	 * Keeps the first occurrence of each issue and removes later equal ones from the end. E.g.
	 * [A,B,A,A] loses index 3, then index 2, and becomes [A,B].
	 */
	private void removeDuplicates(final ArrayList<Issue> issues)
	{
		if (issues != null)
		{
			// remove duplicates according to .equals
			for (int i = 0; i < issues.size(); i++)
			{
				Issue issue = issues.get(i);
				int firstIndex = issues.indexOf(issue);
				int lastIndex = issues.lastIndexOf(issue);
				
				while (firstIndex != lastIndex)
				{// multiple occurrencies, remove duplicate 
					issues.remove(lastIndex);
					
					lastIndex = issues.lastIndexOf(issue);
				}
			}
		}
	}
	
	private void removeUnlisted(final ArrayList<Issue> remoteIssues, final ArrayList<String> publishedOn)
	{
		// A null or empty publishedOn means no filtering, so every issue passes.
		if (remoteIssues != null && remoteIssues.size() > 0 && publishedOn != null && publishedOn.size() > 0)
		{
			// filter remote issues by assigned publications
			for (int i = 0; i < remoteIssues.size(); i++)
			{
				Issue issue = remoteIssues.get(i);
				
				boolean unlisted = true;
				
				for(String allowedPublication : publishedOn)
				{
					// Publication ids must match exactly, including case.
					if (issue.getPublicationId().equals(allowedPublication))
					{// allowed
						unlisted = false;
						break;
					}
				}
				
				if (unlisted)
				{
					// remove not allowed issue
					remoteIssues.remove(i);
					// Stepping back rechecks the index the next element slid into. E.g. removing X
					// at index 1 of [A,X,B] moves B to index 1, which is checked next.
					i--;
				}
			}
		}
	}
	
	@Override
	public void loadIssuesByPublicationId(final ArchiveCallback<ArrayList<Issue>> callback, final ArrayList<String> publishedOn) 
	{
		loadIssuesByPublishedOn(new ArchiveCallback<ArrayList<Issue>>()
	    {

			@Override
			public void accept(ArrayList<Issue> value) 
			{
				if (callback != null)
				{
					if (value != null && value.size() > 0) 
					{
						// Sorts publication ids as strings, so "10" comes before "9".
						// Collections.sort is stable, so issues of the same publication keep their
						// incoming order.
						Collections.sort(value, new Comparator()
						{
							@Override
							public int compare(Object first, Object second) 
							{
								return compareIssues((Issue)first, (Issue)second);
							}
							
							public int compareIssues(Issue issue1, Issue issue2) 
							{
						        // Sorts by publication id as a string.
						        String publicationId1 = issue1.getPublicationId(),
						        		 publicationId2 = issue2.getPublicationId();
						        
						        return publicationId1.compareTo(publicationId2);
						    }
							
						});;
					}
					
					// Null or empty lists are passed on unchanged.
					callback.accept(value);	
				}
			}
	    	
	    }, publishedOn);
	}
	
	@Override
	public void checkIssueArchived(final String issueId, final String publicationId, final ResultCallback<Boolean> callback) 
	{
		loadIssuesByPublishedOn(new ArchiveCallback<ArrayList<Issue>>()
		{
			
			@Override
			public void accept(ArrayList<Issue> value) 
			{
				// No publication filter is passed, so every stored issue is checked. The callback
				// is not called at all when the list is null, e.g. when the listing command cannot
				// be built.
				if (callback != null && value != null)
				{
					boolean archived = false;
					for (Issue issue : value) 
					{
						if (issue.getPublicationId().equalsIgnoreCase(issueId))
						{
							if (issue.getIssueId().equalsIgnoreCase(publicationId))
							{
								archived = true;
								break;
							}
						}
					}
					callback.onResult(archived);	
				}
			}
			
		}, null);
			
	}
	
	private ArrayList<Issue> loadLocalIssues()
	{
		PrefStringList serialized = new PrefStringList("remote_archive_local_copy", context);
		ArrayList<Issue> remoteIssues = null;
		
		// An unset preference yields null, which differs from a saved empty list.
		if (!serialized.isUnset())
		{
			remoteIssues = new ArrayList<Issue>();
			for (int i = 0; i  <serialized.size(); i++) 
			{
				String value = serialized.get(i);
				// Each entry is one Issue serialized to JSON by saveLocalIssues.
				Issue issue = new Gson().fromJson(value, Issue.class);
				remoteIssues.add(issue);
			}
		}
			
		return remoteIssues;
	}
	
	private void saveLocalIssues(ArrayList<Issue> remoteIssues)
	{
		// flatten remote issues to string, even if null
		ArrayList<String> serialized = new ArrayList<String>();
		// A null list is saved as empty, so later loads return an empty list instead of null.
		if (remoteIssues != null)
		{
			// serialize
			for (Issue issue : remoteIssues) 
			{
				Gson gson = new Gson();
				String value = gson.toJson(issue);
				serialized.add(value);
			}
		}
		
		// cloud service values stored locally as backup for further fallback
		PrefStringList.saveList(context, "remote_archive_local_copy", serialized);
	}
	
	
	//***** Utilities *****//
	
	@Override
	public boolean hasIssue(String publicationId, String issueId) 
	{
		return localArchive.hasIssue(publicationId, issueId);
	}
	
	
	@Override
	public boolean isIssueDownloaded(String publicationName,
			String issueName, Boolean deleteDownloads) 
	{
		// The names are passed to hasIssue as ids.
		return hasIssue(publicationName, issueName);
	}
	
	private float getLocalProgress(String publicationId, String issueId)
	{
		float defaultProgress = (float) 1.4;// >= 1.0
		
		//retrieve progress info from local copy
		ArrayList<Issue> localCopy = loadLocalIssues();
		
		if (localCopy != null)
		{
			for(Issue localIssue : localCopy)
			{
				// There is no break on a match, so if the copy holds the issue twice, the last
				// entry's value wins.
				if (localIssue.getPublicationId().equalsIgnoreCase(publicationId))
				{
					if(localIssue.getIssueId().equalsIgnoreCase(issueId))
					{
						defaultProgress = localIssue.getAspectRatio();
					}
				}
			}
		}
		
		return defaultProgress;
	}
	
	@Override
	public void updateIssueFiles(final ArrayList<Issue> issues, final VoidCallback callback)
	{
		new AsyncTask<Void, Void, Void>()
		{
			
			@Override
			protected Void doInBackground(Void... params) 
			{
				// Each issue gets a delete that is queued on failure. The callback runs afterwards
				// in onPostExecute on the UI thread, whether or not the deletes succeeded.
				for(Issue i : issues)
					deleteRemote(i, true);
				return null;
			}
			
			@Override
			protected void onPostExecute(Void result) 
			{
				if (callback != null)
					callback.onUpdate();
			}
			
		}.execute();
		
	}
	
	private int flushPendingCommands()
	{
		int pendingCount = 0;

		//read pending from prefs
		PrefStringList serialized = new PrefStringList("remote_archive_pending_commands", context);
		// An unset preference means nothing is queued, and the count stays 0.
		if (!serialized.isUnset())
		{
			// deserialize pending
			for (String rawEntry : serialized) 
			{
				// JSON deserialization
				PendingCommand entry = PendingCommand.fromJson(rawEntry);
				
				// perform unexecuted operations
				IndexedString response = sendCommand(entry.command, entry.getIssue(), false);
				
				// Only a 200 status clears an entry; a null response or any other status keeps it
				// queued and counted in the result.
				if (response != null && response.index == 200)
				{// successful
					serialized.remove(rawEntry);
				}
			}
			
			pendingCount = serialized.size();
		}
		
		return pendingCount;
	}
	
	private boolean isNetworkAvailable() 
	{
		  ConnectivityManager connectivityManager 
		        = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		  NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		  // Needs an active network that reports itself both connected and available.
		  return activeNetworkInfo != null && activeNetworkInfo.isConnected() && activeNetworkInfo.isAvailable() ;
	}
	
}
