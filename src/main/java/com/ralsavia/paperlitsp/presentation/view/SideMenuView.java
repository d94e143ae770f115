/*
 * Describes a side menu: it builds items with either a named or an int icon, installs them, opens,
 * closes and toggles the menu, reports its state, sets the active section and exposes the billing
 * service.
 */
package com.ralsavia.paperlitsp.presentation.view;

import com.ralsavia.billing.services.BillingSPService;
import com.special.ResideMenu.ResideMenuItem;

import java.util.List;

public interface SideMenuView {
    ResideMenuItem createMenuItemWithIcon(String title, String iconName, int src);

    ResideMenuItem createMenuItem(String title, int iconName, int src);

    void setMenuItems(List<ResideMenuItem> ResideMenuItems,int animationSource);

    void closeMenu();

    boolean isMenuOpen();

    BillingSPService getBillingService();

    void setActiveSection(int section);

    void toggleMenu();

    boolean isMenuVisible();

    /**
     * Shows (View.VISIBLE) or hides (View.GONE) the loading spinner.
     */
    void setLoadingVisibility(int status);
}
