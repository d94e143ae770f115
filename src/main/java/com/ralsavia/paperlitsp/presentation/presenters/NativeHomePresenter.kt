/*
 * Drives the home screen's selection bar, which shows either publication tabs or header-channel
 * tabs depending on the selected feed type. It registers as a view of the publication list
 * presenter, which pushes lists into showIssue. Each change rebuilds the tabs, restores the
 * remembered position for that feed type and recomputes whether the bar is shown.
 * setSelectedPageType must be called before bind, because bind reads the lateinit page type. Tab
 * clicks update the stored position and then either broadcast the chosen publication or notify the
 * tabs adapter of the chosen channel.
 */
package com.ralsavia.paperlitsp.presentation.presenters

import android.content.Intent
import android.support.v4.content.LocalBroadcastManager
import android.view.View
import android.view.ViewTreeObserver
import com.ralsavia.paperlitcore.configuration.AppConfiguration
import com.ralsavia.paperlitcore.configuration.IssueConfiguration
import com.ralsavia.paperlitsp.model.PublicationList
import com.ralsavia.paperlitsp.model.PublicationModel
import com.ralsavia.paperlitsp.presentation.view.ListLayoutProvider
import com.ralsavia.paperlitsp.presentation.view.MessageView
import com.ralsavia.paperlitsp.presentation.view.NativeHomeSelectionBar
import com.ralsavia.paperlitsp.presentation.view.activity.PPNativeHomeActivity
import com.ralsavia.paperlitsp.presentation.view.adapter.HomeTabsAdapter
import com.ralsavia.paperlitsp.presentation.view.fragment.BaseNewsstandFragment.FeedType

class NativeHomePresenter(
    private val newsstandPresenter: PublicationListPresenter,
    configuration: AppConfiguration,
    private val activity: PPNativeHomeActivity,
    private val templateManager: ListLayoutProvider,
    private val nativeHomeAdapter: HomeTabsAdapter
) : MessageView {

    private lateinit var selectedPageType: FeedType
    /**
     * Positions are kept per feed type, so switching types restores each type's last tab; both
     * start at 0.
     */
    private var newsstandPosition: Int = 0
    private var homeFeedPosition: Int = 0

    private lateinit var nativeHomeSelectionBar: NativeHomeSelectionBar
    private var callback: ViewCallback? = null

    /**
     * showIssue replaces the contents in place; a null list keeps the previous contents.
     */
    private val publications: PublicationList = PublicationList()
    /**
     * Read once at construction and may be null (see computeHomeFeedVisibility).
     */
    private val headerChannels = configuration.getHeaders()

    fun setSelectedPageType(firstPageType: FeedType) {
        selectedPageType = firstPageType
    }

    fun bind(nativeHomeSelectionBar: NativeHomeSelectionBar, callback: ViewCallback?) {
        this.nativeHomeSelectionBar = nativeHomeSelectionBar
        this.callback = callback
        newsstandPresenter.addView(this)
        newsstandPresenter.subscribe()
        rebind()
        updateVisibility()
    }

    override fun showIssue(publicationList: PublicationList?) {
        if (publicationList != null) {
            publications.clear()
            publications.addAll(publicationList)
        }
        rebind()
        updateVisibility()
        // The callback fires even when the list was null, after the bar already reflects the
        // current state.
        callback?.onDone()
    }

    override fun showTitle(title: String?) {}

    fun refresh() {
        updateVisibility()
    }

    private fun updateVisibility() {
        val visibility = when (selectedPageType) {
            FeedType.NEWSSTAND -> computeNewsstandVisibility()
            FeedType.HOME_FEED -> computeHomeFeedVisibility()
        }
        nativeHomeSelectionBar.visibility = visibility
    }

    private fun computeNewsstandVisibility(): Int {
        // Needs at least two publications and the activity's template already downloaded; for
        // example, a single publication hides the bar.
        val shouldShow = publications.size > 1 &&
                templateManager.isDownloaded(activity.getTemplateId())
        return if (shouldShow) View.VISIBLE else View.GONE
    }

    private fun computeHomeFeedVisibility(): Int {
        val channels = headerChannels ?: return View.GONE
        // The bar shows only when at least two channels are enabled. For example, [enabled,
        // disabled, enabled] returns VISIBLE at the third channel, while [enabled, disabled] ends
        // GONE.
        if (channels.size <= 1) return View.GONE
        var activeCount = 0
        for (channel in channels) {
            if (channel.isEnabled) {
                activeCount++
            }
            if (activeCount >= 2) {
                return View.VISIBLE
            }
        }
        return View.GONE
    }

    fun selectPageType(pageType: FeedType) {
        selectedPageType = pageType
        // Does not update visibility; callers that need the bar shown or hidden for the new type
        // call refresh.
        rebind()
    }

    fun setPosition(pageType: FeedType, position: Int) {
        when (pageType) {
            FeedType.NEWSSTAND -> newsstandPosition = position
            FeedType.HOME_FEED -> homeFeedPosition = position
        }
        selectPageType(pageType)
    }

    private fun rebind() {
        nativeHomeSelectionBar.clearTabs()
        val items: List<*>? = when (selectedPageType) {
            FeedType.NEWSSTAND -> publications
            FeedType.HOME_FEED -> headerChannels
        }
        populateSelectionBar(items, selectedPageType)
        clearItems()
        applySelectedItem()
        // The position is applied once, after the next layout pass, once the rebuilt tabs are laid
        // out. The listener removes itself so it does not run on every later layout.
        val observer = object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                nativeHomeSelectionBar.viewTreeObserver.removeOnGlobalLayoutListener(this)
                applyPosition()
            }
        }
        nativeHomeSelectionBar.viewTreeObserver.addOnGlobalLayoutListener(observer)
    }

    private fun populateSelectionBar(list: List<*>?, pageType: FeedType) {
        // A null or empty list leaves the bar with no tabs, because rebind has already cleared
        // them.
        if (list == null || list.isEmpty()) return
        for (index in list.indices) {
            val item = list[index]
            val selectionItem = when (pageType) {
                // The casts follow the feed type: NEWSSTAND lists hold PublicationModel and
                // HOME_FEED lists hold IssueConfiguration.
                FeedType.NEWSSTAND -> createPublicationItem(item as PublicationModel, index)
                FeedType.HOME_FEED -> createChannelItem(item as IssueConfiguration, index)
            }
            nativeHomeSelectionBar.addItem(selectionItem)
        }
    }

    private fun createPublicationItem(publication: PublicationModel, index: Int): NativeHomeSelectionBar.SelectionItem {
        val text = publication.name
        // The index captured here is the tab's position when the tabs were built; each rebind
        // creates new listeners.
        val listener = object : View.OnClickListener {
            override fun onClick(view: View?) {
                newsstandPosition = index
                clearItems()
                applyPosition()
                broadcastPublicationSelected(publication)
            }
        }
        return NativeHomeSelectionBar.SelectionItem(text, listener)
    }

    private fun createChannelItem(channel: IssueConfiguration, index: Int): NativeHomeSelectionBar.SelectionItem {
        val listener = object : View.OnClickListener {
            override fun onClick(view: View?) {
                homeFeedPosition = index
                clearItems()
                applyPosition()
                nativeHomeAdapter.notifyChannelSelected(channel.issueId)
            }
        }
        return NativeHomeSelectionBar.SelectionItem(channel.issueTitle, listener)
    }

    private fun broadcastPublicationSelected(model: PublicationModel) {
        // Sent through LocalBroadcastManager, so only receivers in this app registered for this
        // action get it.
        val intent = Intent("PublicationSelectionFragment.publicationSelectedAction")
        intent.putExtra("publicationId", model.id)
        intent.putExtra("publicationName", model.name)
        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent)
    }

    private fun clearItems() {
        nativeHomeSelectionBar.deselectAll()
    }

    private fun applySelectedItem() {
        nativeHomeSelectionBar.setSelectedItem(currentPosition())
    }

    private fun currentPosition(): Int {
        return when (selectedPageType) {
            FeedType.NEWSSTAND -> newsstandPosition
            FeedType.HOME_FEED -> homeFeedPosition
        }
    }

    private fun applyPosition() {
        nativeHomeSelectionBar.updateNavigationButtons(currentPosition())
    }

    fun release() {
        // Only the callback is dropped here; this class does not undo the registration made in
        // bind.
        callback = null
    }
}
