/*
 * Tests under Robolectric that write folio XML into an issue's folder, read it back through
 * FolioFactory and ContentStackData, and check what each parsed object reports. FOLIO_XML and
 * STACK_XML are the shared fixtures, and tests vary them with String.replace, either to empty the
 * stack list or to insert extra overlays. Before each test, setUp binds the app's services and
 * installs a proxy tracker through register, so folio items and actions built during the test get
 * a tracker whose calls land in tracked. writeIssue puts the XML on disk where the issue looks for
 * it, and parse turns stack XML into the DOM element ContentStackData takes.
 */
package com.ralsavia.folioreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;

import com.ralsavia.paperlitsp.AppStart;

import com.ralsavia.folioreader.action.Action;
import com.ralsavia.folioreader.action.ActionGroup;
import com.ralsavia.folioreader.action.ActionSpec;
import com.ralsavia.folioreader.helper.XmlUtils;
import com.ralsavia.folioreader.overlay.HyperlinkOverlayData;
import com.ralsavia.folioreader.overlay.OverlayData;
import com.ralsavia.folioreader.pager.FolioPagerAdapter;
import com.ralsavia.folioreader.view.PageImageView;
import com.ralsavia.folioreader.view.overlay.FolioOverlayView;
import com.ralsavia.folioreader.view.overlay.HyperlinkOverlayView;
import com.ralsavia.folioreader.view.overlay.PPOverlayWebView;
import com.ralsavia.reader.download.cache.PageCache;
import com.ralsavia.reader.model.Loadable;
import com.ralsavia.reader.model.folio.PPIssueFolio;
import com.ralsavia.reader.tracking.EventTracker;

import android.os.Looper;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.w3c.dom.Element;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * A folio issue read the way the reader reads it: the issue's Folio.xml through FolioFactory into
 * its content stacks, and a stack's own Folio.xml into pages (regions), assets with their
 * renditions, and overlays with their bindings and actions.
 */
@RunWith(RobolectricTestRunner.class)
public class FolioXmlTest {

    /**
     * The issue-level fixture declares landscape orientation, folio number 7, one target dimension
     * and two stacks, cover and then story. Several tests remove the whole stack list by replacing
     * the exact text of the two contentStack elements, so any edit to those elements must be made
     * in those replace calls too.
     */
    static final String FOLIO_XML = "<folio id='f1' version='2.0' orientation='landscape'>"
            + "<metadata><magazineTitle>Mag</magazineTitle><folioNumber>7</folioNumber></metadata>"
            + "<targetDimensions><targetDimension narrowDimension='1024' wideDimension='768'/></targetDimensions>"
            + "<contentStacks><contentStack id='cover' subfolio='cover'/><contentStack id='story' subfolio='story'/>"
            + "</contentStacks></folio>";

    /**
     * The stack-level fixture has two regions (the second hidden), two assets (a portrait raster
     * page with a thumbnail rendition and a landscape web page), a hyperlink overlay with bindings
     * and two events, and an outer hyperlink overlay that wraps a nested one.
     */
    static final String STACK_XML = "<contentStack subfolioSize='2048' smoothScrolling='always' enableZooming='true'>"
            + "<content><previews><toc>toc.png</toc></previews>"
            + "<regions><region id='r1'><title>Lead story</title><number>3</number><label>news</label>"
            + "<kicker>Today</kicker><hidden>false</hidden>"
            + "<contentBounds><rectangle x='0' y='0' width='768' height='1024'/></contentBounds></region>"
            + "<region id='r2'><title>Ad</title><hidden>true</hidden></region></regions>"
            + "<assets><asset landscape='false'>"
            + "<assetRendition role='content' type='raster' width='768' height='1024' source='page1.jpg'/>"
            + "<assetRendition role='thumbnail' type='raster' width='100' height='133' source='thumb1.jpg'/></asset>"
            + "<asset landscape='true'><assetRendition role='content' type='web' width='1024' height='768' source='page1.html'/>"
            + "</asset></assets>"
            + "<overlays>"
            + "<overlay id='link' type='hyperlink'><portraitBounds><rectangle x='10' y='20' width='100' height='50'/></portraitBounds>"
            + "<data><url>navto://cover#2</url><openInApp>true</openInApp>"
            + "<bindings><match attr='state' value='open' set='state' to='shown' else='hidden'/>"
            + "<onevent name='click'><actiongroup type='SEQUENCE'><action selector='stop' target='link'/>"
            + "<action selector='sleep' target='link' loopCount='2'/></actiongroup></onevent>"
            + "<onevent name='enterview'><action selector='reset' target='link'/></onevent>"
            + "</bindings></data></overlay>"
            + "<overlay id='outer' type='hyperlink'><data><url>http://127.0.0.1/x</url>"
            + "<overlays><overlay id='nested' type='hyperlink'/></overlays></data></overlay>"
            + "</overlays></content></contentStack>";

    /**
     * JUnit runs a ClassRule's before step once before the first test of the class and its after
     * step once after the last, so whatever AppStart.BACKEND sets up is shared by every test here.
     */
    @ClassRule
    public static final ExternalResource BACKEND = AppStart.BACKEND;

    /**
     * JUnit makes a new instance for each test, so each test starts with an empty list.
     */
    private final List<String> tracked = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // The app's services bound as Android binds them (the start does the same).
        AppStart.bindServices();
        // Called after bindServices, so the tracker binding replaces whatever component the start
        // may have installed.
        register(tracked);
    }

    /** Hands each folio item a tracker that records the names of the calls it gets. */
    static void register(final List<String> tracked) {
        // The returned cache is dropped; the call is made only so the PageCache instance exists
        // for the Robolectric application before any folio code asks for it.
        PageCache.getInstance(RuntimeEnvironment.getApplication());
        // Each call on this proxy through the EventTracker interface appends the method name to
        // tracked and returns null.
        final EventTracker tracker = (EventTracker) Proxy.newProxyInstance(FolioXmlTest.class.getClassLoader(),
                new Class<?>[]{EventTracker.class}, (proxy, method, args) -> {
                    // Methods declared on Object are answered here and not recorded: equals
                    // compares identity, hashCode gives the identity hash and toString gives a
                    // fixed string, so storing or printing the tracker adds nothing to tracked.
                    if (method.getDeclaringClass() == Object.class) {
                        return method.getName().equals("equals") ? proxy == args[0]
                                : method.getName().equals("hashCode") ? (Object) System.identityHashCode(proxy) : "tracker";
                    }
                    tracked.add(method.getName());
                    return null;
                });
        // Of the injection points, only FolioItem and Action instances receive the tracker; the
        // others are left as empty methods.
        FolioRegistry.setComponent(new FolioInjectionTarget() {
            public void injectActivity(PPFolioReaderActivity instance) { }
            public void injectFolioView(FolioItem instance) { FolioItemBinder.setFolioBinding(instance, tracker); }
            public void injectFolioPresenter(Action instance) { FolioItemBinder.setFolioBinding(instance, tracker); }
            public void injectHighlightView(FolioOverlayView instance) { }
            public void injectDrawer(PPOverlayWebView instance) { }
            public void injectFolioService(FolioReaderLauncher instance) { }
            public void injectPageView(PageImageView instance) { }
            public void injectPagerAdapter(FolioPagerAdapter instance) { }
        });
    }

    /**
     * The issue ids are always the same, so every call writes to one folder and replaces the
     * Folio.xml left by the previous call; the assertTrue fails the test if the folder neither
     * exists nor can be made.
     */
    static PPIssueFolio writeIssue(boolean loaded, String xml) throws Exception {
        PPIssueFolio issue = new PPIssueFolio("pub", "issue1", loaded);
        File dir = new File(issue.serialize());
        assertTrue(dir.isDirectory() || dir.mkdirs());
        try (FileWriter w = new FileWriter(new File(dir, "Folio.xml"))) {
            w.write(xml);
        }
        return issue;
    }

    /**
     * Reads the text as UTF-8 and returns the document's root element.
     */
    static Element parse(String xml) throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(xml.getBytes("UTF-8"))).getDocumentElement();
    }

    /** The "story" stack read from the given stack XML, in a loaded issue that lists no stacks. */
    static ContentStackData storyStack(String stackXml) throws Exception {
        // A loaded issue with no stacks listed, so the folio builds none of its own and the stack
        // made below is the only one tied to it.
        Folio folio = new FolioFactory().createFolio(writeIssue(true, FOLIO_XML.replace(
                "<contentStack id='cover' subfolio='cover'/><contentStack id='story' subfolio='story'/>", "")));
        return new ContentStackData("story", "story", 768, 1024, folio, parse(stackXml));
    }

    @Test
    public void folioXmlOfAnIssueBecomesItsStacks() throws Exception {
        // Not loaded, so every listed stack is built regardless of highlighted pages.
        Folio folio = new FolioFactory().createFolio(writeIssue(false, FOLIO_XML));

        assertEquals(Folio.Orientation.LANDSCAPE, folio.getOrientation());
        // The folio number is kept as text, not converted to a number.
        assertEquals("7", folio.getFolioNumber());
        // The two sizes are given the wrong way round; narrow is still the smaller one.
        assertEquals(768, folio.getNarrowDimension());
        assertEquals(1024, folio.getWideDimension());
        assertEquals(2, folio.getContentStacks().size());
        // The lookup ignores case: "STORY" finds the stack with id story, which is second in the
        // list, index 1.
        assertEquals(1, folio.indexOfContentStack(folio.findContentStack("STORY")));
        // An unknown id gives null rather than an exception.
        assertNull(folio.findContentStack("missing"));
        // Creating the folio alone sends the open-issue call to the tracker bound by register.
        assertTrue(tracked.contains("trackIssueOpen"));
    }

    @Test
    public void aLoadedIssueBuildsOnlyItsHighlightedStacks() throws Exception {
        PPIssueFolio issue = writeIssue(true, FOLIO_XML);
        // Page 2 is highlighted, and of the two listed stacks only the second, story, is built.
        issue.setHighlightedPages(Arrays.asList(2));

        Folio folio = new FolioFactory().createFolio(issue);

        assertEquals(1, folio.getContentStacks().size());
        assertEquals("story", folio.getContentStacks().get(0).getId());
    }

    @Test
    public void stackXmlGivesPagesAssetsAndOverlays() throws Exception {
        Folio folio = new FolioFactory().createFolio(writeIssue(true, FOLIO_XML.replace(
                "<contentStack id='cover' subfolio='cover'/><contentStack id='story' subfolio='story'/>", "")));
        // The same construction storyStack uses, written out here with the plain fixture.
        ContentStackData stack = new ContentStackData("story", "story", 768, 1024, folio, parse(STACK_XML));

        // enableZooming and subfolioSize are read from the root element's attributes as a boolean
        // and an integer.
        assertTrue(stack.isZoomingEnabled());
        assertEquals(2048, stack.getSubfolioSize());
        // The toc preview resolves inside the stack's own story folder.
        assertTrue(stack.getTocUri().toString().endsWith("/story/toc.png"));

        List<PageBounds> pages = stack.getRegions();
        assertEquals(2, pages.size());
        assertEquals("Lead story", pages.get(0).getTitle());
        // The region number stays text, "3".
        assertEquals("3", pages.get(0).getNumber());
        assertEquals("Today", pages.get(0).getKicker());
        // The rectangle's width and height become right and bottom: 0 + 768 and 0 + 1024.
        assertEquals(new Rect(0, 0, 768, 1024), pages.get(0).getContentRect());
        assertFalse(pages.get(0).isHidden());
        // r2 says hidden true; r1 says false.
        assertTrue(pages.get(1).isHidden());

        List<AssetData> assets = stack.getAssets();
        assertEquals(2, assets.size());
        // Only the second asset has landscape set to true, so counting landscape assets gives 1.
        assertEquals(1, stack.countAssets(true));
        // The content type comes from the content rendition's type: raster gives RASTER, web gives
        // WEB.
        assertEquals(Folio.ContentType.RASTER, assets.get(0).getContentType());
        assertEquals(Folio.ContentType.WEB, assets.get(1).getContentType());
        // An asset path is the issue id, the stack's subfolio and the rendition source, joined by
        // slashes.
        assertEquals(folio.getIssueId() + "/story/page1.jpg", assets.get(0).getPath());
        // The thumbnail rendition gives its own path and its width of 100 as a floating value.
        assertEquals(folio.getIssueId() + "/story/thumb1.jpg", assets.get(0).getThumbnail().getAssetPath());
        assertEquals(100.0, assets.get(0).getThumbnail().getWidth(), 0.0);

        // Only overlays directly under <overlays> are read; the nested one stays inside its parent.
        List<OverlayData> overlays = stack.getOverlays();
        // The two top-level overlays, link and outer.
        assertEquals(2, overlays.size());
        assertNull(stack.findOverlay("nested"));
        HyperlinkOverlayData link = (HyperlinkOverlayData) stack.findOverlay("link");
        assertEquals("navto://cover#2", link.getUrl());
        assertTrue(link.isOpenInApp());
        // Bounds x 10, y 20, width 100, height 50 give a Rect of 10, 20, 110, 70.
        assertEquals(new Rect(10, 20, 110, 70), link.getPortraitBounds());
        // findById hands back the very object findOverlay returned, not a copy.
        assertSame(link, stack.findById("link"));
    }

    @Test
    public void overlaysTakeTheirBindingsAndActions() throws Exception {
        ContentStackData stack = storyStack(STACK_XML);
        OverlayData link = stack.findOverlay("link");

        // Each onevent element gives one entry keyed by its name, here click and enterview.
        assertEquals(2, link.getActions().size());
        Action click = link.getActions().get("click");
        // The click event holds an actiongroup, so its action is an ActionGroup with the stop and
        // sleep actions as children.
        assertTrue(click instanceof ActionGroup);
        assertEquals(2, ((ActionGroup) click).getChildren().size());
        // The group's actions belong to the overlay itself, which is their default target.
        assertSame(link, ((ActionGroup) click).getChildren().get(0).getParent());

        ActionSpec match = link.getBindingMatch();
        // The match applies only when both the target and the attribute agree: link with state.
        assertTrue(match.matches("link", "state"));
        assertFalse(match.matches("link", "selected"));
        // select gives the value of to when the input equals the match value open, and the else
        // value for anything else.
        assertEquals("shown", match.select("open"));
        assertEquals("hidden", match.select("closed"));

        // An overlay without a <bindings> element has no actions at all.
        assertNull(stack.findOverlay("outer").getActions());
    }

    @Test
    public void aMissingBooleanAttributeKeepsTheCallersDefault() throws Exception {
        // A start action's stopAtEnd defaults to true; a given false still counts.
        assertTrue(XmlUtils.getBooleanAttribute(parse("<action selector='start' target='link'/>"), "stopAtEnd", true));
        // Here the attribute is present, so its value is returned in place of the default.
        assertFalse(XmlUtils.getBooleanAttribute(parse("<action stopAtEnd='false'/>"), "stopAtEnd", true));
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void anOverlayImageTakesItsDensityAlternateOnlyWhereABasePathNamesThePart() throws Exception {
        // The opening overlayAssetAlternates tag is left out here, so each overlay below supplies
        // its own, one with a basePath and one without.
        String alternates = "<overlayAssetAlternate scale='1.5' path='hd'/><overlayAssetAlternate scale='2' path='xhd'/>"
                + "<overlayAssetAlternate scale='3' path='xxhd'/></overlayAssetAlternates>";
        // String.replace changes every match, so these overlays are also inserted into outer's
        // nested list; only top-level overlays are read, so findOverlay returns the top-level
        // copies.
        ContentStackData stack = storyStack(STACK_XML.replace(
                "<overlays>", "<overlays>"
                + "<overlay id='based' type='hyperlink'><data><overlayAsset>img/sd/pic.png</overlayAsset>"
                + "<overlayAssetAlternates basePath='sd'>" + alternates + "</data></overlay>"
                + "<overlay id='plain' type='hyperlink'><data><overlayAsset>img/sd/pic.png</overlayAsset>"
                + "<overlayAssetAlternates>" + alternates + "</data></overlay>"));

        // With basePath sd, the sd segment of the asset path is replaced by the chosen alternate's
        // path, xhd.
        assertTrue(stack.findOverlay("based").getOverlayAssets().get(0).getSourceUrl().endsWith("/story/img/xhd/pic.png"));
        // Without a basePath, the same asset keeps its sd path at the same density.
        assertTrue(stack.findOverlay("plain").getOverlayAssets().get(0).getSourceUrl().endsWith("/story/img/sd/pic.png"));
    }

    @Test
    public void aHyperlinkShowsItsUpStateImageAndItsDownStateImageWhilePressed() throws Exception {
        ContentStackData stack = storyStack(STACK_XML.replace(
                "<overlays>", "<overlays><overlay id='pressable' type='hyperlink'><portraitBounds>"
                + "<rectangle x='0' y='0' width='10' height='10'/></portraitBounds><data><url>http://127.0.0.1/x</url>"
                + "<upStateURL>up.png</upStateURL><downStateURL>down.png</downStateURL></data></overlay>"));
        // The toc image sits in the stack's folder, so its parent is the folder where the
        // overlay's up and down images resolve.
        File folder = new File(stack.getTocUri().getPath()).getParentFile();
        assertTrue(folder.isDirectory() || folder.mkdirs());
        // Told apart by their widths: the up image 90 px, the down image 32 px.
        Files.copy(Paths.get("stubs/backend/data/files/1001/page1.png"), new File(folder, "up.png").toPath());
        Files.copy(Paths.get("stubs/backend/data/files/ads/ad.png"), new File(folder, "down.png").toPath());

        // The background is set from the up-state image as soon as the view is built.
        HyperlinkOverlayView link = new HyperlinkOverlayView(RuntimeEnvironment.getApplication(), null,
                (HyperlinkOverlayData) stack.findOverlay("pressable"), 1f, null, null, null, false);
        assertEquals(90, ((BitmapDrawable) link.getBackground()).getBitmap().getWidth());
        // A press swaps the background to the down-state image.
        link.onDown(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertEquals(32, ((BitmapDrawable) link.getBackground()).getBitmap().getWidth());
    }

    @Test
    public void aStackDownloadsIntoTheFolderItsAssetsResolveIn() throws Exception {
        // Not loaded, with a single stack whose subfolio is stack1.
        PPIssueFolio issue = writeIssue(false, FOLIO_XML.replace(
                "<contentStack id='cover' subfolio='cover'/><contentStack id='story' subfolio='story'/>",
                "<contentStack id='stack1' subfolio='stack1'/>"));
        // Maps the stack id to the archive it downloads from; the map keeps insertion order.
        LinkedHashMap<String, String> subfolios = new LinkedHashMap<>();
        subfolios.put("stack1", "http://127.0.0.1:8089/files/1002/stack1.zip");
        issue.setPageIndex(subfolios);
        issue.setLocalPath("http://127.0.0.1:8089/files/1002/Folio.xml");
        Folio folio = new FolioFactory().createFolio(issue);
        ContentStackData stack = folio.getContentStacks().get(0);
        // The pager does this as it binds the stack's page, before the download is done.
        stack.cancelDownload();

        // Polls up to 200 times with 25 ms waits, about five seconds, and idles the main looper
        // each round so callbacks posted there can run; the stack is expected to reach LOADED even
        // after cancelDownload.
        for (int i = 0; i < 200 && stack.getStatus() != Loadable.LoadState.LOADED; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertEquals(Loadable.LoadState.LOADED, stack.getStatus());
        // A page file resolved through the stack exists on disk, so the download unpacked into the
        // folder the stack's assets resolve in.
        assertTrue(new File(stack.resolveUri("page1.png", false).getPath()).isFile());
    }
}
