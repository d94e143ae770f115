/*
 * Provides a base LinearLayout for paywall sections whose body can be opened and closed by tapping
 * its title or arrow. Construction inflates a shared frame. It fills the title from the subclass's
 * string id and the body from the subclass's layout id, then makes the section collapsible and
 * closed. A tap runs toggle, which reads the content's visibility to choose expand or collapse.
 * Each of those swaps the arrow image, and only expand tells the opening listener.
 */
package com.ralsavia.paperlitsp.presentation.view

import android.content.Context
import android.graphics.PorterDuff
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import com.ralsavia.paperlitcore.configuration.ConfigItemsView
import com.ralsavia.paperlitsp.R
import com.ralsavia.paperlitsp.colors.ColorResourceMap
import com.ralsavia.paperlitsp.presentation.view.paywall.OnPaywallElementAddedListener
import com.ralsavia.reader.support.CompatUtils
import com.ralsavia.reader.view.PPTextView

abstract class CollapsibleElementView(context: Context, attrs: AttributeSet?, defStyleAttr: Int) :
    LinearLayout(context, attrs, defStyleAttr) {

    private var openingListener: OnPaywallElementAddedListener? = null
    private var sectionTitle: PPTextView
    private var collapsibleContent: LinearLayout
    private var collapseButton: ImageView
    private var separator: View

    /**
     * This runs during the base-class constructor, before any subclass property initializers. The
     * abstract getTitleId and getContentLayoutId are called here, so their results must not depend
     * on subclass state.
     */
    init {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        inflater.inflate(R.layout.paywall_collapsible_element, this, true)

        sectionTitle = findViewById<PPTextView>(R.id.section_title)!!
        collapsibleContent = findViewById<LinearLayout>(R.id.collapsible_content)!!
        collapseButton = findViewById<ImageView>(R.id.section_collapsible_button)!!
        separator = findViewById<View>(R.id.section_separator)!!

        setTitle()
        tintButton()
        inflateContent()
        setCollapsible(true)
    }

    abstract fun getContentLayoutId(): Int
    abstract fun getTitleId(): Int

    /**
     * Applies the default primary tint to the arrow first. When configItemView is present, it may
     * then restyle both the title and the arrow under the same color key; with null, only the
     * default tint stays.
     */
    open fun setup(configItemView: ConfigItemsView?) {
        val primaryColorKey = ColorResourceMap().getColorKey(R.color.primary_tint_color_1)
        configItemView?.setItemText(primaryColorKey, sectionTitle)
        val primaryColor = CompatUtils.getColor(context!!, R.color.primary_tint_color_1)
        collapseButton.setColorFilter(primaryColor)
        configItemView?.setItemImage(primaryColorKey, collapseButton)
    }

    /**
     * The listener is called from notifyOpened on every expand, including repeated expands, and
     * never on collapse.
     */
    open fun setOpeningListener(listener: OnPaywallElementAddedListener) {
        openingListener = listener
    }

    private fun setTitle() {
        sectionTitle.text = resources.getString(getTitleId())
    }

    private fun tintButton() {
        val primaryColor = CompatUtils.getColor(context!!, R.color.primary_tint_color_1)
        collapseButton.drawable.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN)
    }

    private fun inflateContent() {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Passing the container as parent with attachToRoot false gives the content the
        // container's layout params, and the next line adds it explicitly.
        val contentView = inflater.inflate(getContentLayoutId(), collapsibleContent, false)
        collapsibleContent.addView(contentView)
    }

    /**
     * True shows the arrow and separator and wires both the title and the arrow to toggle. False
     * hides those controls and clears both click listeners.
     */
    fun setCollapsible(value: Boolean) {
        val visibility = if (value) View.VISIBLE else View.GONE
        collapseButton.visibility = visibility
        separator.visibility = visibility
        // A non-collapsible element always shows its content; a collapsible one starts closed
        collapsibleContent.visibility = if (!value) View.VISIBLE else View.GONE
        val listener = if (value) View.OnClickListener { toggle() } else null
        sectionTitle.setOnClickListener(listener)
        collapseButton.setOnClickListener(listener)
    }

    /**
     * Expand and collapse are public and work even when the section is not collapsible; in that
     * case updateArrow leaves the hidden arrow alone.
     */
    fun expand() {
        collapsibleContent.visibility = View.VISIBLE
        updateArrow(View.VISIBLE)
        notifyOpened(View.VISIBLE)
    }

    fun collapse() {
        collapsibleContent.visibility = View.GONE
        updateArrow(View.GONE)
        notifyOpened(View.GONE)
    }

    private fun updateArrow(visibility: Int) {
        // The arrow is GONE only when setCollapsible(false) hid it, so its image is not swapped
        // then.
        if (collapseButton.visibility != View.GONE) {
            val resource =
                if (visibility == View.VISIBLE) R.drawable.section_arrow_up else R.drawable.section_arrow_down
            val drawable = resources.getDrawable(resource)
            collapseButton.setImageDrawable(drawable)
        }
    }

    private fun toggle() {
        // Content visibility is the only open or closed state. After setCollapsible(true) it is
        // GONE, so the first tap expands.
        val contentOpened = collapsibleContent.visibility == View.VISIBLE
        if (contentOpened) {
            collapse()
        } else {
            expand()
        }
    }

    private fun notifyOpened(visibility: Int) {
        // Collapse passes GONE, so closing never notifies.
        if (visibility == View.VISIBLE) {
            openingListener?.onElementAdded(this)
        }
    }
}
