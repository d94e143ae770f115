package com.ralsavia.folioreader;

import android.content.res.Configuration;
import android.text.TextUtils;
import android.util.Log;

import com.ralsavia.folioreader.content.ContentResource;
import com.ralsavia.reader.PPApplication;
import com.ralsavia.readers.LinkOpenListener;

import java.util.ArrayList;
import java.util.List;

class NavigationHandler implements LinkOpenListener {

    private final PPFolioReaderActivity activity;

    NavigationHandler(PPFolioReaderActivity activity) {
        this.activity = activity;
    }

    /**
     * Opens a page given its target URL.
     * <p>
     * If the URL uses a navto:// scheme, perform a content navigation with that URL. If uses a goto:// scheme, changes the application view state (sections, library etc...). In all other
     * cases, the URL is opened through the application.
     * 
     * @param url The URL to open.
     * @param requestConfirmation A Boolean value indicating whether the user should be prompted before opening the URL.
     * 
     * @param openInApplication true to open the url in application, false otherwise.
     */
    @Override
    public void onLinkOpened(String url, boolean requestConfirmation, boolean openInApplication) {
        Log.d("Ralsavia", String.format("FolioReader.NavigateTo - url: %s, requestConfirmation: %s, openInApplication: %s", url, requestConfirmation, openInApplication));

        if (url != null) {
            if (url.startsWith("navto:")) {
                navigateInternal(url, requestConfirmation);
            } else if (url.startsWith("goto:")) {
                handleGoto(url);
            } else {
                openExternal(url, requestConfirmation, openInApplication);
            }
        }
    }

    private void navigateInternal(String url, boolean requestConfirmation) {
        Log.d("Ralsavia", String.format("FolioReader.NavigateTo - url: %s, requestConfirmation: %s, internal link", url, requestConfirmation));

        String cleanUrl = url.substring("navto://".length());
        String[] components = splitUrl(cleanUrl);

        // The anchor is used only when exactly two parts come back: a#b#c gives three parts and no
        // anchor, and a# gives one part because split drops trailing empty strings.
        String anchor = components.length == 2 ? components[1] : null;

        ContentStackData contentStack;
        if (isRelativeUrl(cleanUrl)) {
            // relative/3 yields 3 for getPageAt; a non-numeric page number makes Integer.valueOf
            // throw NumberFormatException out of this method.
            String pageToNavigateString = components[0].substring("relative/".length());
            int pageToNavigateIndex = Integer.valueOf(pageToNavigateString);
            contentStack = activity.getPageAt(pageToNavigateIndex);
        } else {
            String pageToNavigateId = components[0];
            contentStack = activity.findPage(pageToNavigateId);
        }

        if (contentStack != null) {

            // The anchor is applied before showContentPage, so the page is already positioned when
            // it is shown.
            if (!TextUtils.isEmpty(anchor)) {
                navigateToAnchor(contentStack, anchor);
            }

            activity.showContentPage(contentStack);
        }
    }

    private String[] splitUrl(String url) {
        String[] components;

        if (url.indexOf('#') != -1) {
            components = url.split("#");
        } else {
            components = new String[] { url };
        }

        return components;
    }

    private boolean isRelativeUrl(String url) {
        return url.startsWith("relative/");
    }

    /**
     * If the stack has a web content asset for the current orientation, the anchor is handed to it
     * through setName; otherwise the anchor is read as a page position among that orientation's
     * assets and scrolled to.
     */
    private void navigateToAnchor(ContentStackData contentStack, String anchor) {
        List<AssetData> assets = contentStack.getAssets();
        if (assets != null && assets.size() > 0) {
            boolean isLandscape = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;

            AssetData stack = findSupportedStack(assets, isLandscape);
            // Navigation stack exists
            if (stack != null) {
                stack.setName(anchor);
            } else { // navigation stack does not exist, set scrollTo
                int count = contentStack.countAssets(isLandscape);
                int maxPosition = count - 1;
                // Example: 5 assets give maxPosition 4, and anchor 2.5 gives position 2.5, so
                // scrollToPage gets page 2 with glide 0.5 when smooth scrolling applies; anchor 9
                // is clamped to 4 with glide 0.
                float position = parsePosition(anchor, maxPosition);
                float glide = computeOffset(contentStack, maxPosition, position);
                activity.scrollToPage((int) position, glide);
            }
        }
    }

    /**
     * Returns the first asset of the matching orientation that has at least one rendition that is
     * both web and content, or null. The inner break only leaves the rendition loop, hence the
     * second check.
     */
    private AssetData findSupportedStack(List<AssetData> assets, boolean isLandscape) {
        AssetData stack = null;

        for (int i = 0; i < assets.size(); i++) {

            AssetData s = assets.get(i);
            if (s != null && s.isLandscape() == isLandscape) {
                ArrayList<ContentResource> resources = s.getRenditions();
                for (int j = 0; j < resources.size(); j++) {
                    ContentResource r = resources.get(j);

                    if (r != null && r.isWeb() && r.isContent()) {
                        stack = s;
                        break;
                    }
                }

                if (stack != null) {
                    break;
                }
            }
        }

        return stack;
    }

    /**
     * first maps to 0 and last to maxPosition, numbers are clamped to the range 0 to maxPosition,
     * and an empty or non-numeric anchor falls through to 0 because the NumberFormatException is
     * caught.
     */
    private float parsePosition(String anchor, int maxPosition) {

        float position = 0;

        boolean isAnchorEmpty = TextUtils.isEmpty(anchor);
        try {
            if (!isAnchorEmpty) {
                switch (anchor) {
                case "first":
                    position = 0;
                    break;
                case "last":
                    position = maxPosition;
                    break;
                default:
                    float parsePosition = Float.parseFloat(anchor);
                    if (parsePosition < 0) {
                        position = 0;
                    } else if (parsePosition > maxPosition) {
                        position = maxPosition;
                    } else {
                        position = parsePosition;
                    }

                    break;
                }
            }
        } catch (NumberFormatException nfe) {

        }

        return position;
    }

    private float computeOffset(ContentStackData contentStack, int maxPosition, float position) {
        float offset = 0;

        int orientation = activity.getResources().getConfiguration().orientation;

        // The fractional part is kept only below the last position and when the stack
        // smooth-scrolls for the current orientation: position 2.5 gives 0.5.
        if (position < maxPosition && contentStack.shouldSmoothScroll(orientation)) {
            offset = position - (int) position;
        }

        return offset;
    }

    private void handleGoto(String url) {

        String currentUrlGoto = url.substring("goto://".length());
        if (!TextUtils.isEmpty(currentUrlGoto)) {
            String[] parts = currentUrlGoto.split("/");
            if (parts.length == 2) {
                String tag = parts[0];
                String value = parts[1];

                // goto://ApplicationViewState/sections or goto://ApplicationViewState/library
                if (tag.equalsIgnoreCase("ApplicationViewState")) {

                    int action = -1;

                    // Tags are compared case-insensitively, but this switch on value is
                    // case-sensitive, so Sections leaves action at -1 and nothing happens.
                    switch (value) {
                    case "sections":
                        action = 0;
                        break;

                    case "library":
                        action = 1;
                        break;
                    }

                    switch (action) {
                    case 0: // sections
                        activity.openTableOfContents();
                        break;
                    case 1: // library
                        activity.finish();
                        break;
                    default: // stay in the current mode

                        break;
                    }
                }
                // goto://FolioNavigation/lastview
                else if (tag.equalsIgnoreCase("FolioNavigation")) {
                    if (value.equalsIgnoreCase("lastview")) {
                        activity.goBack();
                    }
                }
            }
        }
    }

    /**
     * Opens an URL through the application, adding the hardware acceleration parameter and the browser fragment.
     * 
     * @param url The URL to open
     * @param requestConfirmation A Boolean value indicating whether the user should be prompted before opening the URL.
     * 
     * @param openInApplication true to open the url in application, false otherwise.
     */
    private void openExternal(String url, boolean requestConfirmation, boolean openInApplication) {

        // Uses & when a query already exists, else ?, so page?id=1 becomes
        // page?id=1&hwacceleration=true#ppbt=browser when opened.
        if (url.indexOf('?') != -1) {
            url = url + "&hwacceleration=true";
        } else {
            url = url + "?hwacceleration=true";
        }

        PPApplication.openUrl(activity, url + "#ppbt=browser");

        // The logged URL includes the added parameter but not the browser fragment.
        Log.d("Ralsavia", String.format("FolioReader.NavigateTo - url: %s, requestConfirmation: %s, openInApplication: %s", url, requestConfirmation, openInApplication));
    }

}
