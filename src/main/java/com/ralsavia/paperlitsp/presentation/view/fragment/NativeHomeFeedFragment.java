/*
 * Hosts one FeedFragment child that shows the home feed for a channel id. The id arrives in the
 * arguments written by Companion.newInstance, is read in onCreateView and saved in
 * onSaveInstanceState. Because onViewStateRestored runs after onCreateView, a saved value replaces
 * the argument value on recreation. registerResumeListener hooks a FragmentsReadyReceiver to local
 * fragment_created broadcasts and then adds the FeedFragment under the tag the receiver was told
 * to expect.
 */
package com.ralsavia.paperlitsp.presentation.view.fragment;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralsavia.paperlitcore.configuration.LabelResolver;
import com.ralsavia.paperlitsp.R;
import com.ralsavia.paperlitsp.presentation.view.adapter.FragmentsReadyReceiver;

/**
 * Fragment that loads the native feed widgets defined in 'native_home_feeds.xml'
 */
public final class NativeHomeFeedFragment extends BaseNewsstandFragment {

    /**
     * Static factory holder used through newInstance.
     */
    public static final Companion companion = new Companion();
    private FeedFragment feedFragment;
    private int channelId;

    public void onSaveInstanceState(Bundle outState) {
        outState.putInt("NativeHomeFeedFragment.channelId", channelId);
        super.onSaveInstanceState(outState);
    }

    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            // getInt falls back to 0 when the key is missing, so a saved bundle without the key
            // resets channelId to 0.
            Integer value = savedInstanceState.getInt("NativeHomeFeedFragment.channelId", 0);
            channelId = value;
        }
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.native_home_feeds, container, false);

        if (getArguments() != null) {

            Bundle arguments = getArguments();
            // A missing key likewise yields 0 as the channelId.
            Integer value = arguments != null ? arguments.getInt("NativeHomeFeedFragment.channelId", 0) : null;
            if (value == null) throw new NullPointerException();

            channelId = value;

        }
        return view;
    }

    @Override
    public int getLayoutId() {
        // Returns the channels header label resource id from LabelResolver, not a layout inflated
        // here; onCreateView inflates R.layout.native_home_feeds itself.
        return new LabelResolver().getChannelsHeaderLabel(getContext());
    }

    /**
     * method for get feed type
     *
     * @return - the feed type home feed
     */
    @Override
    public FeedType getFeedType() {
        return FeedType.HOME_FEED;
    }

    @Override
    public void registerResumeListener(FragmentsReadyReceiver.FragmentsReadyCallback fragmentReadyCallback) {
        // The receiver is created with 1 and the callback. It is registered for fragment_created
        // only when a context is available, but the tag is registered on it either way.
        FragmentsReadyReceiver fragmentReadyReceiver = new FragmentsReadyReceiver(1,fragmentReadyCallback);

        final Context context = getContext();

        if (context != null) {
            LocalBroadcastManager.getInstance(context).registerReceiver(fragmentReadyReceiver, new IntentFilter("fragment_created"));
        }
        fragmentReadyReceiver.register("NativeHomeFeedFragment.feedFragment");
        // The null check keeps repeated calls on the same instance from adding a second
        // FeedFragment. The child is created with the current channelId, so onCreateView must have
        // set it first.
        if(feedFragment == null) {
            feedFragment = (FeedFragment) FeedFragment.newInstance(channelId, "");
            FeedFragment feed = feedFragment;
            if (feed == null) throw new NullPointerException();

            addChildFragment(R.id.feed_fragment_container, feed, "NativeHomeFeedFragment.feedFragment");
        }
    }

    public static NativeHomeFeedFragment newInstance(int channelId) {
        return new Companion().newInstance(channelId);
    }

    public static final class Companion {
        private Companion() {
        }

        public final NativeHomeFeedFragment newInstance(int channelId) {
            NativeHomeFeedFragment fragment = new NativeHomeFeedFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("NativeHomeFeedFragment.channelId", channelId);
            fragment.setArguments(bundle);
            return fragment;
        }

    }
}
