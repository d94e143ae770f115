/*
 * Tests NavigationHandler with a fake reader activity. setUp makes a folio with no stacks from
 * FolioXmlTest's helpers, builds two stacks by hand (an empty cover at position 0 and story from
 * STACK_XML at position 1), and subclasses PPFolioReaderActivity so that lookups go to those
 * stacks and every navigation call is written into calls. Each test then compares the order of
 * recorded calls with the links it opened.
 */
package com.ralsavia.folioreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.res.Resources;


import com.ralsavia.paperlitsp.AppStart;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * Links inside a folio: navto:// to a stack by id or relative position, with an anchor that scrolls
 * the stack or names a web page's target, and goto:// to the application's views.
 */
@RunWith(RobolectricTestRunner.class)
public class NavigationHandlerTest {

    /**
     * The navigation calls in the order the handler made them, for example "show story" or "scroll
     * 0 0.0".
     */
    private final List<String> calls = new ArrayList<>();
    private List<ContentStackData> stacks;
    private NavigationHandler handler;

    @Before
    public void setUp() throws Exception {
        // The app's services bound as Android binds them (the start does the same).
        AppStart.bindServices();
        // The tracker needs a list to write to, but these tests never read it, so a throwaway list
        // is passed.
        FolioXmlTest.register(new ArrayList<String>());
        Folio folio = new FolioFactory().createFolio(FolioXmlTest.writeIssue(true, FolioXmlTest.FOLIO_XML.replace(
                "<contentStack id='cover' subfolio='cover'/><contentStack id='story' subfolio='story'/>", "")));
        stacks = new ArrayList<>();
        // Cover comes from an empty contentStack element and has no regions, assets or overlays.
        stacks.add(new ContentStackData("cover", "cover", 768, 1024, folio, FolioXmlTest.parse("<contentStack/>")));
        stacks.add(new ContentStackData("story", "story", 768, 1024, folio, FolioXmlTest.parse(FolioXmlTest.STACK_XML)));
        handler = new NavigationHandler(new PPFolioReaderActivity() {
            @Override
            public Resources getResources() {
                return RuntimeEnvironment.getApplication().getResources();
            }

            @Override
            public ContentStackData getPageAt(int pagePosition) {
                // Positions past the end return null instead of throwing.
                return pagePosition < stacks.size() ? stacks.get(pagePosition) : null;
            }

            @Override
            public ContentStackData findPage(String href) {
                for (ContentStackData s : stacks) {
                    // The id match ignores case, as the stack lookup in FolioXmlTest does.
                    if (s.getId().equalsIgnoreCase(href)) {
                        return s;
                    }
                }
                return null;
            }

            @Override
            public void showContentPage(ContentStackData stackData) {
                calls.add("show " + stackData.getId());
            }

            @Override
            public void scrollToPage(int page, float offset) {
                calls.add("scroll " + page + " " + offset);
            }

            @Override
            protected void openTableOfContents() {
                calls.add("sections");
            }

            @Override
            public void goBack() {
                calls.add("back");
            }

            @Override
            public void finish() {
                calls.add("library");
            }
        });
    }

    @Test
    public void navtoOpensAStackByIdOrByPosition() {
        // The first two links show story and then cover (relative/0 lands on position 0 here),
        // while the unknown id records nothing.
        handler.onLinkOpened("navto://story", false, true);
        handler.onLinkOpened("navto://relative/0", false, true);
        handler.onLinkOpened("navto://nowhere", false, true);

        assertEquals("[show story, show cover]", calls.toString());
    }

    @Test
    public void anAnchorScrollsTheStackToAPageWithinItsRange() {
        // In portrait the story has one picture page, so any page number clamps to the first.
        handler.onLinkOpened("navto://story#5", false, true);
        // "#last" also ends at page 0, and each anchored link scrolls before it shows the stack,
        // which gives the pairs in the expected list.
        handler.onLinkOpened("navto://story#last", false, true);

        assertEquals("[scroll 0 0.0, show story, scroll 0 0.0, show story]", calls.toString());
    }

    @Test
    @Config(qualifiers = "land")
    public void anAnchorNamesTheTargetOfAWebPage() {
        handler.onLinkOpened("navto://story#intro", false, true);

        assertEquals("[show story]", calls.toString());
        assertEquals("intro", stacks.get(1).getAssets().get(1).getName());
        assertNull(stacks.get(1).getAssets().get(0).getName());
    }

    @Test
    public void gotoLinksChangeTheApplicationView() {
        // ApplicationViewState/sections opens the table of contents, FolioNavigation/lastview goes
        // back, an unknown view does nothing, and library finishes the activity.
        handler.onLinkOpened("goto://ApplicationViewState/sections", false, true);
        handler.onLinkOpened("goto://FolioNavigation/lastview", false, true);
        handler.onLinkOpened("goto://ApplicationViewState/unknown", false, true);
        handler.onLinkOpened("goto://ApplicationViewState/library", false, true);

        assertEquals("[sections, back, library]", calls.toString());
    }
}
