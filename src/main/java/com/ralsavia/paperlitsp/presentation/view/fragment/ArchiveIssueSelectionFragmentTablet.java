/*
 * Shows the archive tab of a tablet layout by hosting a child ArchiveFragment for a list of
 * publications inside R.id.sp_native_panel_archive. onCreate runs Injector.inject and then
 * initPresenters. initPresenters reads the arguments written by newInstance and builds the
 * ArchiveAdapterFactory that the child later receives as its view factory. The child reports list
 * changes back through onEntriesChanged, which turns the first entry into an IssueModel and passes
 * it to selectionPresenter only while tabSelected is true. setIssue works the other way and
 * narrows the child's list to one issue number and source id.
 */
package com.ralsavia.paperlitsp.presentation.view.fragment;

import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralsavia.paperlitcore.configuration.ConfigItemsView;
import com.ralsavia.paperlitcore.configuration.LabelResolver;
import com.ralsavia.paperlitsp.R;
import com.ralsavia.paperlitsp.model.IssueModel;
import com.ralsavia.paperlitsp.presentation.factory.LibraryIssueFactory;
import com.ralsavia.paperlitsp.presentation.presenters.IssueSelectionPresenter;
import com.ralsavia.paperlitsp.presentation.view.ListLayoutProvider;
import com.ralsavia.paperlitsp.presentation.view.activity.SectionSelectionListener;
import com.ralsavia.paperlitsp.presentation.view.model.PublicationIssueSelectionModel;
import com.ralsavia.paperlitsp.util.Injector;
import com.ralsavia.reader.fragment.archive.ArchiveFragment;
import com.ralsavia.reader.fragment.archive.ArchiveViewFactory;
import com.ralsavia.reader.fragment.archive.IssueEntry;
import com.ralsavia.reader.callbacks.ReaderCallbacks;
import com.ralsavia.reader.model.Issue;

import java.util.ArrayList;
import java.util.List;

public class ArchiveIssueSelectionFragmentTablet extends TabbedFragment
    implements ArchiveFragment.ListChangeListener {

  /**
   * Package-visible collaborators that initPresenters passes into ArchiveAdapterFactory; they must
   * already be set when onCreate calls it, which is why Injector.inject(this) runs first.
   */
  ListLayoutProvider panelPresenter;
  IssueSelectionPresenter selectionPresenter;
  ReaderCallbacks issueRepository;
  ConfigItemsView configuration;
  LibraryIssueFactory issueModelFactory;
  private ArchiveFragment archiveFragment;
  private ArrayList<String> publicationList;
  /**
   * Holds the ArchiveAdapterFactory built in initPresenters, which setupArchiveFragment hands to
   * the child; it is cleared in onDestroy.
   */
  private ArchiveViewFactory issueSelectionPresenter;
  private PublicationIssueSelectionModel viewModel;
  private int selectedTemplate;
  /**
   * Set by refreshContent and cleared by reloadData; onEntriesChanged broadcasts only while it is
   * true.
   */
  private boolean tabSelected;

  public static ArchiveIssueSelectionFragmentTablet newInstance(
      Context context, List<String> publicationList, int selectedTemplate) {
    ArchiveIssueSelectionFragmentTablet fragment = new ArchiveIssueSelectionFragmentTablet();
    Bundle args = new Bundle();
    // The list is copied into an ArrayList because Bundle.putStringArrayList accepts only that
    // type; a null list throws here.
    args.putStringArrayList("ArchiveIssueSelectionFragmentTablet.publicationList", new ArrayList<>(publicationList));
    args.putInt("ArchiveIssueSelectionFragmentTablet.selectedTemplate", selectedTemplate);

    // The tab title is resolved from resources once, at creation, and kept in the arguments so
    // getTitle needs no context; the label key stored next is what getItemId returns.
    LabelResolver labelResolver = new LabelResolver();
    int labelId = labelResolver.getArchiveLabel(context);
    String tabTitle = context.getResources().getString(labelId);
    args.putString(TAB_TITLE_KEY, tabTitle);
    int labelKey = labelResolver.getLabelKey(labelId);
    args.putInt("TabbedFragment.tabResourceId", labelKey);

    fragment.setArguments(args);
    return fragment;
  }
  
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Injector.inject(this);
    initPresenters();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.sp_panel_archive, container, false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    setupArchiveFragment(getChildFragmentManager());
  }

  private void setupArchiveFragment(FragmentManager fragmentManager) {
    
    // A child already registered under this tag is reused; a new ArchiveFragment is created and
    // added only when the lookup finds none.
    archiveFragment =
        (ArchiveFragment) fragmentManager.findFragmentByTag("ArchiveIssueSelectionFragmentTablet.ArchiveFragment");

    if (archiveFragment == null) {
      archiveFragment =
          ArchiveFragment.newInstance(publicationList, selectedTemplate);

      fragmentManager
          .beginTransaction()
          .add(R.id.sp_native_panel_archive, archiveFragment, "ArchiveIssueSelectionFragmentTablet.ArchiveFragment")
          .commit();
    }
    // Listener and view factory are set on the reused child as well as on a new one, since reuse
    // skips the creation branch.
    archiveFragment.setListener(this);
    archiveFragment.setViewFactory(issueSelectionPresenter);
    View view = getView();
    if (view != null) {
      // Binds the panel's template 100 ms after the view exists, using the view captured in the
      // lambda; nothing is scheduled when getView() is null.
      view.postDelayed(
          () -> panelPresenter.bindItemAlt(selectedTemplate, configuration, view, getActivity()), 100);
    }
  }

  @Override
  public void onDestroyView() {
    // Child views are unregistered from configuration before super.onDestroyView, while getView()
    // still returns the view.
    configuration.unregisterChildViews(getView());

    if (archiveFragment != null) {
      // commitAllowingStateLoss lets the removal go ahead even after state has been saved, where
      // commit would throw.
      getChildFragmentManager().beginTransaction().remove(archiveFragment).commitAllowingStateLoss();
    }
    super.onDestroyView();
  }

  @Override
  public void onResume() {
    super.onResume();
    selectionPresenter.onAttach(getContext());
  }

  @Override
  public void onPause() {
    super.onPause();
    selectionPresenter.onStart();
  }
  
  @Override
  public String getTitle() {
    return getArguments().getString(TAB_TITLE_KEY);
  }

  @Override
  public void refreshContent() {
    tabSelected = true;
  }

  @Override
  public void reloadData() {
    tabSelected = false;
  }

  @Override
  public void setIssue(IssueModel issueModel) {
    // Does nothing until setupArchiveFragment has created or found the child; otherwise the child
    // filters its list to the given issue number and source id.
    if (archiveFragment !=null)
    archiveFragment.filterIssues(issueModel.getIssueNumber(), issueModel.getSourceId());
  }

  @Override
  public long getItemId() {
    // Reads the label key that newInstance stored, widened from int to long; it is 0 if the
    // argument is absent.
    return getArguments().getInt("TabbedFragment.tabResourceId");
  }

  @Override
  public SectionSelectionListener.Section getNavigationListener() {
    return SectionSelectionListener.Section.ARCHIVE;
  }
  
  @Override
  public String getTitleFor(ListLayoutProvider templateProvider, int selectedTemplate){
    return templateProvider.getCaption(selectedTemplate);
  }

  private void initPresenters() {
      
    // Reads the values newInstance stored; a fragment created without newInstance has null
    // arguments and fails here.
    Bundle args = getArguments();

    selectedTemplate = args.getInt("ArchiveIssueSelectionFragmentTablet.selectedTemplate");

    publicationList = args.getStringArrayList("ArchiveIssueSelectionFragmentTablet.publicationList");

    // The factory receives this fragment and the injected collaborators together with the template
    // read above, so selectedTemplate must be read before this line.
    issueSelectionPresenter =
        new ArchiveAdapterFactory(
            this, issueModelFactory, panelPresenter, issueRepository, selectedTemplate,
                configuration, selectionPresenter);

    // ViewModelProviders scopes the model to this fragment, so the same
    // PublicationIssueSelectionModel instance comes back across configuration changes and is
    // handed to selectionPresenter again.
    viewModel = ViewModelProviders.of(this).get(PublicationIssueSelectionModel.class);
    selectionPresenter.setSelectionModel(viewModel);
  }
  
  @Override
  public void onEntriesChanged(List<IssueEntry> entries) {
    // Only the first entry is used, and a null or empty list changes nothing. Example: entries [A,
    // B] build an IssueModel for A from A's publication id, with null as the third argument.
    if (entries != null && entries.size() > 0) {
      Issue libraryIssue = entries.get(0).getItem();
      IssueModel issueModel = issueModelFactory.buildIssue(libraryIssue.getPublicationId(),
              libraryIssue, null);
      if (tabSelected){
        selectionPresenter.broadcastIssueUpdate(issueModel);
      }
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // selectionPresenter is set to null after detaching, so no callback may use it after onDestroy.
    selectionPresenter.onDetach();
    selectionPresenter = null;
    issueSelectionPresenter = null;
  }
}
