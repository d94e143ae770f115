/*
 * Side-menu entry that throws away the base ResideMenuItem content and inflates sidebar_menu_item
 * in its place. It then fills the title view and the icon view from either a drawable id or a URL.
 * The overridden setIcon and setTitle write into the same inflated views.
 */
package com.ralsavia.paperlitsp.presentation.view.activity;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;

import com.ralsavia.paperlitsp.R;
import com.ralsavia.paperlitsp.presentation.view.component.CachedUrlImageView;
import com.ralsavia.reader.view.PPTextView;
import com.special.ResideMenu.ResideMenuItem;

public class ResideMenuItemView extends ResideMenuItem {
    public ResideMenuItemView(Context context, String url, String title) {

        super(context);
        // Clears what the base constructor added, so the R.id.title and R.id.icon lookups below
        // find the views of the inflated layout.
        this.removeAllViews();
        inflateLayout(context);
        bindTextAndUrlIcon(title, url);

    }

    public ResideMenuItemView(Context context, int icon, String title) {
        super(context);
        this.removeAllViews();
        inflateLayout(context);
        bindTextAndResourceIcon(title, icon);
    }


    private void inflateLayout(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this as the root attaches the inflated layout directly to the item.
        inflater.inflate(R.layout.sidebar_menu_item, this);
    }

    private void bindTextAndResourceIcon(String title, int iconResourceId) {
        setText(title);
        setResourceIcon(iconResourceId);
    }

    private void bindTextAndUrlIcon(String title, String iconUrl) {
        setText(title);
        setUrlIcon(iconUrl);
    }

    @Override
    public void setIcon(int icon) {
        setResourceIcon(icon);
    }

    @Override
    public void setTitle(String title) {
        setText(title);
    }

    private void setText(String title) {
        PPTextView titleView = (PPTextView) findViewById(R.id.title);
        titleView.setText(title);
    }

    private void setResourceIcon(int iconResourceId) {
        // -1 means no icon, and the icon view keeps whatever it had.
        if (iconResourceId != -1) {
            CachedUrlImageView iconView = (CachedUrlImageView) findViewById(R.id.icon);
            iconView.setImageResource(iconResourceId);
        }
    }

    private void setUrlIcon(String iconUrl) {
        CachedUrlImageView iconView = (CachedUrlImageView) findViewById(R.id.icon);
        // iconUrl must not be null, since Uri.parse throws NullPointerException on null.
        iconView.setImageURI(Uri.parse(iconUrl));
    }

}
