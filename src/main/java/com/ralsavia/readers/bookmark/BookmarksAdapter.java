/*
 * Shows the shared bookmark list as rows with a thumbnail, title, kicker and remove button, and
 * opens a tapped bookmark through the launcher. getView first points the holder field at a new or
 * recycled row, and each bind method then fills that row, so setupHolder must run first. Opening
 * reads the publication, issue and page from the bookmark's unique id, or from the item itself.
 */
package com.ralsavia.readers.bookmark;

import android.content.Context;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ralsavia.reader.PPApplication;
import com.ralsavia.reader.callbacks.ReaderCallbacks;
import com.ralsavia.reader.fragment.dialogs.LoadingDialog;
import com.ralsavia.reader.model.favorites.FavoriteItem;
import com.ralsavia.reader.model.favorites.FavoritesList;
import com.ralsavia.reader.model.favorites.store.FavoriteStore;
import com.ralsavia.reader.support.ThemeColorHelper;
import com.ralsavia.reader.view.PPTextView;
import com.ralsavia.readers.R;
import com.ralsavia.readers.ReaderInjectors;

import java.util.List;

/**
 * Adapts bookmark items for display in a list
 */
public class BookmarksAdapter extends BaseAdapter {

	/**
	 * Taken from the application instance. The store adds to and removes from this same list, so
	 * the rows change once notifyDataSetChanged runs.
	 */
	private final FavoritesList bookmarks;
	private final FavoriteStore store;
	private final BookmarksFragment fragment;

	/**
	 * Row most recently set up by getView. The bind methods read it rather than taking the row as
	 * a parameter.
	 */
	private ViewHolder holder;
	private final FragmentActivity activity;
	private final ThemeColorHelper styler;

	/**
	 * Package-visible so BookmarksAdapterBinder can assign it. openBookmark calls it without a
	 * null check, so it must be set before a row is tapped.
	 */
	ReaderCallbacks launcher;

	private static class ViewHolder {

		View itemView;

	}

	public BookmarksAdapter(BookmarksFragment fragment) {
		bookmarks = PPApplication.getInstance().getSearchFilter();
		store = new FavoriteStore();

		styler = new ThemeColorHelper();

		ReaderInjectors.injectBookmarksAdapter(this);

		this.fragment = fragment;
		this.activity = fragment.getActivity();
	}

	@Override
	public int getCount() {
		return bookmarks.size();
	}

	@Override
	public Object getItem(int position) {
		return bookmarks.get(position);
	}

	@Override
	public long getItemId(int position) {
		return bookmarks.get(position).getUniqueId().hashCode();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		setupHolder(convertView, parent);

		final FavoriteItem item = bookmarks.get(position);
		bindThumbnail(item);
		bindTitle(item);
		bindKicker(item);
		bindRemoveButton(item);
		// Binds by position; the click opens the item at the same index of the displayed list.
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				openItem(position);
			}
		});

		return holder.itemView;
	}

	private void bindThumbnail(final FavoriteItem item) {

		ImageView image = (ImageView) this.holder.itemView.findViewById(R.id.toc_image);
		Uri imagem = (item.getImageUrl() != null) ? Uri.parse(item.getImageUrl()) : null;
		image.setImageURI(imagem);
	}

	private void openItem(int position) {
		LoadingDialog dialog = new LoadingDialog();
		dialog.show(activity.getSupportFragmentManager(), "loading_dialog");

		// Takes the item from the displayed list, so the index matches the tapped row of
		// bookmarks.
		FavoriteItem item = bookmarks.get(position);

		// The unique id is read as a URI whose first two path segments are the publication and the
		// issue; an id with fewer segments throws here.
		Uri testUri = Uri.parse(item.getUniqueId());
		List<String> pathSegments = testUri.getPathSegments();
		String publicationId = pathSegments.get(0);
		String issueId = pathSegments.get(1);
		openBookmark(item, pathSegments, publicationId, issueId);
	}

	private void openBookmark(FavoriteItem item, List<String> pathSegments, String publicationId, String issueId) {
		String variantType;
		int page;
		boolean preview = false;
		// Three segments carry the page in the id: segments pub, iss, 12 give page 12 and variant
		// none. Any other count takes every field, including the preview flag, from the item.
		if (pathSegments.size() == 3) {
			page = Integer.parseInt(pathSegments.get(2));
			variantType = "none";
		} else {
			publicationId = item.getPublicationId();
			issueId = item.getIssueId();
			variantType = item.getVariantType();
			page = item.getPage();
			preview = item.getIssuePreview();
		}
		// Tests the item's own variant, not the local one, in both branches: an hpub item at page
		// 12 opens page 11, and any other variant opens page 13.
		if (item.getVariantType().equalsIgnoreCase("hpub")) {
			page = page - 1;
		} else {
			page = page + 1;
		}
		launcher.onAudioRequested(activity, publicationId, issueId, "", "", variantType, "",
                "", page, preview,  null);
	}

	private void bindTitle(FavoriteItem item) {
		PPTextView textView = (PPTextView) this.holder.itemView.findViewById(R.id.toc_title_name);
		styler.applyTextColor(activity.getResources(), "ui-panels-text", R.color.panels_text, textView);
		textView.setText(item.getSubtitle());
	}

	private void bindKicker(FavoriteItem item) {
		PPTextView textView = (PPTextView) this.holder.itemView.findViewById(R.id.toc_kicker_name);
		styler.applyTextColor(activity.getResources(), "ui-panels-secondary-text",
				R.color.panels_secondary_text, textView);
		String txtTitle = item.getTitle();
		// Hidden for a null or empty title and made visible again otherwise, because a recycled
		// row may arrive hidden.
		if ((txtTitle) == null || txtTitle.equals("")) {
			textView.setVisibility(View.GONE);
		} else {
			textView.setVisibility(View.VISIBLE);
			textView.setText(txtTitle);
		}
	}

	private void bindRemoveButton(final FavoriteItem item) {
		ImageView listIcon = (ImageView) this.holder.itemView.findViewById(R.id.remove_bookmark);
		// Replaced on every getView, so the captured item matches what the row shows. After
		// removal the list redraws, the fragment re-checks its add button and the menu is rebuilt.
		listIcon.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				removeBookmark(item);
				BookmarksAdapter.this.notifyDataSetChanged();
				fragment.refreshAddButton();
				activity.invalidateOptionsMenu();
			}
		});
	}

	private void setupHolder(View convertView, ViewGroup parent) {
		// With no row to reuse, inflate one and tag it with its holder; a recycled row gives its
		// holder back from the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			holder.itemView = inflater.inflate(R.layout.reader_bookmark_list_item, parent, false);
			holder.itemView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
	}

	public boolean isBookmarked(FavoriteItem item) {
		return bookmarks.contains(item);
	}

	public void removeBookmark(FavoriteItem item) {
		store.removeFavorite(item, bookmarks);
	}

	public void addBookmark(FavoriteItem item) {
		store.addFavorite(item, bookmarks);
	}

}
