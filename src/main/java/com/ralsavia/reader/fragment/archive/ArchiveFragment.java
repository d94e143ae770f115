/*
 * Shows the downloaded issues of one or more publications in a RecyclerView and lets the user
 * select and delete them in an edit mode. Issues arrive as a full list from issueStore through
 * accept, or one at a time through addIssue, and both paths keep entries sorted by descending
 * issue id. refreshIssues pushes entries to the adapter and the ListChangeListener. A local
 * broadcast on "ArchiveFragment.activateAction" starts loading and registers or unregisters
 * downloadReceiver. Deletion goes through a confirm dialog, a wait dialog and
 * issueStore.updateIssueFiles before the matching entries are removed.
 */
package com.ralsavia.reader.fragment.archive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralsavia.paperlitcore.R;
import com.ralsavia.reader.fragment.archive.adapter.ArchiveAdapter;
import com.ralsavia.reader.fragment.archive.adapter.SelectionManager;
import com.ralsavia.reader.fragment.archive.receiver.ArchiveIssueReceiver;
import com.ralsavia.reader.fragment.dialogs.BaseAlertDialog;
import com.ralsavia.reader.fragment.dialogs.DeletingDialog;
import com.ralsavia.reader.fragment.dialogs.OkCancelDialog;
import com.ralsavia.reader.model.Issue;
import com.ralsavia.reader.model.remotearchive.ArchiveCallback;
import com.ralsavia.reader.model.remotearchive.IssueArchive;
import com.ralsavia.reader.model.remotearchive.LocalIssuesArchive;
import com.ralsavia.reader.n.drawable.BitmapDrawableLoader;
import com.ralsavia.reader.support.VoidCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class ArchiveFragment extends Fragment implements SelectionManager.SelectionListener, IssueListener, ArchiveCallback<ArrayList<Issue>> {

	private LinearLayout contentLayout;
	private ProgressBar progressBar;
	private RecyclerView issuesView;
	private ArchiveAdapter issuesAdapter;
	private TextView noIssueText;
	private ImageButton deleteButton;
	private Button selectAllButton;
	private Button modifyButton;
	/**
	 * Built in onCreate with this fragment as its listener; it is registered only while activated
	 * through setReceiversActive, and unregistered on deactivation or in onDestroyView.
	 */
	private ArchiveIssueReceiver downloadReceiver;
	
    private BitmapDrawableLoader iconLoader;
    private Drawable trashIcon;
    private Drawable trashIconOff;
    private ArrayList<String> publicationList;
    /**
     * True when the publication list is null or holds at most one publication; it is passed to
     * ArchiveAdapter.
     */
    private boolean singlePublication;
	/**
	 * Edit mode flag, flipped only by toggleEditMode and reported to the selection manager through
	 * isSelectionEnabled.
	 */
	private boolean editing = false;
	
	private ListChangeListener listener;
	/**
	 * Null until the first load and again after the last entry is deleted; kept in descending
	 * issue id order by toEntries and findInsertPosition.
	 */
	private List<IssueEntry> entries;
	
	/**
	 * Static, so it is shared by every instance, and each onCreate that has an activity replaces
	 * it with a new LocalIssuesArchive; loadIssues and deleteSelected rely on that having
	 * happened.
	 */
	private static IssueArchive issueStore;
	/**
	 * Optional; when null, refreshIssues falls back to GridArchiveLayout and ArchiveAdapter
	 * receives null.
	 */
	private ArchiveViewFactory viewFactory;

	/**
	 * Notified about the current list of issues.
	 */
	public interface ListChangeListener {
		
		/**
		 * Called whenever the list of issues is refreshed
		 * @param entries the updated entries
		 */
		void onEntriesChanged(List<IssueEntry> entries);
	}

	/**
	 * The publication list is copied into the arguments bundle; restoreArguments reads back only
	 * that list, not the template value.
	 */
	public static ArchiveFragment newInstance(List<String> publicationList, int selectedTemplate) {
		ArchiveFragment instance = new ArchiveFragment();
		
		Bundle args = new Bundle();
		args.putStringArrayList("ArchiveFragment.publicationList", new ArrayList<String>(publicationList));
        args.putInt("ArchiveFragment.selectedTemplate", selectedTemplate);
        instance.setArguments(args);
		
		return instance;
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // After recreation the saved state holds the list written by onSaveInstanceState, so it
        // takes priority over the original arguments.
        Bundle arguments = savedInstanceState == null ? getArguments() : savedInstanceState;
        restoreArguments(arguments);

        FragmentActivity activity = getActivity();

        if(activity != null){
            Resources resources = getResources();
            iconLoader = new BitmapDrawableLoader(resources, activity.getAssets());
            issueStore = new LocalIssuesArchive(getContext());
            // The activate receiver is registered here and unregistered in onDestroy, so it stays
            // registered while the view is destroyed and recreated.
            LocalBroadcastManager.getInstance(activity).registerReceiver(activateReceiver, 
            		new IntentFilter("ArchiveFragment.activateAction"));
        }
        
        downloadReceiver = new ArchiveIssueReceiver(this);
    }

    private void restoreArguments(Bundle args) {
        if (args != null) {
            publicationList = args.getStringArrayList("ArchiveFragment.publicationList");
            // For example, ["a"] gives true and ["a", "b"] gives false.
            singlePublication = publicationList == null || publicationList.size() <= 1;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View activityView = inflater.inflate(R.layout.native_archive, container, false);

        progressBar = (ProgressBar) activityView.findViewById(R.id.pb_archivepanel_progressbar);
        contentLayout = (LinearLayout) activityView.findViewById(R.id.ll_archivepanel_content);
        noIssueText = (TextView) activityView.findViewById(R.id.tv_archivepanel_no_issue);
        issuesView = (RecyclerView) activityView.findViewById(R.id.rv_archivepanel_issues);

        initButtons(activityView);
        
        // When the view is rebuilt after entries were already loaded, the list is drawn at once
        // instead of waiting for another load.
        if(entries != null){
        	refreshIssues();
        }

        return activityView;
    }

	private void initButtons(View parentView) {
		deleteButton = (ImageButton) parentView.findViewById(R.id.ib_archivepanel_delete);
        updateDeleteButton();
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDeleteDialog();
            }
        });
        
        selectAllButton = (Button) parentView.findViewById(R.id.btn_archivepanel_select_all);

        selectAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The label is chosen from the selection count as it stands before selectAll runs.
                updateSelectAllLabel();
                issuesAdapter.selectAll();
            }
        });
        
        modifyButton = (Button) parentView.findViewById(R.id.btn_archivepanel_modify);

        modifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleEditMode();
            }
        });
	}

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Rebuilds the layout so that GridArchiveLayout recomputes the column count and issue
        // width for the new orientation.
        refreshIssues();
    }

    @Override
    public void onDestroyView() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            // downloadReceiver goes with the view and is registered again only by a later activate
            // broadcast.
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(downloadReceiver);
        }
        if (issuesAdapter != null) {
        	issuesAdapter.recycleHolders();
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(activateReceiver);
        }
        super.onDestroy();
    }

  /**
   * Result of issueStore.loadIssuesByPublishedOn. entries is replaced only when the set of issues
   * differs, and the redraw is posted to the view's queue and skipped if the fragment has lost its
   * activity by then. Without a view, entries is still updated and onCreateView draws it later.
   */
  @Override
  public void accept(ArrayList<Issue> list) {

      if (!sameIssues(entries, list)) {
          entries = toEntries(list);

          if(getView() != null){
              getView().post(new Runnable() {
                  @Override
                  public void run() {
                      if (getActivity() != null){
                          refreshIssues();
                      }
                  }
              });
          }
      }

      // The receiver is made ready whether or not the list changed.
      downloadReceiver.setReady(true);
  }

    /**
     * Compares as sets: equal sizes and a match in entries for each issue in list. For example,
     * entries with ids [3, 2] and a list [2, 3] count as the same, while null and an empty list do
     * not.
     */
    private boolean sameIssues(List<IssueEntry> entries, ArrayList<Issue> list) {
        // avoid refreshing the UI if no new item.
        if (entries == null && list == null) {
            return true;
        } else if (entries == null || list == null) {
            return false;
        } else if (entries.isEmpty() && list.isEmpty()) {
            return true;
        }

        if (entries.size() == list.size()) {
            for (Issue i : list) {
                boolean containsIssue = containsIssue(i);
                if (!containsIssue) {
                    return false;
                }
            }
            return true;
        }

        return false;
    }

	/**
	 * Scans the entries field, not a parameter, and returns true on the first entry with the same
	 * issue id, publication id and preview flag; otherwise false.
	 */
	private boolean containsIssue(Issue i) {
		boolean isContained=true;
		
		String id = i.getIssueId();
		String mgId = i.getPublicationId();
		boolean isDownloaded = i.isPreview();
		
		for(IssueEntry issueEntry : entries){
			Issue issue = issueEntry.getItem();

			String issueId = issue.getIssueId();
			String issueMgId = issue.getPublicationId();
			boolean issueIsDownloaded = issue.isPreview();
			
			if (issueId.equals(id) && issueMgId.equals(mgId)
					&& issueIsDownloaded == isDownloaded){
				return true;
			}
		}
		
		return !isContained;
	}

    /**
     * Sorts the given list in place by descending string comparison of issue ids, so "99", "120"
     * and "100" end up in that order. An empty input gives an empty list, not null.
     */
    private List<IssueEntry> toEntries(ArrayList<Issue> issues){
    	List<IssueEntry> entries = new ArrayList<IssueEntry>();

        if (issues.size() > 0) {
            Collections.sort(issues, new Comparator<Issue>() {
                @Override
                public int compare(Issue o1, Issue o2) {
                    return o2.getIssueId().compareTo(o1.getIssueId());
                }
            });
            
            for(Issue issue : issues){
            	IssueEntry entry = new IssueEntry(issue);
            	entries.add(entry);
            }
        }
        
        return entries;
    }

    /**
     * Both icons are loaded once and cached, and the button's minimum height follows the trash
     * icon.
     */
    private void updateDeleteButton() {
        if (trashIcon == null) {
            trashIcon = loadIcon("trash-icon");
        }
        if (trashIconOff == null) {
            trashIconOff = loadIcon("trash-icon-off");
        }
        if (trashIcon != null) {
            int height = trashIcon.getIntrinsicHeight();
            deleteButton.setMinimumHeight(height);
        }
    }

    private Drawable loadIcon(String name) {
        return iconLoader.load(name, 24);
    }
    
    /**
     * Refreshes the full list
     */
	public void refreshIssues(){

        // Dereferences the view fields, so it must run only after onCreateView.
        contentLayout.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        
        // The listener is told first, even when entries is null or empty.
        if(listener != null){
        	listener.onEntriesChanged(entries);
        }
        
        if (entries != null && entries.size() > 0) {
            noIssueText.setVisibility(View.GONE);
            contentLayout.findViewById(R.id.ll_archivepanel_downloadedissues).setVisibility(
                    View.VISIBLE);

            // A new ArchiveLayout is built on every refresh so that it reflects the current
            // orientation.
            ArchiveLayout archiveLayout = viewFactory == null ? 
            		new GridArchiveLayout(getActivity()) : viewFactory.getLayout(); 
            archiveLayout.prepare();
            RecyclerView.LayoutManager layoutManager = archiveLayout.getLayoutManager();
            if (layoutManager != null) {
                issuesView.setLayoutManager(layoutManager);
            }

            // The first pass creates the adapter around the current entries list; later passes
            // hand it the list and redraw all rows.
            if (!isDetached() && isAdded()) {
                if (issuesAdapter == null) {
                    issuesAdapter = new ArchiveAdapter(this, archiveLayout, entries, viewFactory, 
                    		singlePublication, getActivity());
                    issuesView.setAdapter(issuesAdapter);
                } else {
                    issuesAdapter.setItems(entries);
                    issuesAdapter.notifyDataSetChanged();
                }
            }
        } else {
            contentLayout.findViewById(R.id.ll_archivepanel_downloadedissues).setVisibility(View.GONE);
            noIssueText.setVisibility(View.VISIBLE);
        }
        // Each refresh makes the receiver ready again.
        downloadReceiver.setReady(true);
	}

    private void showDeleteDialog() {
        // Does nothing when no entry is selected. Confirming calls deleteSelected, cancelling does
        // nothing, and the dialog is shown only while an activity is attached.
        final int nSelected = issuesAdapter.getSelectedCount();
        if (nSelected != 0) {
            OkCancelDialog dialog = new OkCancelDialog();
            dialog.setListener(new BaseAlertDialog.ButtonCallback() {
                @Override
                public void onPositive() {
                    deleteSelected();
                }

                @Override
                public void onNegative() {
                }
            });
            Bundle args = new Bundle();
            args.putString("title", deleteTitle(nSelected));
            args.putString("msg", deleteMessage(nSelected));
            dialog.setArguments(args);
            FragmentActivity activity = getActivity();
            if (activity != null) {
                FragmentManager fragmentManager = activity.getSupportFragmentManager();
                if (fragmentManager != null) {
                    dialog.show(fragmentManager, "dialog_yes_no");
                }
            }
        }
    }

    /**
     * With every entry selected the delete-all title is used; otherwise a plural by count, so 3 of
     * 5 selected takes the plural form for 3.
     */
    private String deleteTitle(int nSelected) {
        return nSelected == entries.size() ? 
            getString(R.string.sp_deleteall_archive_title) : 
                getResources().getQuantityString(R.plurals.sp_delete_selection, nSelected);
    }

    private String deleteMessage(int nSelected) {
        return nSelected == entries.size() ? 
            getString(R.string.sp_ra_dialog_deleteall_msg) :
                getResources().getQuantityString(R.plurals.sp_ra_dialog_delete_n_issues_msg,
                        nSelected, nSelected);
    }

	private void updateSelectAllLabel() {
        // Shows "deselect all" only when every entry is selected.
        if (entries != null && issuesAdapter.getSelectedCount() == entries.size()) {
            selectAllButton.setText(getResources().getText(R.string.sp_deselect_all));
        } else {
            selectAllButton.setText(getResources().getText(R.string.sp_select_all));
        }
    }

    public void toggleEditMode() {
        editing = !editing; 
        // Entering edit mode starts with the delete button showing the off icon until
        // onSelectionUpdated sees a selection.
        if (editing) { // entering edit mode
            modifyButton.setText(R.string.sp_cancel);
            selectAllButton.setText(getResources().getText(R.string.sp_select_all));
            selectAllButton.setVisibility(View.VISIBLE);
            deleteButton.setVisibility(View.VISIBLE);
            deleteButton.setImageDrawable(trashIconOff);
        } else { // leaving edit mode
            modifyButton.setText(R.string.sp_edit);
            selectAllButton.setVisibility(View.GONE);
            deleteButton.setVisibility(View.GONE);
        }
        if (issuesAdapter != null) {
            issuesAdapter.refreshSelectionState();
        }
    }
    
    private void deleteSelected() {
    	
    	// avoid receiving updates while deleting
    	downloadReceiver.setReady(false);
        // Taken before the wait dialog, so later selection changes do not alter what gets deleted.
        final ArrayList<Issue> selectedIssues = issuesAdapter.getSelectedIssues();

        showWaitDialog();

        // The callback removes each entry whose issue equals a deleted one under Issue.equals, not
        // by id comparison.
        issueStore.updateIssueFiles(selectedIssues, new VoidCallback() {
            @Override
            public void onUpdate() {
                for (Issue issue : selectedIssues) {
                    Iterator<IssueEntry> iter = entries.iterator();
                    while (iter.hasNext()) {
                        if (iter.next().getItem().equals(issue)) {
                            iter.remove();
                        }
                    }
                }
                
                // When nothing is left, entries goes back to null and refreshIssues shows the
                // empty message.
                if (entries.size() == 0) {
                    entries = null;
                    issuesAdapter.resetSelection();
                    refreshIssues();
                }
                deleteButton.setEnabled(false);
                deleteButton.setImageDrawable(trashIconOff);
                dismissWaitDialog();
                
            	downloadReceiver.setReady(false);
                issuesAdapter.notifyDataSetChanged();
                // Deletion starts from edit mode, so this toggle leaves it.
                toggleEditMode();
            }
        });
    }

    private void showWaitDialog() {
        DeletingDialog dlg = new DeletingDialog();
        FragmentActivity activity = getActivity();
        if (activity != null) {
            FragmentManager fragmentMgr = activity.getSupportFragmentManager();
            if (fragmentMgr != null) {
                // The tag is how dismissWaitDialog finds this dialog again.
                dlg.show(fragmentMgr, "wait_deleting_dialog");
            }
        }
    }

    private void dismissWaitDialog() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            FragmentManager fragmentMgr = activity.getSupportFragmentManager();
            if (fragmentMgr != null) {
                DialogFragment dlg = (DialogFragment) fragmentMgr.findFragmentByTag("wait_deleting_dialog");
                if (dlg != null) {
                    dlg.dismiss();
                }
            }
        }
    }

    @Override
    public boolean isSelectionEnabled() {
        return editing;
    }
    
    /**
     * Asynchronous; the result comes back through accept.
     */
    public void loadIssues() {
        issueStore.loadIssuesByPublishedOn(this, publicationList);
    }

    @Override
    public void addIssue(Issue issue) {
    	IssueEntry entry = new IssueEntry(issue);
        if (entries == null) {
        	entries = new ArrayList<IssueEntry>();
        }
        // The first issue goes through a full refresh, which creates the adapter. Later ones are
        // inserted at their sorted position and only that row is notified; an id already present
        // gives -1 and is dropped.
        if (entries.size() == 0) {
        	entries.add(entry);
            refreshIssues();
        } else {
            int position = findInsertPosition(entry);
            if (position >= 0) {
            	entries.add(position, entry);
                if (issuesAdapter != null) {
                    issuesAdapter.notifyItemInserted(position);
                }
            }
        }
    }

    /**
     * For entries with ids "9", "7", "3": a new "5" stops at index 2; "1" matches nothing and goes
     * at 3, the end; "7" gives -1.
     */
    private int findInsertPosition(IssueEntry issueEntry) {
        int position = 0;
        if (entries != null && entries.size() > 0) {
            String id = issueEntry.getItem().getIssueId();
            // entries are sorted by descending id; an id lower than all goes at the end
            position = entries.size();
            for (int i = 0; i < entries.size(); i++) {
                if (id.compareTo(entries.get(i).getItem().getIssueId()) == 0) {
                    position = -1; // avoid duplicate
                    break;
                } else if (id.compareTo(entries.get(i).getItem().getIssueId()) > 0) {
                    position = i;
                    break;
                }
            }
        }
        return position;
    }

    @Override
    public void onSelectionUpdated() {
        // Called when the selection changes; any selection enables the delete button with the full
        // icon.
        if (issuesAdapter.getSelectedCount() > 0) {
            deleteButton.setEnabled(true);
            deleteButton.setImageDrawable(trashIcon);
        } else {
            deleteButton.setEnabled(false);
            deleteButton.setImageDrawable(trashIconOff);
        }
        updateSelectAllLabel();
    }

    /**
     * Registered in onCreate and unregistered in onDestroy, so it outlives view recreation. The
     * activate extra defaults to false.
     */
    private BroadcastReceiver activateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean activate = intent.getBooleanExtra("ArchiveFragment.activate", false);
            setReceiversActive(activate);
        }
    };

    /**
     * Activating starts a load and registers downloadReceiver; deactivating leaves edit mode
     * first, then unregisters it. Nothing happens without an activity.
     */
    private void setReceiversActive(boolean active) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            LocalBroadcastManager broadcaster = LocalBroadcastManager.getInstance(activity);
            if (active) {
                loadIssues();
                broadcaster.registerReceiver(downloadReceiver, new IntentFilter("com.ralsavia.archive.NEW_ISSUE_DOWNLOADED"));
            } else {
                if (editing) {
                    toggleEditMode();
                }
                broadcaster.unregisterReceiver(downloadReceiver);
            }
        }
    }
    
	public void setViewFactory(ArchiveViewFactory viewFactory) {
		this.viewFactory = viewFactory;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
        // Only the publication list is saved; entries, editing and the selection are rebuilt.
        outState.putStringArrayList("ArchiveFragment.publicationList", publicationList);
	}

	/**
	 * Delegates to the adapter's selectByTag; before the adapter exists it does nothing.
	 */
	public void filterIssues(String tag, String value) {
		if (issuesAdapter != null) {
			issuesAdapter.selectByTag(tag, value);
		}
	}

	/**
	 * Sets the listener which will be aware of the list changes
	 */
	public void setListener(ListChangeListener listener) {
		this.listener = listener;
	}

}
