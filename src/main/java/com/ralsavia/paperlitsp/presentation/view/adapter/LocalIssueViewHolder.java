/*
 * Binds a locally saved FavoriteItem into a cell. The cover is decoded from the file at the item's
 * image path, the publication name is found in the PublicationList by the first path segment of
 * the item's unique id, and title and subtitle fill the issue-name and page-number views.
 * Dependencies are injected after the publication list is stored.
 */
package com.ralsavia.paperlitsp.presentation.view.adapter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;

import com.ralsavia.paperlitcore.configuration.ConfigItemsView;
import com.ralsavia.paperlitcore.domain.PublicationList;
import com.ralsavia.paperlitsp.presentation.factory.LibraryIssueFactory;
import com.ralsavia.paperlitsp.presentation.view.ListLayoutProvider;
import com.ralsavia.paperlitsp.util.Injector;
import com.ralsavia.reader.model.favorites.FavoriteItem;

import java.io.File;

public class LocalIssueViewHolder extends SPViewHolder<FavoriteItem> {

    private final PublicationList publicationList;


    public LocalIssueViewHolder(PublicationList publicationList, ConfigItemsView configItemsView,
            int displayMode, View view, LibraryIssueFactory displayOptions, ListLayoutProvider
            styler) {
        super(configItemsView, displayMode, view, displayOptions, styler);
        this.publicationList = publicationList;
        Injector.inject(this);
    }

    @Override
    protected void bindPosition(int position) {
        styler.bindCover(displayMode, context, theme, this, position);
    }

    @Override
    protected void bindPrimaryText() {
        // Clear the previous image before loading the cover
        coverImageView.setImageBitmap(null);

        String imagePath = item.getImageUrl();
        if (imagePath != null) {
            File fileToLoad = new File(imagePath);
            if (fileToLoad.exists()) {
                try {
                    Bitmap bm = BitmapFactory.decodeFile(fileToLoad.getAbsolutePath());
                    coverImageView.setImageBitmap(bm);
                } catch (OutOfMemoryError e) {
                    System.gc();
                }
            }

        }
    }

    @Override
    protected void bindDetails() {
        // nothing to be done
    }

    @Override
    protected void bindSelection(boolean showElementInfo) {
        Uri uri = Uri.parse(item.getUniqueId());

        String path = uri.getPath();
        if (path != null && publicationNameTextView != null) {
            // A leading slash makes element 0 empty, so "/folder1/issue" gives the folder id
            // "folder1" at index 1.
            String[] issuePath = path.split("/");

            String folderId = issuePath[1];

            int savedIndex = publicationList.indexOfPublicationId(folderId);
            // An unknown folder id leaves the publication text as it was.
            if (savedIndex != -1) {
                String publicationName = publicationList.getItem(savedIndex).getPublicationName();

                publicationNameTextView.setText(publicationName);
            }
        }

        if (issueNameTextView != null) {
            issueNameTextView.setText(item.getTitle());
        }

        // The subtitle goes into the page-number view, and that view is forced visible every bind.
        if (elementPageNumberTextView != null) {
            elementPageNumberTextView.setText(item.getSubtitle());
            elementPageNumberTextView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void bindPrice() {
        // nothing to be done
    }

    @Override
    protected void bindPublicationName() {
        // nothing to be done
    }

    @Override
    protected void bindPreview() {
        // nothing to be done
    }

    @Override
    protected void bindActionButton(android.support.v4.app.FragmentActivity activity) {
        // nothing to be done
    }
}
