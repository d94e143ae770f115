/*
 * Renders one subscription offer in the paywall by inflating a fixed layout into itself and then
 * filling it through bind with a title, description, price button and optional ribbon. bind must
 * run before the children are used, because it is where the child views are looked up and the
 * styler is stored. Each setup helper then reads those fields and asks the styler to recolor its
 * view, using a color key taken from ColorResourceMap.
 */
package com.ralsavia.paperlitsp.presentation.view.paywall

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.drawable.LayerDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.ralsavia.billing.ProductPrice
import com.ralsavia.paperlitcore.configuration.ConfigItemsView
import com.ralsavia.paperlitcore.domain.Ribbon
import com.ralsavia.paperlitsp.R
import com.ralsavia.paperlitsp.colors.ColorResourceMap
import com.ralsavia.paperlitsp.presentation.view.component.ProductPriceTextView
import com.ralsavia.reader.view.PPTextView

class SubscriptionItemView constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : RelativeLayout(context, attrs, defStyle) {

    /**
     * These child views of the inflated layout stay null until bind resolves them by id.
     */
    private var titleView: PPTextView? = null
    private var descriptionView: PPTextView? = null
    private var priceView: ProductPriceTextView? = null
    private var ribbonView: TextView? = null
    /**
     * Kept so the setup helpers can style their views; when it is null, no styling is applied.
     */
    private var styler: ConfigItemsView? = null

    init {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // attachToRoot is true, so the layout's children become children of this RelativeLayout
        // and findViewById on this view can reach them.
        inflater.inflate(R.layout.paywall_element_subscription_item, this, true)
    }

    fun bind(title: String?, description: String?, price: ProductPrice?,
             ribbon: Ribbon?,
             listener: View.OnClickListener?,
             styler: ConfigItemsView?) {
        // The views are looked up again on every bind, so repeated binds reuse the same inflated
        // children.
        titleView = findViewById<View>(R.id.subscription_title) as PPTextView?
        descriptionView = findViewById<View>(R.id.subscription_description) as PPTextView?
        priceView = findViewById<View>(R.id.subscription_view_button) as ProductPriceTextView?
        ribbonView = findViewById<View>(R.id.ribbon) as TextView?

        this.styler = styler

        // The styler field is set above, so each helper uses the styler passed to this call rather
        // than an earlier one.
        setupTitle(title)
        setupDescription(description)
        setupPrice(price, listener)
        setupRibbon(ribbon)
    }

    private fun setupTitle(title: String?) {
        titleView?.text = title
        val tertiaryColor = ColorResourceMap().getColorKey(R.color.primary_tint_color_1)
        styler?.setItemText(tertiaryColor, titleView)
    }

    private fun setupDescription(description: String?) {
        descriptionView?.text = description
        val primaryColor = ColorResourceMap().getColorKey(R.color.primary_tint_color_1)
        styler?.setItemText(primaryColor, descriptionView)
    }

    private fun setupPrice(price: ProductPrice?, listener: View.OnClickListener?) {
        if (price == null) {
            // With no price the button is hidden and no click listener is attached, while the
            // color styling below runs in both cases.
            priceView?.visibility = GONE
        } else {
            priceView?.text = price.price
            priceView?.setOnClickListener(listener)
        }
        val primaryTintColor = ColorResourceMap().getColorKey(R.color.accent_tint_color_1)
        styler?.setItemText(primaryTintColor, priceView)
        val primaryPaletteColor = ColorResourceMap().getColorKey(R.color.accent_background_color_1)
        styler?.setItemView(primaryPaletteColor, priceView)
    }

    private fun setupRibbon(ribbon: Ribbon?) {
        if (ribbon != null) {
            ribbonView?.visibility = VISIBLE
            ribbonView?.text = ribbon.ribbonText
            ribbonView?.setTextColor(ribbon.ribbonTextColor)
            // This colors the whole item, not only the ribbon label, with the ribbon's title
            // color.
            this.setBackgroundColor(ribbon.titleColor)
            // tints the first layer of the ribbon background
            val drawable = ribbonView?.background as LayerDrawable
            // SRC_IN keeps the shape and alpha of layer 0 and replaces its colors with
            // ribbonColor, while the other layers keep their own colors.
            val darkerColor = drawable.getDrawable(0)
            darkerColor.setColorFilter(ribbon.ribbonColor, PorterDuff.Mode.SRC_IN)
        } else {
            // Without a ribbon, the label takes no space and the item's background color is left
            // as it was.
            ribbonView?.visibility = GONE
        }

    }
}
