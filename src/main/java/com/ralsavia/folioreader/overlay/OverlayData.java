/*
 * Builds one overlay from its XML element and then drives its visibility and playback on a page.
 * createOverlay picks a subclass from the type attribute, and the constructor reads bounds,
 * auto-start settings, assets, thumbnails, tracking and event bindings. At run time propagateState
 * supplies contentState and onStateChanged supplies the integer state, and the two together decide
 * whether the overlay counts as active. When it is active, the overlay may auto-start after a
 * delay on the main looper and runs its enterview action. Playback and hiding go through the view
 * given to setOverlayView; until one is set those calls do nothing and isVisibleOnScreen returns
 * false.
 */
package com.ralsavia.folioreader.overlay;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.ralsavia.folioreader.Folio;
import com.ralsavia.folioreader.FolioItem;
import com.ralsavia.folioreader.FolioListener;
import com.ralsavia.folioreader.action.Action;
import com.ralsavia.folioreader.action.ActionSpec;
import com.ralsavia.folioreader.action.Container;
import com.ralsavia.folioreader.helper.ViewListRenderer;
import com.ralsavia.folioreader.helper.XmlUtils;
import com.ralsavia.folioreader.media.FolioMediaPlayer;
import com.ralsavia.folioreader.view.LockableScrollView;
import com.ralsavia.folioreader.view.PPFolioViewPager;
import com.ralsavia.folioreader.view.overlay.FolioOverlayView;
import com.ralsavia.folioreader.view.overlay.OverlayStateListener;
import com.ralsavia.folioreader.web.WebOverlayFactory;
import com.ralsavia.reader.model.ResultCallback;
import com.ralsavia.reader.model.folio.FolioModelListener;
import com.ralsavia.reader.logging.DebugChecks;
import com.ralsavia.reader.logging.Logger;
import com.ralsavia.reader.view.ReaderView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class OverlayData extends FolioItem implements OverlayStateListener {

    public static final Folio.LayoutMode DEFAULT_SCALING = Folio.LayoutMode.ISOMORPHIC;
    /**
     * Used as the tag name when the constructor looks up the landscape rectangle.
     */
    public final String landscapeBoundsName = "landscapeBounds";
    public final String lastUpdated;
    protected String type;
    protected boolean autoStart;
    protected double autoStartDelay;
    private ActionSpec bindingMatch = null;
    private Rect landscapeBounds;
    private Rect portraitBounds;
    private List<OverlayImage> overlayAssets;
    private List<OverlayImage> pdfThumbnails;
    private Folio.ContentState contentState;
    /**
     * Visibility state set through onStateChanged or setStateAndUpdate; only 0 lets
     * isContentActive return true, so any other value blocks auto-start and the enterview action.
     */
    private int state = 0;
    private float stateTransitionDuration;
    /**
     * Set whenever a state change is scheduled and cleared only through setUpdatePending; while it
     * is true, setStateAndUpdate schedules again even when the state is unchanged.
     */
    private boolean updatePending;
    private FolioListener overlayView;
    /**
     * Each of these is rendered by scheduleVisibilityUpdate whenever the state changes.
     */
    private final List<OverlayStateListener> listeners = new ArrayList<>();
    private final List<FolioModelListener> pageListeners = new ArrayList<>();
    private Action activeAction = null;
    private boolean autoStarted;
    /**
     * Maps an event name to the single action bound to it; it is null rather than empty when
     * nothing was bound, so callers must check for null.
     */
    private Map<String, Action> actionsByEvent;

    protected FolioItem parentItem;
    private TrackingInfo trackingInfo;
    /**
     * Stays null when there is no data element; otherwise it defaults to ISOMORPHIC.
     */
    private Folio.LayoutMode scalingBehavior;

    public OverlayData(FolioItem parent, Element el) {
        super(parent, el);
        stateTransitionDuration = 0.5f;
        autoStarted = false;

        // id must be assigned before parseData runs, because parseBindings passes it to
        // ActionSpec.parse.
        id = el.getAttribute("id");
        type = el.getAttribute("type");
        lastUpdated = el.getAttribute("lastUpdated");
        Log.d("FolioReader", String.format("OverlayData - %s/%s, lastUpdated: %s", type, id, lastUpdated));
        parentItem = parent;
        // Takes the first portraitBounds descendant anywhere under el, not only a direct child;
        // when there is none, item(0) is null and that null is what getRectangle receives.
        Element portraitElement = (Element) el.getElementsByTagName("portraitBounds").item(0);
        portraitBounds = XmlUtils.getRectangle(portraitElement);
        Element landscapeElement = (Element) el.getElementsByTagName(landscapeBoundsName).item(0);
        landscapeBounds = XmlUtils.getRectangle(landscapeElement);

        autoStart = XmlUtils.getBooleanChild(el, "autoStart", false, true);
        autoStartDelay = XmlUtils.getDoubleChild(el, "autoStartDelay", 0d, true);

        // A subclass's own fields are assigned only after this constructor returns, so parseData
        // and the OverlayImage objects it builds see them unset.
        parseData(el);
        // Tracking data comes from the first tracking descendant, which may be null, and is keyed
        // by the id read above.
        trackingInfo = new TrackingInfo(id, (Element) el.getElementsByTagName("tracking").item(0));
    }

    public TrackingInfo getTrackingInfo() {
        return trackingInfo;
    }

    public Map<String, String> getTrackingProperties() {
        return trackingInfo.getProperties();
    }

    public double getAutoStartDelay() {
        return autoStartDelay;
    }

    public List<OverlayImage> getPdfThumbnails() {
        return pdfThumbnails;
    }

    public boolean isAutoStart() {
        return autoStart;
    }

    public boolean isAutoStarted() {
        return autoStarted;
    }

    public void setAutoStarted(boolean flag) {
        this.autoStarted = flag;
    }

    private void parseData(Element el) {
        Element data = (Element) el.getElementsByTagName("data").item(0);
        if (data != null) {
            // The 0.5 default matches the one set in the constructor, so a data element without
            // stateTransitionDuration leaves the value unchanged.
            stateTransitionDuration = (float) XmlUtils.getDoubleChild(data, "stateTransitionDuration", 0.5d, true);
            scalingBehavior = XmlUtils.getEnumChildText(data, "scalingBehavior", DEFAULT_SCALING, Folio.LayoutMode.class, true);

            // The first overlayAssetAlternates element is shared by every asset and thumbnail
            // built below, and it may be null.
            Element alt = (Element) data.getElementsByTagName("overlayAssetAlternates").item(0);
            parseAssets(data, alt);
            parsePdfThumbnails(data, alt);
            parseBindings(data);
        }
    }

    private void parseAssets(Element data, Element alt) {
        // getElementsByTagName searches all descendants, so nested overlayAsset elements are
        // collected too; with none, overlayAssets stays null rather than empty.
        NodeList assetElements = data.getElementsByTagName("overlayAsset");
        if (assetElements.getLength() > 0) {
            overlayAssets = new ArrayList<>();
            for (int j = 0; j < assetElements.getLength(); j++) {
                Element assetElement = (Element) assetElements.item(j);
                OverlayImage oImage = new OverlayImage(this, assetElement, alt);
                overlayAssets.add(oImage);
            }
        }
    }

    /**
     * There could be more than 1 pdfThumbnail.
     */
    private void parsePdfThumbnails(Element data, Element alt) {
        // As with assets, pdfThumbnails stays null rather than empty when no pdfThumbnail element
        // exists.
        NodeList thumbnailElements = data.getElementsByTagName("pdfThumbnail");
        if (thumbnailElements.getLength() > 0) {
            pdfThumbnails = new ArrayList<>();
            for (int j = 0; j < thumbnailElements.getLength(); j++) {
                Element thumbnailElement = (Element) thumbnailElements.item(j);
                OverlayImage oImage = new OverlayImage(this, thumbnailElement, alt);
                pdfThumbnails.add(oImage);
            }
        }
    }

    private void parseBindings(Element data) {
        NodeList bindings = data.getElementsByTagName("bindings");
        // Only the first bindings descendant is used, and only when it is a direct child of data;
        // bindings found deeper, for instance inside an asset, are ignored.
        if (bindings.getLength() > 0 && bindings.item(0).getParentNode() == data) {
            Element bindingsElement = (Element) bindings.item(0);

            NodeList match = bindingsElement.getElementsByTagName("match");
            if (match.getLength() > 0) {
                Element matchEl = (Element) match.item(0);
                bindingMatch = ActionSpec.parse(id, matchEl);
            }

            actionsByEvent = new HashMap<>();
            NodeList events = bindingsElement.getElementsByTagName("onevent");
            for (int i = 0; i < events.getLength(); i++) {
                Element onevent = (Element) events.item(i);
                String type = onevent.getAttribute("name");
                // An unrecognised event name is reported through DebugChecks, but its action is
                // still stored below.
                DebugChecks.assertTrueWithMessage(type.equals("click") || type.equals("enterview") || type.equals("doubleclick"), "<onevent type='" + type + "' /> is not recognized");

                NodeList actionGroups = onevent.getElementsByTagName("actiongroup");
                NodeList actions = onevent.getElementsByTagName("action");
                // Action groups come before plain actions in the merged list, so when an event
                // holds both, the first actiongroup is created and every other element is dropped.
                List<Element> actionNodes = mergeElements(actionGroups, actions);
                if (actionNodes != null && actionNodes.size() > 0) {
                    Element actionNode = actionNodes.get(0);
                    Action action = null;
                    if (actionNode != null) {
                        action = Action.create(this, actionNode);
                    }

                    if (action != null) {
                        // A later onevent with the same name replaces the earlier entry.
                        actionsByEvent.put(type, action);
                    }
                }
            }

            if (actionsByEvent.size() < 1) {
                actionsByEvent = null;
            }
        }
    }

    /**
     * Returns null when a constructor throws, because the exception is logged and not rethrown.
     * For example, type "slideshow" yields a SlideShowOverlayData, "webview" is handed to
     * WebOverlayFactory, and an unknown type becomes a plain OverlayData after the debug check.
     */
    public static OverlayData createOverlay(FolioItem parent, Element el) {
        OverlayData overlay = null;
        try {
            String type = el.getAttribute("type");
            switch (type) {
                case "video":
                    overlay = new VideoOverlayData(parent, el);
                    break;
                case "image":
                    overlay = new ImageOverlayData(parent, el);
                    break;
                case "button":
                    overlay = new ButtonOverlayData(parent, el);
                    break;
                case "panorama":
                    overlay = new PanoramaOverlayData(parent, el);
                    break;
                case "360":
                    overlay = new ThreeSixtyOverlayData(parent, el);
                    break;
                case "slideshow":
                    overlay = new SlideShowOverlayData(parent, el);
                    break;
                case "audio":
                    overlay = new AudioOverlayData(parent, el);
                    break;
                case "hyperlink":
                    overlay = new HyperlinkOverlayData(parent, el);
                    break;
                case "imagepan":
                    overlay = new PanOverlayData(parent, el);
                    break;
                case "container":
                    overlay = new ContainerOverlayData(parent, el);
                    break;
                case "webview":
                    overlay = WebOverlayFactory.create(parent, el);
                    break;
                default:
                    DebugChecks.assertTrueWithMessage(false, String.format("OverlayData.Create - unknown overlay type '%s' was ignored", type));
                    overlay = new OverlayData(parent, el);
                    break;
            }
        } catch (Exception e) {
            Log.e("FolioReader", String.format("OverlayData - can't create overlay from %s, message: ", el.getTagName()), e);
        }

        return overlay;
    }

    public String getType() {
        return type;
    }

    public Rect getScaledBounds(float hScale, float vScale, boolean isLandscape) {
        // Copies the stored portrait or landscape Rect so that scaling does not alter it.
        Rect scaled = new Rect(getBounds(isLandscape));

        scaled.left = (int) (scaled.left * hScale * vScale);
        scaled.top = (int) (scaled.top * hScale * vScale);
        scaled.right = (int) (scaled.right * hScale * vScale);
        scaled.bottom = (int) (scaled.bottom * hScale * vScale);
        return scaled;
    }

    public Rect getPortraitBounds() {
        return portraitBounds;
    }

    public Rect getLandscapeBounds() {
        return landscapeBounds;
    }

    public List<OverlayImage> getOverlayAssets() {
        return overlayAssets;
    }

    public int getState() {
        return state;
    }

    @Override
    public void onStateChanged(int newState, double duration, final ResultCallback<Object> callback) {
        // An unchanged state answers the callback at once with null, even while an earlier update
        // is still pending.
        if (getState() != newState) {
            setStateAndUpdate(newState, duration, callback);
            Logger.debug("FolioData.updateVisibility - " + getType() + "/" + getId() + " - " + newState);
        } else if (callback != null) {
            callback.onResult(null);
        }
    }

    public void setStateAndUpdate(int state, double duration, final ResultCallback<Object> callback) {
        // Work is skipped only when the state is unchanged and nothing is pending; otherwise the
        // listeners are rendered again and the callback fires once rendering completes.
        if (state == this.state && !updatePending) {
            if (callback != null) {
                callback.onResult(null);
            }
            return;
        }

        this.state = state;
        updatePending = true;
        scheduleVisibilityUpdate(duration, callback);
    }

    public Folio.ContentState getContentState() {
        return contentState;
    }

    public Rect getBounds(boolean isLandscape) {
        // Missing bounds give a new empty Rect each call, while present bounds return the stored
        // instance itself, so a caller that modifies the result changes this overlay.
        return isLandscape ? landscapeBounds != null ? landscapeBounds : new Rect() : portraitBounds != null ? portraitBounds : new Rect();
    }

    @Override
    public void propagateState(Folio.ContentState state, boolean isLandscape) {
        // A repeated content state is ignored, so auto-start, enterview and action propagation run
        // at most once per change of content state.
        if (this.contentState != state) {
            this.contentState = state;
            super.propagateState(state, isLandscape);
            // Being active also needs state 0; any other content state, or a non-zero state, hides
            // the overlay and clears autoStarted.
            if (isContentActive()) {
                scheduleAutoStart(null);
                performEnterViewAction();
                if (actionsByEvent != null) {
                    for (Action action : actionsByEvent.values()) {
                        action.propagateState(state, isLandscape);
                    }
                }
            } else {
                hideOverlay(null);
            }
        }
    }

    private void performEnterViewAction() {
        if (actionsByEvent != null && actionsByEvent.containsKey("enterview")) {
            Action enterAction = actionsByEvent.get("enterview");
            Log.d("FolioReader", String.format("OverlayView.SetRenderingMode - performing enterview action: %s", enterAction));
            enterAction.run(null);
        }
    }

    private boolean isContentActive() {
        return contentState == Folio.ContentState.ContentActive && state == 0;
    }

    public void scheduleAutoStart(ResultCallback<Object> callback) {
        // Converts seconds to milliseconds; an autoStartDelay of 1.5 gives 1500 ms.
        long delay = (long) (autoStartDelay * 1000.0);
        // Once autoStarted is true, later activations do not start playback again until
        // hideOverlay, pauseOverlay or resetOverlay clears the flag.
        if (autoStart && !autoStarted) {
            runAfterDelay(delay, callback);
        } else if (callback != null) {
            callback.onResult(null);
        }
    }

    private void runAfterDelay(long delay, final ResultCallback callback) {
        // Posting to the main looper keeps the view checks and playback on the UI thread, and
        // visibility is checked only when the delay expires, so an overlay scrolled off screen in
        // the meantime is not started.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                playIfVisible(callback, false);
            }
        }, delay);
    }

    public void playIfVisible(ResultCallback callback, boolean isLandscape) {
        // autoStarted is set only when the view is actually shown on screen, so a skipped attempt
        // can be tried again by a later scheduleAutoStart.
        if (isVisibleOnScreen()) {
            overlayView.onStateChanged(callback, isLandscape);
            autoStarted = true;
        } else if (callback != null) {
            callback.onResult(null);
        }
    }

    private boolean isVisibleOnScreen() {
        // Casts the attached listener to View; getGlobalVisibleRect returns false when no part of
        // the view is visible on screen.
        return overlayView != null && ((View) overlayView).isShown() && isGlobalVisible();
    }

    private boolean isGlobalVisible() {
        int[] location = new int[2];
        ((View) overlayView).getLocationOnScreen(location);
        Rect rect = new Rect();
        return ((View) overlayView).getGlobalVisibleRect(rect);
    }

    /**
     * Hide, pause and reset each forward to the attached view when there is one and always clear
     * autoStarted, so the next activation may auto-start again.
     */
    public void hideOverlay(ResultCallback callback) {
        if (overlayView != null) {
            overlayView.onUnloaded(callback);
        }
        autoStarted = false;
    }

    public void pauseOverlay(ResultCallback callback) {
        if (overlayView != null) {
            overlayView.onLoaded(callback);
        }
        autoStarted = false;
    }

    public void resetOverlay(ResultCallback callback) {
        if (overlayView != null) {
            overlayView.onError(callback);
        }
        autoStarted = false;
    }

    public void setOpacity(float opacity, ResultCallback callback) {
        if (overlayView != null) {
            overlayView.onScale(opacity, callback);
        }
    }

    /**
     * Return true from this method if the overlay can handle this event.
     * Return false from this method if the event should not be handled by the overlay.
     *
     * @return false by default, override
     */
    public boolean dispatchEvent(String eventName, String targetId, ResultCallback<Object> callback) {
        return false;
    }

    public void setActiveAction(Action action) {
        // Replacing the active action cancels the previous one, while setting the same action
        // again does not.
        if (activeAction != null && action != activeAction) {
            activeAction.cancel();
        }
        activeAction = action;
    }

    private void scheduleVisibilityUpdate(double duration, final ResultCallback<Object> callback) {
        // Renders every registered state listener for the current state over the given duration;
        // only after that is auto-start scheduled, and only if the overlay is still active;
        // otherwise the callback receives null.
        final ViewListRenderer renderer = new ViewListRenderer(listeners, getState(), duration, new ResultCallback<Object>() {
            @Override
            public void onResult(Object result) {
                if (isContentActive()) {
                    scheduleAutoStart(callback);
                } else if (callback != null) {
                    callback.onResult(null);
                }
            }
        });
        renderer.renderViews();
    }

    protected void clearText() {
        updateText(null);
    }

    protected void updateText(String text) {
        // A null text from clearText reaches every page listener as the new value.
        for (FolioModelListener listener : pageListeners) {
            listener.onChanged(text);
        }
    }

    /**
     * Return a new list containing the Elements from both source NodeLists.
     */
    private List<Element> mergeElements(NodeList first, NodeList second) {
        // Keeps all of first's elements ahead of second's, and parseBindings depends on that order
        // to prefer action groups.
        List<Element> output = new ArrayList<>();

        for (int i = 0; i < first.getLength(); i++) {
            output.add((Element) first.item(i));
        }
        for (int i = 0; i < second.getLength(); i++) {
            output.add((Element) second.item(i));
        }
        return output;
    }

    public void addListener(OverlayStateListener listener) {
        listeners.add(listener);
    }

    public void removeListener(OverlayStateListener listener) {
        listeners.remove(listener);
    }

    public void addPageListener(FolioModelListener listener) {
        pageListeners.add(listener);
    }

    public void removePageListener(FolioModelListener listener) {
        pageListeners.remove(listener);
    }

    public float getStateTransitionDuration() {
        return stateTransitionDuration;
    }

    public Map<String, Action> getActions() {
        return actionsByEvent;
    }

    public void setOverlayView(FolioListener overlayView) {
        this.overlayView = overlayView;
    }

    public FolioListener getOverlayView() {
        return overlayView;
    }

    public void setUpdatePending(boolean updatePending) {
        this.updatePending = updatePending;
    }

    public ActionSpec getBindingMatch() {
        return bindingMatch;
    }

    /**
     * @return tag used to bind OverlayData with OverlayView
     */
    public Object getTagKey() {
        return getId();
    }

    public FolioOverlayView getOrCreateView(Context context, FolioMediaPlayer mediaPlayer, Container container, ViewGroup parent,
                                            boolean isLandscape, float fontScale, ReaderView webViewContainer,
                                            LockableScrollView webViewScrollView, PPFolioViewPager pager) {
        FolioOverlayView view = null;
        Object tagKey = getTagKey();
        // findViewWithTag also searches the descendants of parent, so a view already tagged with
        // this overlay's key is reused instead of being built again.
        view = (FolioOverlayView) parent.findViewWithTag(tagKey);
        if (view != null) {
            return view;
        }

        return createView(context, mediaPlayer, container, tagKey, isLandscape, fontScale, webViewContainer, webViewScrollView, pager);
    }

    private FolioOverlayView createView(Context context, FolioMediaPlayer mediaPlayer, Container container,
                                        Object tagKey, boolean isLandscape, float fontScale, ReaderView webViewContainer,
                                        LockableScrollView webViewScrollView, PPFolioViewPager pager) {
        FolioOverlayView view;
        view = FolioOverlayView.create(context, container, mediaPlayer, this, isLandscape, fontScale, webViewContainer, webViewScrollView, pager);
        if (view != null) {
            // The tag is set only when creation succeeded, and a null view is returned unchanged.
            view.setTag(tagKey);
        }
        return view;
    }
}
