/*
 * Lists the articles of one channel, in an asymmetric grid when the layout has one and in a
 * vertical list otherwise, and opens a tapped article either in PPHeaderActivity, for type
 * webpage, or as a FeedDetailsFragment through the NativeHomeView navigator. It acts as the
 * FeedListView of an IssueFeedPresenter: onActivityCreated hands the channel id, taken from saved
 * state or arguments, to the presenter, which answers through showFeed, appendFeed and the loading
 * and refresh callbacks. The channel can be switched later by a local broadcast or by a JSON
 * message, both ending in setChannel. The receiver, theme binding and presenter are released in
 * onDestroy, and the view bindings in onDestroyView.
 */
package com.ralsavia.paperlitsp.presentation.view.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Optional;
import butterknife.Unbinder;

import com.ralsavia.paperlitcore.configuration.AppConfiguration;
import com.ralsavia.paperlitcore.configuration.ConfigItemsView;
import com.ralsavia.paperlitcore.domain.Article;
import com.ralsavia.paperlitcore.domain.ArticleList;
import com.ralsavia.paperlitcore.manager.StringUtils;
import com.ralsavia.paperlitsp.R;
import com.ralsavia.paperlitsp.ui.binding.ViewBinding;
import com.ralsavia.paperlitsp.util.Injector;
import com.ralsavia.paperlitsp.util.JsonCallback;
import com.ralsavia.paperlitsp.util.NativeHomeView;
import com.ralsavia.paperlitsp.presentation.presenters.IssueFeedPresenter;
import com.ralsavia.paperlitsp.presentation.view.FeedListView;
import com.ralsavia.paperlitsp.presentation.view.activity.PPNativeHomeActivity;
import com.ralsavia.paperlitsp.presentation.view.adapter.Callback;
import com.ralsavia.paperlitsp.presentation.view.adapter.FeedListAdapter;
import com.ralsavia.paperlitsp.presentation.view.component.ConfirmationHelper;
import com.ralsavia.paperlitsp.presentation.view.component.graphics.ItemSpacingDecoration;
import com.ralsavia.paperlitsp.presentation.view.component.recyclerviewasymmetric.AsymmetricAdapterWrapper;
import com.ralsavia.paperlitsp.presentation.view.component.recyclerviewasymmetric.AsymmetricRecyclerView;
import com.ralsavia.reader.activity.PPHeaderActivity;
import com.ralsavia.reader.support.RalsaviaUtilities;
import com.ralsavia.reader.view.PPTextView;

import java.util.List;

import org.json.JSONObject;

public class FeedFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, JsonCallback,
  FeedListView {

  private static final String ARGS_CHANNEL_ID = "FeedFragment.channelId";
  private static final String ARGS_CHANNEL_TITLE = "FeedFragment.channelTitle";

  @BindView(R.id.feed_listview) RecyclerView feedListView;
  @BindView(R.id.recyclerView) AsymmetricRecyclerView asymmetricListView;
  @BindView(R.id.swipe_container) SwipeRefreshLayout mSwipeRefreshLayout;
  @BindView(R.id.feed_noitem) PPTextView noFeedsAvailableTextView;
  @BindView(R.id.inner_toolbar) View innerToolbar;
  @BindView(R.id.inner_toolbar_title) PPTextView innerToolbarTitle;

  /**
   * Assigned nowhere in this class; they must be filled by Injector.inject in onCreateView before
   * setupList and applyToolbarColor read them.
   */
  NativeHomeView fragmentNavigator;
  IssueFeedPresenter presenter;
  AppConfiguration appConfig;
  ConfigItemsView themeManager;
  ConfirmationHelper refreshController;

  /**
   * Replaced whole on each appendFeed; setSelectedIndex indexes into it, so indices follow the
   * adapter's last list.
   */
  private List<Article> feeds;
  private FeedListAdapter adapter;
  private String channelTitle;
  /**
   * Holds the bindings from onCreateView so onDestroyView can clear them.
   */
  private Unbinder unbinder;

  public static Fragment newInstance(int channelId, String channelTitle) {
    Bundle input = new Bundle();
    input.putInt(ARGS_CHANNEL_ID, channelId);
    input.putString(ARGS_CHANNEL_TITLE, channelTitle);
    Fragment fragment = new FeedFragment();
    fragment.setArguments(input);
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // getContext is overridden to return the activity, so the receiver is registered only when one
    // is attached.
    Context context = getContext();
    if (context != null) {
      LocalBroadcastManager.getInstance(context).registerReceiver(channelReceiver,
        new IntentFilter("FeedFragment.INTENT.channel"));
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_feed_list, container, false);
    // Binding comes first, and injection must precede applyToolbarColor, which reads appConfig and
    // themeManager.
    unbinder = ButterKnife.bind(this, view);
    Injector.inject(this);

    setupList();
    setupRefreshLayout();
    applyToolbarColor();

    return view;
  }

  private void applyToolbarColor() {
    // The toolbar follows the theme color only when platform billing is enabled; otherwise it
    // keeps the layout's background.
    if (appConfig.isPlatformBillingEnabled()) {
      themeManager.setItemHolder(R.string.key_primary_background_color_1, new ViewBinding(innerToolbar) {
        @Override
        public void bind(Object value) {
          int color = RalsaviaUtilities.getColorOrDefault(value.toString(), Color.BLACK);
          RalsaviaUtilities.setBackgroundAlpha(color, 0.85f, innerToolbar);
        }
      });
    }
  }

  private void loadChannel(int channelId) {
    // The view is set before the page so the presenter can call back as soon as loading starts.
    presenter.setView(this);
    presenter.setPage(channelId);
  }

  private void setupRefreshLayout() {
    mSwipeRefreshLayout.setOnRefreshListener(this);
    mSwipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
      android.R.color.holo_green_light,
      android.R.color.holo_orange_light,
      android.R.color.holo_red_light);
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);

    // Stores the presenter's current page rather than the original argument, so a recreated
    // fragment reopens a channel switched to by broadcast or JSON.
    outState.putInt(ARGS_CHANNEL_ID, presenter.getPageIndex());
    outState.putString(ARGS_CHANNEL_TITLE, channelTitle);
  }

  @Override
  public void onResume() {
    super.onResume();
    // The presenter is attached on every resume but detached only in onDestroy.
    presenter.onAttach(getContext());
  }

  @Override
  public void setSelectedIndex(int indexOfFeed) {
    openFeed(indexOfFeed);
  }

  private void openFeed(int indexOfFeed) {
    // The tracked screen name embeds the article title, so a title News gives channelDetail/News.
    Article feedItem = feeds.get(indexOfFeed);
    if (isWebpageFeed(feedItem)) {
      openInBrowser(feedItem);
    } else {
      openFeedDetails(feedItem);
    }

    eventTracker.trackFragment("channelDetail/{channelDetailTitle}".replace("{channelDetailTitle}", feedItem.getTitle()),
      getActivity());
  }

  private boolean isWebpageFeed(Article feedItem) {
    // Case-insensitive, so WebPage also counts; getStringValue must not return null for type.
    return feedItem.getStringValue("type").toLowerCase().equals("webpage");
  }

  private void openInBrowser(Article feedItem) {
    FragmentActivity activity = getActivity();
    if (activity != null) {
      Intent in = new Intent(activity, PPHeaderActivity.class);
      in.setData(feedItem.getUrl());
      activity.startActivity(in);
    }
  }

  private void openFeedDetails(Article item) {
    Fragment fragment = FeedDetailsFragment.newInstance(channelTitle, item);
    // Without a navigator the tap opens nothing, though it is still tracked.
    if (fragmentNavigator != null) {
      fragmentNavigator.openSecondLevel(fragment, channelTitle, "FeedDetailsFragment.Fragment");
    }
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    int channelId;
    // Saved state wins over arguments, matching what onSaveInstanceState writes.
    if (savedInstanceState != null) {
      channelTitle = savedInstanceState.getString(ARGS_CHANNEL_TITLE);
      channelId = savedInstanceState.getInt(ARGS_CHANNEL_ID);
    } else {
      channelTitle = getArguments().getString(ARGS_CHANNEL_TITLE);
      channelId = getArguments().getInt(ARGS_CHANNEL_ID);
    }

    loadChannel(channelId);
  }

  @Override
  public void onJsonReceived(JSONObject input) {
    // optInt yields 0 and optString an empty string when a key is missing, so a message without
    // channelId selects page 0.
    setChannel(input.optInt("channelId"), input.optString("channelTitle"));
  }

  public void setChannel(int id, String channelTitle) {
    // The title is stored before selectPage so callbacks such as showChannelTitle see the new
    // title.
    this.channelTitle = channelTitle;
    presenter.selectPage(id);
  }

  private void setupList() {
    // Which list exists depends on the inflated layout: 3 grid columns in portrait and 4 in
    // landscape, otherwise a vertical linear list.
    if (asymmetricListView != null) {
      int noOfColumns = RalsaviaUtilities.isPortrait(getActivity()) ? 3 : 4;
      asymmetricListView.setRequestedColumnCount(noOfColumns);
      asymmetricListView.addItemDecoration(new ItemSpacingDecoration(3));
      asymmetricListView.setRequestedHorizontalSpacing(3);

      adapter = new FeedListAdapter(getActivity(), asymmetricListView, this);
      asymmetricListView.setAdapter(new AsymmetricAdapterWrapper<>(getContext(), asymmetricListView, adapter));
    } else {
      LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());
      mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
      feedListView.setLayoutManager(mLayoutManager);

      adapter = new FeedListAdapter(getActivity(), feedListView, this);
      feedListView.setAdapter(adapter);
      feedListView.addItemDecoration(new ItemSpacingDecoration(3));
    }
  }

  @Override
  @Optional
  public void renderNoFeedList() {
    showNoFeeds();
  }

  @Override
  public void showRefreshPrompt() {
    // The refresh runs only if the user confirms the prompt.
    refreshController.show(getActivity(), () -> onRefresh());
  }

  @Override
  public void showChannelTitle() {
    // A null or empty title hides the whole inner toolbar.
    int visibility = StringUtils.isEmpty(channelTitle) ? View.GONE : View.VISIBLE;
    innerToolbar.setVisibility(visibility);
    if (visibility == View.VISIBLE) {
      innerToolbarTitle.setText(channelTitle);
    }
  }

  @Override
  public void showFeed(ArticleList viewModel) {
    List<Article> feeds = viewModel.getArticles();
    // A null or empty article list shows the no-items text instead of an empty list.
    if (feeds != null && feeds.size() > 0) {
      appendFeed(viewModel);
      showFeedList();
    } else {
      renderNoFeedList();
    }
    // Sent whether or not there were articles.
    broadcastFragmentCreated("NativeHomeFeedFragment.feedFragment");
  }

  private void showFeedList() {
    if (noFeedsAvailableTextView != null) {
      noFeedsAvailableTextView.setVisibility(View.GONE);
    }
    if (feedListView != null) {
      feedListView.setVisibility(View.VISIBLE);
    }
    if (asymmetricListView != null) {
      asymmetricListView.setVisibility(View.VISIBLE);
    }
  }

  private void showNoFeeds() {
    if (noFeedsAvailableTextView != null) {
      noFeedsAvailableTextView.setVisibility(View.VISIBLE);
    }
    if (feedListView != null) {
      feedListView.setVisibility(View.GONE);
    }
    if (asymmetricListView != null) {
      asymmetricListView.setVisibility(View.GONE);
    }
  }

  @Override
  public void onRefresh() {
    // The swipe spinner is cleared at once; showLoading and hideLoading drive the activity's
    // loading indicator instead.
    presenter.loadFeed(true);
    if (mSwipeRefreshLayout != null) {
      mSwipeRefreshLayout.setRefreshing(false);
    }
  }

  private final BroadcastReceiver channelReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      Bundle extras = intent.getExtras();
      if (extras != null) {
        // -1 marks a missing id, so a broadcast without one is ignored.
        int channelId = extras.getInt("FeedFragment.INTENT.channel.id", -1);
        if (channelId != -1) {
          setChannel(channelId, extras.getString("FeedFragment.INTENT.channel.title"));
        }
      }
    }
  };

  @Override
  public void onDestroy() {
    // Undoes the registration from onCreate; it depends on the activity still being attached.
    Context context = getContext();
    if (context != null) {
      LocalBroadcastManager.getInstance(context).unregisterReceiver(channelReceiver);
    }

    if (themeManager != null) {
      themeManager.unregisterView(innerToolbar);
    }

    // The presenter is detached before the field is nulled, so later callbacks find no presenter
    // here.
    if (presenter != null) {
      presenter.onDetach();
    }

    if (mSwipeRefreshLayout != null) {
      mSwipeRefreshLayout = null;
    }

    presenter = null;
    refreshController.dismiss();
    super.onDestroy();
  }

  @Override
  public void showLoading() {
    // The host must be a PPNativeHomeActivity, or the cast throws.
    PPNativeHomeActivity activity = (PPNativeHomeActivity) getActivity();
    if (activity != null) {
      activity.setLoadingVisibility(View.VISIBLE);
    }
  }

  @Override
  public void onPageChanged(int page, int total) {
  }

  @Override
  public void hideLoading() {
    PPNativeHomeActivity activity = (PPNativeHomeActivity) getActivity();
    if (activity != null) {
      activity.setLoadingVisibility(View.GONE);
    }
  }

  @Override
  public void showMessage(String message) {
  }

  @Override
  public Context getContext() {
    return getActivity();
  }

  @Override
  public void appendFeed(ArticleList viewModel) {
    // The adapter is stopped while the list is swapped and restarted only when it reports onDone;
    // the listener is cleared first so later renders do not call back twice, then the presenter
    // learns the feed is shown.
    feeds = viewModel.getArticles();
    if (adapter != null) {
      adapter.stop();
      adapter.setArticles(feeds);
      adapter.setListener(new Callback() {
        @Override
        public void onDone() {
          adapter.setListener(null);
          adapter.start();
          presenter.onFeedRendered();
        }
      });
      adapter.notifyDataSetChanged();
    }
    broadcastFragmentCreated("NativeHomeFeedFragment.feedFragment");
  }

  @Override
  public void hideProgress() {
    // Scrolls whichever list the layout provides back to its first item.
    if (asymmetricListView != null) {
      asymmetricListView.smoothScrollToPosition(0);
    } else if (feedListView != null) {
      feedListView.smoothScrollToPosition(0);
    }
  }

  @Override
  public void showEmptyState() {
    // Stops the adapter without changing its articles.
    adapter.stop();
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Clears the bound views; calling it a second time throws.
    unbinder.unbind();
  }
}
