/*
 * Supplies the home screen pager with a newsstand fragment and, when configured, a home feed
 * fragment. Construction creates a FragmentsReadyReceiver expecting one or two fragments and
 * registers it for local "fragment_created" broadcasts. It then adds the tabs, registering each
 * feed type name with the receiver, and hides the tab strip when only one tab exists. When the
 * receiver reports all fragments ready, the adapter unregisters it and tells the activity its
 * configuration is loaded. The remaining methods look tabs up by position or by fragment class.
 */
package com.ralsavia.paperlitsp.presentation.view.adapter

import android.content.Intent
import android.content.IntentFilter
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.content.LocalBroadcastManager
import android.view.View
import com.ralsavia.paperlitcore.configuration.AppConfiguration
import com.ralsavia.paperlitcore.configuration.IssueConfiguration
import com.ralsavia.paperlitcore.configuration.LabelResolver
import com.ralsavia.paperlitsp.presentation.view.ListLayoutProvider
import com.ralsavia.paperlitsp.presentation.view.ListLayoutProvider.SelectionListener
import com.ralsavia.paperlitsp.presentation.view.activity.PPNativeHomeActivity
import com.ralsavia.paperlitsp.presentation.view.component.SlidingTabLayout
import com.ralsavia.paperlitsp.presentation.view.fragment.BaseNewsstandFragment
import com.ralsavia.paperlitsp.presentation.view.fragment.NativeHomeFeedFragment
import com.ralsavia.paperlitsp.presentation.view.fragment.NativeHomeNewsstandFragment

class HomeTabsAdapter(
    private val activity: PPNativeHomeActivity?, fm: FragmentManager,
    private val templateId: Int, private val tabLayout: SlidingTabLayout,
    private val templateManager: ListLayoutProvider,
    private val configuration: AppConfiguration
) : FragmentPagerAdapter(fm), FragmentsReadyReceiver.FragmentsReadyCallback {

    /**
     * Tabs are kept in insertion order: the newsstand at index 0, then the home feed at 1 when
     * enabled.
     */
    private val tabs: ArrayList<BaseNewsstandFragment> = ArrayList()
    private val receiver: FragmentsReadyReceiver

    init {
        // No tab exists yet, so the expected number comes from isHomeFeedEnabled rather than the
        // tabs list; the receiver waits for this many fragments.
        receiver = FragmentsReadyReceiver(if (isHomeFeedEnabled) 2 else 1, this)
        // registerReceiver also adds the tabs, so updateTabLayout must run after it to see the
        // final count.
        registerReceiver()
        updateTabLayout()
    }

    override fun getItem(position: Int) = tabs[position]

    /**
     * Reflects the tabs actually added in addNewsstandTab and addHomeFeedTab.
     */
    override fun getCount() = tabs.size

    /**
     * With no activity this returns null. Otherwise the fragment's layoutId is used as a string
     * resource id for the title.
     */
    override fun getPageTitle(position: Int): CharSequence? {
        val resources = activity?.resources
        return if (activity == null || resources == null) null
        else resources.getString(tabs[position].layoutId)
    }

    /**
     * The same layoutId is mapped to a label key through LabelResolver.
     */
    fun getTabId(position: Int): Int {
        val layoutId = tabs[position].layoutId
        return LabelResolver().getLabelKey(layoutId)
    }

    fun getTabType(position: Int) = tabs[position].feedType

    /**
     * Returns the newsstand tab's current publication id, or null when no such tab exists.
     */
    fun getCurrentTitle(): String? = findLocalTab()?.getCurrentPublicationId()

    /**
     * Sends the page index as the channel id with an empty title; nothing is sent without an
     * activity.
     */
    fun notifyChannelSelected(currentPageIndex: Int) {
        activity?.let {
            val intent = Intent("FeedFragment.INTENT.channel")
            intent.putExtra("FeedFragment.INTENT.channel.id", currentPageIndex)
            intent.putExtra("FeedFragment.INTENT.channel.title", "")
            LocalBroadcastManager.getInstance(activity).sendBroadcast(intent)
        }
    }

    fun reloadLocalTab() {
        findLocalTab()?.openPublicationSelection()
    }

    fun resetLocalTab() {
        findLocalTab()?.reloadTabbedContainer()
    }

    /**
     * Returns -1 when isHomeFeedEnabled was false at construction, because that tab was then never
     * added.
     */
    fun indexOfHomeFeed(): Int {
        for (i in tabs.indices) {
            if (tabs[i] is NativeHomeFeedFragment) return i
        }
        return -1
    }

    /**
     * Only tabs implementing SelectionListener are returned, in tab order.
     */
    fun getTemplateFragments(): ArrayList<SelectionListener> {
        val listeners: MutableList<SelectionListener> = ArrayList()
        for (tab in tabs) {
            if (tab is SelectionListener) {
                listeners.add(tab)
            }
        }
        return ArrayList(listeners)
    }

    /**
     * Returns the first NativeHomeNewsstandFragment; the cast only widens the result to nullable.
     */
    private fun findLocalTab() = tabs.firstOrNull { it is NativeHomeNewsstandFragment }
            as NativeHomeNewsstandFragment?

    private fun updateTabLayout() {
        // Count comes from getCount, which is tabs.size. For example, 2 tabs give VISIBLE and 1
        // gives GONE.
        val layoutVisibility = if (count > 1) View.VISIBLE else View.GONE
        tabLayout.visibility = layoutVisibility
    }

    /**
     * Without an activity the receiver is never registered, but tabs are still added and their
     * names still registered with it.
     */
    private fun registerReceiver() {
        activity?.let {
            val intentFilter = IntentFilter("fragment_created")
            LocalBroadcastManager.getInstance(it).registerReceiver(receiver, intentFilter)
        }
        addNewsstandTab()
        addHomeFeedTab()
    }

    override fun onAllFragmentsReady() {
        // unregisterReceiver and markConfigLoaded both run only when an activity exists.
        activity?.let {
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(receiver)
            activity.markConfigLoaded()
        }
    }

    private fun addNewsstandTab() {
        receiver.register(BaseNewsstandFragment.FeedType.NEWSSTAND.toString())
        val newsstandFragment = NativeHomeNewsstandFragment.newInstance(templateId)
        tabs.add(newsstandFragment as BaseNewsstandFragment)
    }

    private fun addHomeFeedTab() {
        // This check must give the same answer as it did in init, so that the registered names
        // match the count the receiver was built with.
        if (isHomeFeedEnabled) {
            receiver.register(BaseNewsstandFragment.FeedType.HOME_FEED.toString())
            val templateId = homeFeedTemplateId
            val homeFeedFragment = NativeHomeFeedFragment.newInstance(templateId)
            tabs.add(homeFeedFragment as BaseNewsstandFragment)
        }
    }

    /**
     * Reads the first header as an IssueConfiguration. It is only used after isHomeFeedEnabled has
     * confirmed a header list and an enabled header.
     */
    private val homeFeedTemplateId: Int
        get() = (configuration.headers[0] as IssueConfiguration).issueId

    /**
     * All four must hold: the template is downloaded, headers are enabled, a header list exists
     * and a header is enabled. The getter re-evaluates on every read.
     */
    private val isHomeFeedEnabled: Boolean
        get() = templateManager.isDownloaded(templateId) && configuration.isHeaderEnabled
                && configuration.hasHeaderList() && configuration.hasEnabledHeader()
}
