/*
 * Hosts a newsstand screen that shows one of several visual templates, embeds a publications tab
 * container and, for clickable templates, an issue detail child fragment, and keeps a background
 * image in sync with issue broadcasts. Dependencies are injected in onCreateView, and the template
 * id is read from the arguments there. onViewStateRestored then restores the saved template and
 * publication and sets up the switcher and background. registerResumeListener counts the child
 * fragments it expects, then adds them or announces existing ones over local broadcasts.
 * selectedTemplate is the shared state that decides, through templateManager, which children
 * exist, where they go and which switcher child is shown.
 */
package com.ralsavia.paperlitsp.presentation.view.fragment

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Bundle
import android.support.v4.content.LocalBroadcastManager
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.ImageSwitcher
import android.widget.ViewAnimator
import com.ralsavia.paperlitcore.configuration.ConfigItemsView
import com.ralsavia.paperlitcore.configuration.LabelResolver
import com.ralsavia.paperlitsp.R
import com.ralsavia.paperlitsp.model.IssueModel
import com.ralsavia.paperlitsp.presentation.view.ListLayoutProvider
import com.ralsavia.paperlitsp.presentation.view.activity.PPNativeHomeActivity
import com.ralsavia.paperlitsp.presentation.view.activity.ResideMenuActivity
import com.ralsavia.paperlitsp.presentation.view.adapter.FragmentsReadyReceiver
import com.ralsavia.paperlitsp.presentation.view.component.ImageViewFactory
import com.ralsavia.paperlitsp.util.Injector
import javax.inject.Inject

/**
 * This is the container of the two main functional areas of this template: the issue details and the publications
 * selection widget.
 */
class NativeHomeNewsstandFragment : BaseNewsstandFragment(), ListLayoutProvider.SelectionListener {


    /**
     * Looked up in initBlurredBackground, so it stays null until view state has been restored.
     */
    private var blurredBackground: ImageSwitcher? = null
    /**
     * Holds one child view per template. showTemplateView picks which child is displayed.
     */
    private var templateSwitcher: ViewAnimator? = null

    /**
     * Set from issue broadcasts and kept across recreation through the saved state bundle. A null
     * or empty value leaves the background unchanged.
     */
    private var publicationId: String? = null
    /**
     * Key passed to every templateManager query. It decides whether the detail fragment exists,
     * whether a split background is shown and which containers the children use.
     */
    private var selectedTemplate: Int = 0
    /**
     * Assigned only in registerResumeListener and unregistered in onDestroy.
     */
    lateinit private var fragmentReadyReceiver: FragmentsReadyReceiver

    /**
     * Filled by Injector.inject in onCreateView and passed to bindItemViewSwapped when a template
     * is bound.
     */
    @Inject
    lateinit var liveConfigurationListener: ConfigItemsView

    @Inject
    lateinit var templateManager: ListLayoutProvider

    /**
     * Reacts to issue detail updates by storing the issue's publication id and refreshing the
     * background.
     */
    private val detailReceiver = object: BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // If the extra is missing the result is null, and the broadcast is ignored.
            val issue = intent.getParcelableExtra<IssueModel>("paperlitsp.issuemodel")
            issue?.let {
                this@NativeHomeNewsstandFragment.publicationId = it.getPublicationId().toString()
                updateBlurredBackground()
            }
        }
    }

    companion object {

        /**
         * The template id goes into the arguments bundle so it survives recreation. onCreateView
         * reads it back with a default of 0.
         */
        fun newInstance(templateId: Int): NativeHomeNewsstandFragment {
            val fragment = NativeHomeNewsstandFragment()
            val args = Bundle()
            args.putInt("TemplatedFragment.selectedTemplate", templateId)
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Listens for "IssueDetailsFragment.updateDetailInfo" through the activity's
     * LocalBroadcastManager. Nothing is registered if the fragment has no activity.
     */
    override fun onResume() {
        super.onResume()
        activity?.let {
            val lb = LocalBroadcastManager.getInstance(it)
            lb.registerReceiver(detailReceiver, IntentFilter("IssueDetailsFragment.updateDetailInfo"))
        }
    }

    /**
     * Unregisters both receivers. Without an activity, the receivers are not unregistered.
     */
    override fun onDestroy() {
        super.onDestroy()
        activity?.let {
            val lb = LocalBroadcastManager.getInstance(it)
            lb.unregisterReceiver(detailReceiver)
            lb.unregisterReceiver(fragmentReadyReceiver)
        }
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Injection must come first because templateManager and liveConfigurationListener are used
        // a few lines below.
        Injector.inject(this)
        val args = this.arguments
        if (args != null) {
            this.selectedTemplate = args.getInt("TemplatedFragment.selectedTemplate", 0)
        }
        val mainView = inflater.inflate(R.layout.native_home_newsstand, container, false)
        // Binds the chosen template into the freshly inflated layout before it is returned.
        templateManager.bindItemViewSwapped(selectedTemplate, liveConfigurationListener, mainView, context);
        return mainView
    }

    /**
     * register this fragment on a BroadcastReceiver and do a callback when all fragments that must be created inside
     * this fragment (detail and publications) are created
     * @param fragmentReadyCallback - the callback invoked when all expected fragments are created
     */
    override fun registerResumeListener(fragmentReadyCallback: FragmentsReadyReceiver.FragmentsReadyCallback) {
        // The receiver waits for two creations (detail plus tabbed container) on clickable
        // templates, and for one otherwise.
        val numExpectedFragments = if (templateManager.isClickable(selectedTemplate)) 2 else 1
        fragmentReadyReceiver = FragmentsReadyReceiver(numExpectedFragments, fragmentReadyCallback)
        if (templateManager.isClickable(selectedTemplate)) {
            fragmentReadyReceiver.register("NativeHomeNewsstandFragment.detailFragment")
        }
        fragmentReadyReceiver.register("NativeHomeNewsstandFragment.tabbedContainerFragment")
        // The receiver is registered before the restore calls so that the broadcasts they send for
        // existing children are counted.
        context?.let {
            LocalBroadcastManager.getInstance(it).registerReceiver(fragmentReadyReceiver, IntentFilter("fragment_created"))
        }
        restoreDetailFragment()
        restoreTabbedContainer()
    }

    /**
     * Both values are saved so that onViewStateRestored can restore the template and background
     * after recreation.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        outState.putInt("TemplatedFragment.selectedTemplate", this.selectedTemplate)
        outState.putString("PPNativeHomeActivity.publicationId", this.publicationId)
        super.onSaveInstanceState(outState)
    }

    /**
     * This is called after onCreateView() to restore all fragments and UI components that must be visible taking their
     * state from the saved bundle.
     * @param savedInstanceState a previously saved bundle
     */
    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        savedInstanceState?.let {
            // getInt falls back to 0 and getString to null when a key is absent.
            this.selectedTemplate = it.getInt("TemplatedFragment.selectedTemplate")
            this.publicationId = it.getString("PPNativeHomeActivity.publicationId")
        }
        // Order matters. The background view and the switcher must be found before
        // updateBlurredBackground writes into them.
        initBlurredBackground()
        initTemplateSwitcher()
        updateBlurredBackground()
    }

    /**
     * Init the ImageSwitcher that displays a dim background based on the XML layout
     */
    private fun initBlurredBackground() {
        this.blurredBackground = view?.findViewById(R.id.native_home_issue_details_blurred_background) as ImageSwitcher?
        this.blurredBackground?.setFactory(ImageViewFactory(activity))
    }

    /**
     * The id comes from LabelResolver for the current context, not from a fixed resource.
     */
    override fun getLayoutId(): Int = LabelResolver().getNewsstandHeaderLabel(context)

    /**
     * a read only setting that tells which type of feed this fragment is going to show: all publications or favorites
     * publications
     * @return a FeedType enum object
     */
    override fun getFeedType(): FeedType {
        return FeedType.NEWSSTAND
    }

    /**
     * Sets the top level switcher view (that contains one of the possible visual templates) and switch it to
     * the current selected template.
     */
    private fun initTemplateSwitcher() {
        templateSwitcher = view?.findViewById(R.id.native_home_activity_template_switcher) as ViewAnimator?
        val fade_in = AnimationUtils.loadAnimation(activity, android.R.anim.fade_in)
        templateSwitcher?.setInAnimation(fade_in)
        val fade_out = AnimationUtils.loadAnimation(activity, android.R.anim.fade_out)
        templateSwitcher?.setOutAnimation(fade_out)
        // templateManager maps the selected template to the view id of the switcher child to
        // display.
        val viewId = templateManager.getRowIndex(selectedTemplate)
        showTemplateView(view, viewId)
    }

    private fun showTemplateView(view: View?, viewId: Int) {
        templateSwitcher?.let {
            // indexOfChild only finds direct children of the switcher, so viewId must name one of
            // them.
            it.displayedChild = it.indexOfChild(view?.findViewById(viewId))
        }
    }

    /**
     * Add the IssueDetailsFragment to the main view, or notify that it is already created.
     */
    private fun restoreDetailFragment() {
        // Only clickable templates have a detail fragment, matching the count of 2 in
        // registerResumeListener.
        if (templateManager.isClickable(selectedTemplate)) {
            val detailsFragment = findChildFragment("NativeHomeNewsstandFragment.detailFragment")
            // An existing child is re-announced with a broadcast so that the ready receiver still
            // reaches its expected count.
            if (detailsFragment == null)
                addDetailFragment(selectedTemplate)
            else
                broadcastFragmentCreated("NativeHomeNewsstandFragment.detailFragment")
        }
    }
    /**
     * Add the NewstandTabbedContainerFragment to the main view, or notify that it is already created.
     */
    private fun restoreTabbedContainer() {
        val tabbedContainer = findChildFragment("NativeHomeNewsstandFragment.tabbedContainerFragment")
        if (tabbedContainer == null)
            addTabbedContainer(selectedTemplate)
        else
            broadcastFragmentCreated("NativeHomeNewsstandFragment.tabbedContainerFragment")
    }

    private fun addDetailFragment(templateId: Int) {
        val details = IssueDetailsFragment.newInstance(templateId)
        // getOffset is used here as the container view id for the detail fragment.
        val containerId = templateManager.getOffset(templateId)
        addChildFragment(containerId, details, "NativeHomeNewsstandFragment.detailFragment")
    }

    private fun addTabbedContainer(templateId: Int) {
        val tabbedContainer = NewstandTabbedContainerFragment.newInstance(templateId)
        // getPadding is used here as the container view id for the tabbed container.
        val containerId = templateManager.getPadding(templateId)
        addChildFragment(containerId, tabbedContainer, "NativeHomeNewsstandFragment.tabbedContainerFragment")
    }

    /**
     * Display a background image for the detail view from the current publication id, or clear it and bind the
     * background of the activity's selected template.
     */
    private fun updateBlurredBackground() {
        // The image is shown only when the template is both clickable and split view.
        if (hasBlurredBackground()) {
            if (!TextUtils.isEmpty(publicationId)) {
                // The publication id is parsed as a URI for the image, and the same id is passed
                // to the menu background.
                setBlurredBackground(publicationId!!)
                (activity as ResideMenuActivity).setMenuBackground(publicationId!!)
            }
        } else {
            // Other templates clear the image and bind the activity's own template into the
            // background view instead.
            clearBlurredBackground()
            val gridAdapter = (activity as PPNativeHomeActivity).getLayoutProvider()
            val popupTemplateId = (activity as PPNativeHomeActivity).getTemplateId()
            gridAdapter.bindItemViewSwapped(popupTemplateId, liveConfigurationListener, blurredBackground, activity)
        }
    }

    private fun clearBlurredBackground() {
        blurredBackground?.setImageDrawable(null)
    }

    private fun setBlurredBackground(issueId: String) {
        blurredBackground?.setImageURI(Uri.parse(issueId))
    }

    /**
     * Kotlin's `and` does not short-circuit, so both templateManager checks always run.
     */
    private fun hasBlurredBackground() = templateManager.isClickable(selectedTemplate) and templateManager.isSplitView(selectedTemplate)

    /**
     * Does nothing if the tabbed container is not attached. Otherwise it opens the selection view
     * and then notifies the activity.
     */
    fun openPublicationSelection() {
        val publication = findChildFragment("NativeHomeNewsstandFragment.tabbedContainerFragment")
        if (publication != null) {
            (publication as NewstandTabbedContainerFragment).openPublicationSelectionView()
            (activity as PPNativeHomeActivity).onNewsstandChanged()
        }
    }

    fun reloadTabbedContainer() {
        val publication = findChildFragment("NativeHomeNewsstandFragment.tabbedContainerFragment")
        if (publication != null) {
            (publication as NewstandTabbedContainerFragment).selectSecondTab()
        }
    }

    /**
     * Remove currently inflated fragments
     */
    private fun removeFragments() {
        // Each removal re-adds its fragment for the current selectedTemplate, so selectedTemplate
        // must already hold the new value.
        removeFragment("NativeHomeNewsstandFragment.detailFragment")
        removeFragment("NativeHomeNewsstandFragment.tabbedContainerFragment")
    }

    /**
     * Remove a fragment corresponding to the given tag.
     */
    private fun removeFragment(tag: String) {
        val fragment = findChildFragment(tag)
        fragment?.let { removeChildFragment(fragment) }

        // reload fragment
        when (tag) {
            "NativeHomeNewsstandFragment.detailFragment" -> if (templateManager.isClickable(selectedTemplate)) {
                addDetailFragment(selectedTemplate)
            }
            "NativeHomeNewsstandFragment.tabbedContainerFragment" -> addTabbedContainer(selectedTemplate)
        }
    }

    /**
     * Requires the tabbed container to be attached, because the cast to a non-null type fails on a
     * null result.
     */
    fun getCurrentPublicationId(): String {
        val fragment = findChildFragment("NativeHomeNewsstandFragment.tabbedContainerFragment") as NewstandTabbedContainerFragment
        return fragment.getSelectedSecondaryPublicationId()
    }

    /**
     * The activity always receives viewPosition. The template switch happens only when it differs
     * from selectedTemplate. For example, with 0 selected and position 2 chosen, the view
     * templateId is shown and selectTemplate(2) follows.
     */
    override fun onSelectionChanged(viewPosition: Int, templateId: Int) {
        (activity as PPNativeHomeActivity).setTemplateValue(viewPosition)
        if (selectedTemplate != viewPosition) {
          showTemplateView(view, templateId)
          selectTemplate(viewPosition)
        }
    }

    private fun selectTemplate(templateId: Int) {
        if (selectedTemplate != templateId) {
            // Without an activity, selectedTemplate stays unchanged and no broadcast is sent.
            activity?.let {
                selectedTemplate = templateId
                // Removal comes after the assignment so that the re-added children are built for
                // the new template.
                removeFragments()
                val intent = Intent("PPNativeHomeActivity.templateSelection")
                intent.putExtra("TemplatedFragment.selectedTemplate", selectedTemplate)
                // Tells listeners of "PPNativeHomeActivity.templateSelection" which template is
                // now active.
                LocalBroadcastManager.getInstance(it).sendBroadcast(intent)
            }
        }
    }

}
