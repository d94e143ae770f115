/*
 * Captures the home screen's selection (template, page, channel, title, tab type and tab ids) from
 * PPNativeHomeActivity and replays it onto an activity through applyTo. It is Parcelable, so
 * writeToParcel and the Parcel constructor must handle the fields in the same order, and CREATOR
 * rebuilds instances from a parcel.
 */
package com.ralsavia.paperlitsp.presentation.view.activity

import android.os.Parcel
import android.os.Parcelable

class HomeSelectedData : Parcelable {
    private var templateId: Int
    private var pageIndex: Int
    private var channelIndex: Int
    private var title: String?
    private var tabType: SectionSelectionListener.Section
    private var tabIds: List<String>?

    constructor(
        templateId: Int,
        pageIndex: Int,
        channelIndex: Int,
        title: String?,
        type: SectionSelectionListener.Section,
        tabIds: List<String>?
    ) {
        this.templateId = templateId
        this.pageIndex = pageIndex
        this.channelIndex = channelIndex
        this.title = title
        tabType = type
        this.tabIds = tabIds
    }

    constructor(ppNativeHomeActivity: PPNativeHomeActivity) : this(
        ppNativeHomeActivity.getTemplateId(),
        ppNativeHomeActivity.getCurrentPageIndex(),
        ppNativeHomeActivity.getSelectedChannelIndex(),
        ppNativeHomeActivity.getCurrentTitle(),
        ppNativeHomeActivity.getTabType(),
        ppNativeHomeActivity.getTabIds()
    )

    /**
     * Reads fields in exactly the order writeToParcel writes them; any change to one must be
     * mirrored in the other.
     */
    constructor(`in`: Parcel) : this(
        `in`.readInt(),
        `in`.readInt(),
        `in`.readInt(),
        `in`.readString(),
        `in`.readSerializable() as SectionSelectionListener.Section,
        null
    ) {
        // tabIds goes to the primary constructor as null and is replaced here by the list read
        // last, so a restored object always holds a non-null list.
        val ids = ArrayList<String>()
        `in`.readStringList(ids)
        tabIds = ids
    }

    override fun describeContents(): Int {
        // Zero means the parcel carries no file descriptors.
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(templateId)
        dest.writeInt(pageIndex)
        dest.writeInt(channelIndex)
        dest.writeString(title)
        dest.writeSerializable(tabType)
        dest.writeStringList(tabIds)
    }

    /**
     * Pushes each field back through the activity's setters, matching the getters read by the
     * activity constructor.
     */
    fun applyTo(ppNativeHomeActivity: PPNativeHomeActivity) {
        ppNativeHomeActivity.setHomeTemplate(templateId)
        ppNativeHomeActivity.setPendingPage(pageIndex)
        ppNativeHomeActivity.setPendingChannel(channelIndex)
        ppNativeHomeActivity.setTitleText(title)
        ppNativeHomeActivity.setTabType(tabType)
        ppNativeHomeActivity.setTabIds(tabIds)
    }

    /**
     * Naming the companion CREATOR exposes the static CREATOR field that Android's Parcelable
     * machinery looks up when unparceling.
     */
    companion object CREATOR : Parcelable.Creator<HomeSelectedData> {
        override fun createFromParcel(`in`: Parcel): HomeSelectedData {
            return HomeSelectedData(`in`)
        }

        override fun newArray(size: Int): Array<HomeSelectedData?> {
            return arrayOfNulls(size)
        }
    }
}
