/*
 * Shows the catalogue of app bundles supplied by ContentPresenter in a one- or two-column grid
 * with a search box, and opens the bundle the user taps. The presenter is attached and asked for
 * the first list in onCreate, reloaded in onResume and detached in onDestroy, while the views and
 * adapter exist only between onCreateView and onDestroyView. The presenter calls back through the
 * AppListView methods to show the list, an empty or no-results message, a retry dialog or an
 * error. List-loaded, login-started and logout events go out as local broadcasts with
 * SPSignInActivity action names.
 */
package com.ralsavia.paperlitsp.presentation.view.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import android.support.v4.content.LocalBroadcastManager;

import com.ralsavia.paperlitcore.domain.BundleCatalog;
import com.ralsavia.paperlitcore.domain.BundleInfo;
import com.ralsavia.paperlitsp.R;
import com.ralsavia.paperlitsp.presentation.presenters.ContentPresenter;
import com.ralsavia.paperlitsp.presentation.view.AppListView;
import com.ralsavia.paperlitsp.presentation.view.SearchQueryListener;
import com.ralsavia.paperlitsp.presentation.view.adapter.ApplicationListAdapter;
import com.ralsavia.paperlitsp.presentation.view.component.ConfirmationHelper;
import com.ralsavia.paperlitsp.util.Injector;

public class SPAppListFragment extends BaseFragment implements AppListView {
    ContentPresenter presenter;

    ConfirmationHelper dialogHelper;

    @BindView(R.id.fragment_app_list_view)
    RecyclerView appListRecyclerView;

    /**
     * Set in onCreateView and cleared in onDestroyView, so callbacks outside that window find it
     * null.
     */
    private ApplicationListAdapter appAdapter;

    private Unbinder unbinder;

    @BindView(R.id.fragment_no_apps_available_message)
    TextView noAppsAvailableTextView;

    @BindView(R.id.search_app)
    SearchView searchView;

    @BindView(R.id.filter_reset)
    Button searchViewReset;

    public static SPAppListFragment newInstance() {
        return new SPAppListFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_app_list, container, false);
        // Kept so onDestroyView can release the bound views.
        unbinder = ButterKnife.bind(this, layout);

        setupLayoutManager();

        setupSearch();

        setupAdapter();

        return layout;
    }

    private void setupSearch() {
        SearchView.OnQueryTextListener queryTextListener = new SearchQueryListener(presenter, searchViewReset);
        // Turning off iconified-by-default keeps the search field expanded instead of collapsed to
        // an icon.
        searchView.setIconifiedByDefault(false);
        searchView.setOnQueryTextListener(queryTextListener);
    }

    @Override
    public void setSearchText(String query) {
        // Passing false sets the text without submitting the query.
        searchView.setQuery(query, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        injectDependencies();

        // Loading starts before onCreateView has built any view; load(false) differs from the
        // retry path, which passes true.
        loadInitialApps();
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.reload(getContext());
    }

    @Override
    public void onPause() {
        super.onPause();
        presenter.onStart();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
        // Dropping the adapter with the views lets updateAppList skip the update while no view
        // exists.
        appAdapter = null;
        // Any retry dialog still showing is closed along with the view.
        dialogHelper.dismiss();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.onDetach();
    }

    private void setupAdapter() {
        appAdapter = new ApplicationListAdapter(getActivity(), appListRecyclerView);
        appAdapter.setListener(new com.ralsavia.paperlitsp.presentation.view.adapter.Callback() {
            @Override
            public void onDone() {
                // When the adapter reports done, it is restarted and the presenter is asked to
                // refresh.
                appAdapter.start();
                presenter.refresh();
            }
        });
        appAdapter.setClickListener(appSelectionListener);
        appListRecyclerView.setAdapter(appAdapter);
    }

    private ApplicationListAdapter.ApplicationClickListener appSelectionListener = new ApplicationListAdapter.ApplicationClickListener() {
        @Override
        public void onApplicationClick(BundleInfo artifact) {
            onAppSelected(artifact);
        }

        @Override
        public void onApplicationLongClick(BundleInfo artifact) {
            // A long press shows the bundle name and id on two lines.
            Toast.makeText(getContext(), artifact.getBundleName() + "\r\n" + artifact.getBundleId(), Toast.LENGTH_LONG).show();
        }
    };

    @Override
    public void showRetryDialog() {
        dialogHelper.show(getActivity(), () -> {
            presenter.load(true);
        });
    }

    @Override
    public void showAppList(BundleCatalog artifacts) {
        // A null catalogue and one without bundles both show the message, with whatever text it
        // last had.
        if (null != artifacts && artifacts.hasBundles()) {
            noAppsAvailableTextView.setVisibility(View.GONE);
            updateAppList(artifacts);
            refreshList();
        } else {
            noAppsAvailableTextView.setVisibility(View.VISIBLE);
        }
        // Every outcome sends appListLoaded; on the success path updateAppList has already sent
        // one as well.
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("SPSignInActivity.appListLoaded"));
    }

    @Override
    public void showNoSearchResults() {
        noAppsAvailableTextView.setText(getString(R.string.sp_no_results));
        noAppsAvailableTextView.setVisibility(View.VISIBLE);
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("SPSignInActivity.appListLoaded"));
    }

    @Override
    public void showEmptyList() {
        noAppsAvailableTextView.setText(getString(R.string.sp_app_selection_list_empty_message));
        noAppsAvailableTextView.setVisibility(View.VISIBLE);
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("SPSignInActivity.appListLoaded"));
    }

    @Override
    public void updateAppList(BundleCatalog artifacts) {
        // Data arriving while no view exists is not shown, but the broadcast still goes out.
        if (null != appAdapter) {
            appAdapter.setBundleCatalog(artifacts);
            appAdapter.notifyDataSetChanged();
            appAdapter.stop();
        }
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("SPSignInActivity.appListLoaded"));
    }

    @Override
    public void stopLoading() {
        appAdapter.stop();
    }

    private void refreshList() {
        if (null != appAdapter) {
            // Only requests a redraw; the data was already set by updateAppList.
            appListRecyclerView.invalidate();
        }
    }

    /**
     * This method is called when an application is selected by the user
     *
     * @param artifact this is the selected application
     */
    public void onAppSelected(BundleInfo artifact) {
        // The selection is stored on the presenter before openApplication is called with the
        // activity.
        presenter.setApplication(artifact);
        presenter.openApplication(getActivity());
    }

    @Override
    public void onLoginStarted() {
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("SPSignInActivity.loginStarted"));
    }

    @Override
    public void onProgressChanged(int progress, int total) {
        //not used
    }

    @Override
    public void onLoginComplete() {
    }

    @Override
    public void showError(String errorMessage) {
        showToast(errorMessage);
    }

    @Override
    public Context getContext() {
        // Callers get the application context rather than the activity, and getActivity must be
        // non-null when this runs.
        return getActivity().getApplicationContext();
    }

    @OnClick(R.id.fragment_app_list_header_logout_icon)
    public void performPreviewerLogout() {
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("SPSignInActivity.logout"));
    }

    @OnClick(R.id.filter_reset)
    public void searchReset() {
        // The text is cleared without submitting, focus is dropped, the presenter clears its
        // search and the reset button is hidden.
        searchView.setQuery("", false);
        searchView.clearFocus();
        presenter.clearSearch();
        searchViewReset.setVisibility(View.GONE);
    }

    private void injectDependencies() {
        Injector.inject(this);

        // presenter is only available after injection, so attachView has to follow it.
        presenter.attachView(this);
    }

    private void setupLayoutManager() {
        Activity activity = getActivity();
        Configuration configuration = activity.getResources().getConfiguration();

        // Landscape gives two columns and any other orientation one; for example a device held
        // upright gets a single column.
        int spanCount = (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE ? 2 : 1);
        appListRecyclerView.setLayoutManager(new GridLayoutManager(activity, spanCount));
    }

    private void loadInitialApps() {
        presenter.load(false);
    }
}
