/*
 * Stores favorites as PPBookmarks.json in a PPBookmarks directory through FileHelper, and keeps a
 * local copy of each favorite's image beside it. Every load first moves a legacy PPBookmarks.xml,
 * if one exists, into the JSON file and deletes the XML, then reads the JSON. A missing or
 * unreadable JSON file gives an empty list. Adding and removing change the caller's FavoritesList
 * in place, copy or delete the cached image, and then rewrite the whole file.
 */
package com.ralsavia.reader.model.favorites.store;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.ralsavia.reader.PPApplication;
import com.ralsavia.reader.model.favorites.FavoriteItem;
import com.ralsavia.reader.model.favorites.FavoritesList;
import com.ralsavia.reader.support.FileHelper;
import com.ralsavia.reader.logging.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.json.JSONException;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class FavoriteStore {
    private final String jsonFileName = "PPBookmarks.json";
    private final String storeName = "PPBookmarks";
    private final FileHelper fileStore;

    /**
     * Takes the context from PPApplication, so the application instance must exist before a store
     * is created.
     */
    public FavoriteStore() {
        final Context context = PPApplication.getInstance().getApplicationContext();
        fileStore = new FileHelper(context);
    }

    public void saveFavorites(FavoritesList favoritesList) {
        // toJson raises the Update counter by one in the written text only, not in the list.
        String favorites = favoritesList.toJson().toString();
        fileStore.writeString(favorites, storeName, jsonFileName);
    }

    public FavoritesList loadFavorites() {
        return loadFilteredFavorites((List<String>) null, (List<String>) null);
    }

    public FavoritesList loadFilteredFavorites(List<String> publicationIds, List<String> issueIds) {
        // Migration runs before reading, so a legacy XML file, if present, replaces the JSON file
        // and is then deleted. The filters do not apply to the migration, so all XML favorites
        // are carried over.
        migrateXmlFavorites(null, null);
        return loadJsonFavorites(publicationIds, issueIds);
    }

    // Converts a legacy XML bookmark file to JSON and removes it
    private void migrateXmlFavorites(List<String> publicationIds, List<String> issueIds) {
        InputStream input;
        final String xmlFileName = "PPBookmarks.xml";
        File bookmarks = fileStore.getDirectory(storeName, xmlFileName);
        if (bookmarks.exists()) {
            try {
                // If the file cannot be opened, nothing is saved and the XML file is kept.
                input = new FileInputStream(bookmarks);
            } catch (FileNotFoundException e) {
                ThrowableExtension.printStackTrace(e);
                return;
            }
            // parseXmlFavorites returns null only on a parse or read error. Returning here keeps
            // the XML, so the next load tries again.
            FavoritesList fromXml = parseXmlFavorites(input, publicationIds, issueIds);
            if (fromXml == null) {
                return;
            }
            // The migrated list replaces any existing JSON file; it is not merged with it.
            saveFavorites(fromXml);

            bookmarks.delete();
        }
    }

    private FavoritesList loadJsonFavorites(List<String> publicationIds, List<String> issueIds) {
        File bookmark = fileStore.getDirectory(storeName, jsonFileName);
        FavoritesList result;
        if (bookmark.exists()) {
            try {
                String content = fileStore.readAll(bookmark);
                result = new FavoritesList(content);
            } catch (IOException | JSONException e) {
                ThrowableExtension.printStackTrace(e);
                Logger.debug("Exception loadJsonBookmarksList() " + e.getMessage());
                // A corrupt or unreadable file gives an empty list with version 0. If that list is
                // later saved, it replaces the file.
                result = new FavoritesList(0);
            }
        } else {
            result = new FavoritesList(0);
        }
        return result;
    }

    private FavoritesList parseXmlFavorites(InputStream input, List<String> publicationIds, List<String> issueIds) {
        FavoritesList favorites = new FavoritesList(0);

        if (input != null) {
            try {
                XmlPullParser parser = Xml.newPullParser();
                // Namespace processing is off, so tags and attributes are read by their plain
                // names, and attribute lookups pass a null namespace.
                parser.setFeature("http://xmlpull.org/v1/doc/features.html#process-namespaces", false);
                // A null encoding lets the parser detect the encoding from the document.
                parser.setInput(input, null);

                int eventType = parser.getEventType();
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    if (eventType == XmlPullParser.START_TAG) {
                        String name = parser.getName();
                        if (name.equalsIgnoreCase("Favorites")) {
                            // The root "Favorites" tag carries the update counter. Tag names match
                            // in any letter case.
                            String update = parser.getAttributeValue(null, "Update");
                            favorites.setUpdateVersion(Integer.parseInt(update));
                        } else if (name.equalsIgnoreCase("Favorite")) {
                            // Each "Favorite" tag becomes one item. Its UniqueId goes through
                            // FavoriteItem's URI constructor, so it must follow that format.
                            String uniqueId = parser.getAttributeValue(null, "UniqueId");

                            if (matchesFilter(uniqueId, publicationIds, issueIds)) {
                                String bookmarkTitle = parser.getAttributeValue(null, "Title");
                                String bookmarkSubtitle = parser.getAttributeValue(null, "Subtitle");
                                String bookmarkImageUrl = parser.getAttributeValue(null, "ImageUrl");
                                String bookmarkAuthor = parser.getAttributeValue(null, "Author");
                                favorites.add(new FavoriteItem(uniqueId, bookmarkTitle, bookmarkSubtitle, bookmarkImageUrl, bookmarkAuthor));
                            }
                        }
                    }
                    // next() steps through every event, so Favorite tags are found at any depth.
                    eventType = parser.next();
                }
            } catch (XmlPullParserException | IOException e) {
                // On a parse error, null is returned so nothing is migrated.
                ThrowableExtension.printStackTrace(e);
                return null;
            }
        }

        return favorites;
    }

    private boolean matchesFilter(String uniqueId, List<String> publicationIds, List<String> issueIds) {
        boolean matches = true;
        if (!TextUtils.isEmpty(uniqueId)) {
            boolean hasIssues = issueIds != null && issueIds.size() > 0;
            boolean hasPublications = publicationIds != null && publicationIds.size() > 0;

            if (hasIssues || hasPublications) {
                Uri uri = Uri.parse(uniqueId);
                List<String> segments = uri.getPathSegments();

                String pubId = segments.get(0);
                String issueId = segments.get(1);

                matches = (!hasIssues || issueIds.contains(issueId)) && (!hasPublications || publicationIds.contains(pubId));
            }
        }
        return matches;
    }

    /**
     * Example: image /x/cover.jpg for publication P, issue I, page 7 gives P_I_007_cover.jpg.
     * After caching, imageUrl names that file. The startsWith check then keeps the name unchanged,
     * so deleteFile finds the same file that addFavorite wrote.
     */
    private String buildFileName(FavoriteItem bookmark) {
        File originalFile = new File(bookmark.getImageUrl());
        String prefix = bookmark.getPublicationId() + "_" + bookmark.getIssueId() + "_" + bookmark.getPageCode() + "_";
        String name = originalFile.getName();
        return name.startsWith(prefix) ? name : prefix + name;
    }

    public void deleteFile(FavoriteItem bookmark) {
        final String fileName = buildFileName(bookmark);
        File file = fileStore.getDirectory(storeName, fileName);

        // A missing file also returns false. Then only a warning is logged and removal goes on.
        final boolean deleted = file.delete();
        if (!deleted) {
            Log.w("Ralsavia", "Delete operation is failed.");
        }
    }

    public void addFavorite(FavoriteItem bookmark, FavoritesList bookmarksList) {
        // The image is copied before the item is stored. imageUrl is replaced by the path that
        // copyFileToPath returns, so the saved JSON points at the local copy.
        String imageUrl = cacheImage(bookmark);
        bookmark.setImageUrl(imageUrl);

        // New favorites go to the front of the list, and then the whole list is written.
        bookmarksList.add(0, bookmark);
        saveFavorites(bookmarksList);
    }

    private String cacheImage(FavoriteItem bookmark) {
        String imageUrl = bookmark.getImageUrl();
        final String cachedFileName = buildFileName(bookmark);
        File destinationFile = fileStore.getDirectory(storeName, cachedFileName);
        return fileStore.copyFileToPath(imageUrl, destinationFile);
    }

    public void removeFavorite(FavoriteItem bookmark, FavoritesList bookmarksList) {
        // Deletes the cached image first. Removal from the list then matches by unique id through
        // FavoritesList.remove.
        deleteFile(bookmark);

        bookmarksList.remove(bookmark);
        saveFavorites(bookmarksList);
    }
}
