/*
 * A Toolbar that inflates its own layout holding a logo image and a title text, and shows only one
 * of the two at a time. Injection must come before the navigation icon and colour setup, because
 * both read injected fields. bindMenu rebuilds the menu from copies of plain items plus one item
 * per enabled command. Clicks on command items run the stored action, and the client listener
 * receives all other clicks. Configuration values and page colour changes recolour the icons and
 * title, and saveState and restoreState keep the title and logo URI in a Bundle.
 */
package com.ralsavia.paperlitsp.presentation.view.component;

import android.animation.Animator;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ralsavia.paperlitcore.configuration.ConfigItemsView;
import com.ralsavia.paperlitcore.configuration.ToolbarCommand;
import com.ralsavia.paperlitsp.R;
import com.ralsavia.paperlitsp.ui.binding.ViewBinding;
import com.ralsavia.paperlitsp.di.navigation.RalsaviaUriParser;
import com.ralsavia.paperlitsp.command.ActionCommand;
import com.ralsavia.paperlitsp.util.Injector;
import com.ralsavia.paperlitsp.bitmapcache.ImageLoader;
import com.ralsavia.paperlitsp.presentation.view.ListLayoutProvider;
import com.ralsavia.paperlitsp.presentation.view.activity.PPNativeHomeActivity;
import com.ralsavia.reader.model.PageController;
import com.ralsavia.reader.support.CompatUtils;
import com.ralsavia.reader.support.RalsaviaUtilities;
import com.ralsavia.reader.n.drawable.BitmapDrawableLoader;
import com.ralsavia.reader.view.PPTextView;

import java.util.ArrayList;
import java.util.List;

public class CustomToolbar extends Toolbar implements Toolbar.OnMenuItemClickListener, PageController.PageListener {

	PageController pageController;
	ImageLoader imageLoader;
	ConfigItemsView configuration;
	BitmapDrawableLoader drawableFactory;
	ListLayoutProvider host;

	@BindView(R.id.native_home_activity_logo)
	CachedUrlImageView toolbarLogo;
	@BindView(R.id.native_home_activity_toolbar_first_level_title)
	PPTextView toolbarTitle;

	/**
	 * Animated burger and arrow drawable whose tint follows page colour changes.
	 */
	private NavigationIcon navigationIcon;

	/**
	 * The activity passed to bindMenu. It is used to build command actions and, on a command
	 * click, is cast to PPNativeHomeActivity. It is cleared on detach.
	 */
	private android.support.v4.app.FragmentActivity fragmentManager;

	/**
	 * Maps a menu item id to the action built from a command URL. It stays null until commands are
	 * bound, and an item counts as a command item only while it has an entry here.
	 */
	private SparseArray<ActionCommand> commandHandlers;

	/**
	 * The client listener. The toolbar itself always receives clicks first and forwards only
	 * non-command items to it.
	 */
	private Toolbar.OnMenuItemClickListener itemClickListener;

	/**
	 * Checked checkable items use selectedColor and unchecked ones use unselectedColor. Command
	 * items and non-checkable items use tintColor. Each colour starts from a resource and can be
	 * replaced by configuration.
	 */
	private int unselectedColor;
	private int selectedColor;
	private int tintColor;

	public CustomToolbar(Context context) {
		super(context);
		init(context);
	}

	public CustomToolbar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public CustomToolbar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		View view = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.custom_toolbar, this);

		// The layout is inflated into this toolbar, so the returned view is this toolbar and
		// ButterKnife finds the logo and title among its children.
		ButterKnife.bind(this, (ViewGroup) view);

		if (!isInEditMode()) {
			Injector.inject(this);
		}

		setNavigationIcon(context);
		setupColors(context);
		// Passing null installs this toolbar as the real click listener with no client listener
		// yet.
		setOnMenuItemClickListener(null);
	}

	private void setNavigationIcon(Context context) {
		navigationIcon = new NavigationIcon(context, pageController.getLastPage(), NavigationIcon.Style.THIN);
		setNavigationIcon(navigationIcon);
		setNavigationContentDescription(R.string.sp_menu);
	}

	private void setupColors(Context context) {
		unselectedColor = CompatUtils.getColor(context, R.color.primary_background_color_3);
		selectedColor = CompatUtils.getColor(context, R.color.accent_background_color_1);
		tintColor = CompatUtils.getColor(context, R.color.primary_tint_color_1);

		// Each binding converts a configuration value with getColorOrDefault, keeping the current
		// colour as the default, and then recolours every menu icon.
		configuration.setItemHolder(R.string.key_primary_background_color_1, new ViewBinding(this) {
			@Override
			public void bind(Object value) {
				// The background falls back to the resource colour, because no field stores it.
				int bkgColor = RalsaviaUtilities.getColorOrDefault(value.toString(), CompatUtils.getColor(getContext(), R.color.primary_background_color_1));
				setBackgroundColor(bkgColor);
				refreshColors();
			}
		});

		configuration.setItemHolder(R.string.key_accent_background_color_1, new ViewBinding(this) {
			@Override
			public void bind(Object value) {
				selectedColor = RalsaviaUtilities.getColorOrDefault(value.toString(), selectedColor);
				refreshColors();
			}
		});

		configuration.setItemHolder(R.string.key_primary_background_color_3, new ViewBinding(this) {
			@Override
			public void bind(Object value) {
				unselectedColor = RalsaviaUtilities.getColorOrDefault(value.toString(), unselectedColor);
				refreshColors();
			}
		});

		configuration.setItemHolder(R.string.key_primary_tint_color_1, new ViewBinding(this) {
			@Override
			public void bind(Object value) {
				tintColor = RalsaviaUtilities.getColorOrDefault(value.toString(), tintColor);
				refreshColors();
			}
		});

		// Registers for page colour changes; onDetachedFromWindow removes the listener again.
		pageController.addPageListener(this);

		setTitleTextColor(tintColor);
		toolbarTitle.setTextColor(tintColor);
	}

	@Override
	public void setOnMenuItemClickListener(Toolbar.OnMenuItemClickListener listener) {
		itemClickListener = listener;
		// The superclass always receives this toolbar, so onMenuItemClick can route command items
		// before the client listener sees anything.
		super.setOnMenuItemClickListener(this);
	}

	/**
	 * fragmentManager must be stored before populateMenu, because building each command's action
	 * reads it.
	 */
	public void bindMenu(android.support.v4.app.FragmentActivity fragmentManager, List<MenuItem> menuItems, List<ToolbarCommand> commands) {
		this.fragmentManager = fragmentManager;

		populateMenu(menuItems, commands);
	}

	private void clearMenu() {
		getMenu().clear();
	}

	private void clearCommandHandlers() {
		if (commandHandlers != null) {
			commandHandlers.clear();
			commandHandlers = null;
		}
	}

	private void populateMenu(List<MenuItem> menuItems, List<ToolbarCommand> commands) {
		addMenuItems(menuItems);
		addCommands(commands);
		refreshColors();
	}

	private void addMenuItems(List<MenuItem> menuItems) {
		clearMenu();

		if (menuItems != null) {
			for (MenuItem menuItem : menuItems) {
				MenuItem copiedItem = copyMenuItem(menuItem);
				copiedItem.setChecked(menuItem.isChecked());
				copiedItem.setCheckable(menuItem.isCheckable());
				copiedItem.setIcon(menuItem.getIcon());
				copiedItem.setVisible(menuItem.isVisible());
				// Every copied item is forced to show as an action, whatever its own setting was.
				copiedItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			}
		}
	}

	private MenuItem copyMenuItem(MenuItem toCopy) {
		return getMenu().add(
				toCopy.getGroupId(),
				toCopy.getItemId(),
				toCopy.getOrder(),
				toCopy.getTitle());
	}

	private void addCommands(List<ToolbarCommand> commands) {
		clearCommandHandlers();

		if (commands != null) {
			commandHandlers = new SparseArray<ActionCommand>();
			// The list position becomes the menu item id, so disabled commands leave gaps. For
			// example, with commands A (disabled), B and C, B gets id 1 and C gets id 2.
			for (int i = 0; i < commands.size(); i++) {
				ToolbarCommand command = commands.get(i);
				if (command.isEnabled()) {
					addCommand(i, command);
				}
			}
		}
	}

	private void addCommand(int id, ToolbarCommand command) {
		try {
			MenuItem menuItem = getMenu().add(0, id, 0, command.getTitle());
			menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

			// Icons are requested at 24dp square, converted to pixels for this screen.
			int imageSize = RalsaviaUtilities.dpToPx(getContext(), 24);
			imageLoader.loadAsync(command.getIconUrl(),
					imageSize,
					imageSize,
					bitmap -> {
						menuItem.setIcon(new BitmapDrawable(getResources(), bitmap));
						refreshColors();
					});
			// The action is built from the command URL after the item has been added. If building
			// throws, the item stays in the menu with no handler, and a click on it is treated as
			// an ordinary item.
			commandHandlers.put(menuItem.getItemId(), RalsaviaUriParser.parse(fragmentManager, command.getUrl()).navigate());
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		boolean executed = false;

		// Checked state and colours are updated before dispatch, for command items and plain items
		// alike.
		setMenuItemChecked(item);
		refreshColors();

		if (!isCommandItem(item)) {
			if (itemClickListener != null) {
				itemClickListener.onMenuItemClick(item);
			}
		} else {
			((PPNativeHomeActivity) fragmentManager).setActiveSection(0);
			executed = executeCommand(item);
		}

		// Only command clicks report true; the client listener's own return value is ignored.
		return executed;
	}

	private boolean executeCommand(MenuItem item) {
		// This is reached only after isCommandItem has found a handler, so the lookup is non-null.
		ActionCommand command = commandHandlers.get(item.getItemId());
		command.execute();
		return true;
	}

	private boolean isCommandItem(MenuItem item) {
		return commandHandlers != null && commandHandlers.get(item.getItemId()) != null;
	}

	private void setMenuItemChecked(MenuItem toSet) {
		// A click on a non-checkable item leaves the selection alone. A checkable click unchecks
		// every item and then checks the clicked one, giving single selection across the whole
		// menu.
		if (isCheckableItem(toSet)) {
			int size = getMenu().size();
			for (int i = 0; i < size; i++) {
				getMenu().getItem(i).setChecked(false);
			}
			toSet.setChecked(true);
		}
	}

	/**
	 * The title and logo come from the bundle, and the menu is rebuilt from its current plain
	 * items plus the given commands. Failures while rebuilding are printed and otherwise ignored.
	 */
	public void restoreState(android.support.v4.app.FragmentActivity fragmentManager, Bundle savedInstanceState, List<ToolbarCommand> commands) {
		restoreTitle(savedInstanceState);
		restoreLogo(savedInstanceState);

		try {
			bindMenu(fragmentManager, getMenuItems(), commands);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private List<MenuItem> getMenuItems() {
		List<MenuItem> menuItems = new ArrayList<>();
		for (int i = 0; i < getMenu().size(); i++) {
			MenuItem item = getMenu().getItem(i);
			// Command items are left out: bindMenu adds them again from the commands.
			if (!isCommandItem(item)) {
				menuItems.add(item);
			}
		}
		return menuItems;
	}

	private void restoreTitle(Bundle state) {
		// Keys end with this view's id, so toolbars with different ids don't overwrite each
		// other's entries.
		setToolbarTitle(state.getString("toolbarTitle" + getId()));
	}

	private void restoreLogo(Bundle state) {
		Uri logo = state.getParcelable("toolbarLogo" + getId());

		// No logo entry is saved when none was shown, so a missing key leaves the header as
		// restoreTitle set it.
		if (logo != null) {
			setToolbarLogo(logo);
		}
	}

	public void saveState(Bundle state) {
		saveLogo(state);
		saveTitle(state);
	}

	private void saveTitle(Bundle state) {
		state.putString("toolbarTitle" + getId(), getToolbarTitle());
	}

	private void saveLogo(Bundle state) {
		if (toolbarLogo != null) {
			// setToolbarLogo stores the logo URI as the image view's tag and clearHeader removes
			// it, so only a logo that is currently shown gets saved.
			Uri logoUri = (Uri) toolbarLogo.getTag();
			if (logoUri != null) {
				state.putParcelable("toolbarLogo" + getId(), logoUri);
			}
		}
	}

	private void setSelectedMenuItemColor(int color) {
		selectedColor = color;
		refreshColors();
	}

	private void setUnselectedMenuItemColor(int color) {
		unselectedColor = color;
		refreshColors();
	}

	private void refreshColors() {
		Menu menu = getMenu();
		int size = menu.size();

		for (int i = 0; i < size; i++) {
			MenuItem item = menu.getItem(i);
			Drawable icon = item.getIcon();

			if (icon != null) {
				// SRC_IN recolours the icon's opaque pixels with one flat colour while keeping its
				// shape.
				icon.setColorFilter(itemColor(item), PorterDuff.Mode.SRC_IN);
			}
		}
	}

	private int itemColor(MenuItem item) {
		// For example, a checked checkable plain item gets selectedColor, while a command item
		// gets tintColor even when checked.
		if (hasCommand(item) || !item.isCheckable()) {
			return tintColor;
		} else {
			return item.isChecked() ? selectedColor : unselectedColor;
		}
	}

	private boolean hasCommand(MenuItem item) {
		return commandHandlers != null && commandHandlers.get(item.getItemId()) != null;
	}

	private boolean isCheckableItem(MenuItem toCheck) {
		return toCheck.isCheckable();
	}

	public void setToolbarLogo(Uri url) {
		clearHeader();
		// A URI with no scheme is loaded at once by the drawable loader. Any other URI goes
		// through the cached image view's download.
		if (isRelativeUri(url)) {
			BitmapDrawable image = drawableFactory.load(url.toString(), -1);
			toolbarLogo.setImageDrawable(image);
		} else {
			toolbarLogo.setImageURI(url);
		}
		// The tag is what saveLogo reads back.
		toolbarLogo.setTag(url);
		toolbarLogo.setVisibility(VISIBLE);
	}

	private boolean isRelativeUri(Uri uri) {
		return uri.getScheme() == null;
	}

	public void setToolbarTitle(String title) {
		clearHeader();
		toolbarTitle.setText(title);
		toolbarTitle.setVisibility(VISIBLE);
	}

	/**
	 * Hides both the title and the logo, so only whichever setter runs next is visible.
	 */
	private void clearHeader() {
		toolbarTitle.setText(null);
		toolbarTitle.setVisibility(GONE);
		toolbarLogo.setVisibility(GONE);
		toolbarLogo.setTag(null);
	}

	public String getToolbarTitle() {
		return toolbarTitle.getText().toString();
	}

	public void animateToArrow() {
		navigationIcon.setState(NavigationIcon.State.ARROW);
		navigationIcon.start();
	}

	public void animateToBurger(Runnable onEnd) {
		navigationIcon.setState(NavigationIcon.State.BURGER);
		navigationIcon.setAnimatorListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) { }

			@Override
			public void onAnimationRepeat(Animator animation) { }

			@Override
			public void onAnimationEnd(Animator animation) {
				// onEnd is posted to a Handler on the current thread, so it runs after this
				// callback returns. The listener is then removed, so later animations don't run
				// onEnd again.
				new Handler().post(onEnd);
				navigationIcon.setAnimatorListener(null);
			}

			@Override
			public void onAnimationCancel(Animator animation) { }
		});
		navigationIcon.start();
	}

	@Override
	public void onPageChanged(int color) {
		// The page colour overrides the tint for the title and navigation icon only; menu icons
		// keep their colours.
		setTitleTextColor(color);
		toolbarTitle.setTextColor(color);
		navigationIcon.setTint(color);
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();

		pageController.removePageListener(this);
		fragmentManager = null;
		itemClickListener = null;

		// The map is emptied but not set to null, so isCommandItem and hasCommand return false for
		// every item afterwards.
		if (commandHandlers != null) {
			commandHandlers.clear();
		}
	}
}
