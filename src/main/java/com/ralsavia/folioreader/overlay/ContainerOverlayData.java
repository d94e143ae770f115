/*
 * Parses a container overlay from XML into trigger events, direct child overlays and named states,
 * where each state lists the child ids shown together. One state is selected at a time. loadPage
 * changes the selection and asks the content stack to run a timed overlay task and apply the new
 * state. renderPage and getPageIndex step forward or back through the states available under the
 * current visible flag, wrapping unless told not to. propagateState and trigger update the visible
 * and triggered flags; these decide which states count as pages and whether onStateChanged renders
 * the children or hides them.
 */
package com.ralsavia.folioreader.overlay;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.ralsavia.folioreader.ContentStackData;
import com.ralsavia.folioreader.Folio;
import com.ralsavia.folioreader.FolioContainer;
import com.ralsavia.folioreader.FolioItem;
import com.ralsavia.folioreader.action.SlideShowTimer;
import com.ralsavia.folioreader.helper.OverlayGroupRenderer;
import com.ralsavia.folioreader.helper.XmlUtils;
import com.ralsavia.folioreader.view.PageSource;
import com.ralsavia.reader.logging.DebugChecks;
import com.ralsavia.reader.model.ResultCallback;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ContainerOverlayData extends OverlayData implements FolioContainer, PageSource {

	private static final Folio.SnapMode DEFAULT_LAYOUT_POLICY = Folio.SnapMode.NONE;
	private List<TriggerItem> events;
	private List<OverlayData> children;
	private List<OverlayState> states;
	private Folio.SnapMode layoutPolicy;
	private boolean showScrollIndicators;
	private boolean allowCircularSwiping;
	private boolean hiddenUntilTriggered;
	private String defaultState;
	private String selectedState;
	/**
	 * Set by trigger, or by a state change while the content is active, and cleared when the
	 * content becomes invisible; onStateChanged hides the children while hiddenUntilTriggered is
	 * set and this is false.
	 */
	private boolean triggered;
	private SlideShowTimer animator;

	// pseudo-focus flag, updated through propagateState
	private boolean visible = true;

	ContainerOverlayData(FolioItem parent, Element element) {
		super(parent, element);

		// getElementsByTagName searches all descendants, so the first <data> in document order is
		// used.
		Element dataElement = (Element) element.getElementsByTagName("data").item(0);
		if (dataElement == null) {
			DebugChecks.assertTrueWithMessage(false, "ContainerOverlayData - does not contain <data> element");
		}else {
			// layout policy
			layoutPolicy = XmlUtils.getEnumChildText(dataElement, "layoutPolicy", DEFAULT_LAYOUT_POLICY, Folio.SnapMode.class, true);

			// scroll indicators
			showScrollIndicators = XmlUtils.getBooleanChild(dataElement, "showScrollIndicators", true, true);

			// circular swipe
			allowCircularSwiping = XmlUtils.getBooleanChild(dataElement, "allowCircularSwiping", true, true);

			// are we only visible on trigger?
			hiddenUntilTriggered = XmlUtils.getBooleanChild(dataElement, "hiddenUntilTriggered", false, true);

			////////////////////////////////////////////////
			// <eventHandling>

			Element eventHandlingElement = (Element) dataElement.getElementsByTagName("eventHandling").item(0);
			parseData(eventHandlingElement);

			////////////////////////////////////////////////
			// <children>

			Element childrenElement = (Element) dataElement.getElementsByTagName("children").item(0);
			// Children must be parsed before states, because each OverlayState looks up its item
			// ids in getOverlays().
			parseBindings(childrenElement);

			////////////////////////////////////////////////
			// <states>

			NodeList stateBundles = dataElement.getElementsByTagName("states");
			// Nested containers carry their own <states>, so only the element whose parent is this
			// <data> is taken, and the loop stops at the first match.
			Element assetBundle = null;
			for (int t = 0; t < stateBundles.getLength() && assetBundle == null; ++t) {
				if (stateBundles.item(t).getParentNode() == dataElement) {
					assetBundle = (Element) stateBundles.item(t);
				}
			}
			parseAssets(dataElement, assetBundle);
		}
	}

	private void parseData(Element dataElement) {
		if (dataElement != null) {
			events = new ArrayList<TriggerItem>();
			NodeList eventNodes = dataElement.getElementsByTagName("event");
			for (int t = 0; t < eventNodes.getLength(); ++t) {
				Element triggerElement = (Element) eventNodes.item(t);
				TriggerItem triggerItem = new TriggerItem(triggerElement);
				events.add(triggerItem);
			}
		}
	}

	private void parseBindings(Element dataElement) {
		if (dataElement != null) {
			children = new ArrayList<OverlayData>();
			NodeList overlayNodes = dataElement.getElementsByTagName("overlay");
			for (int t = 0; t < overlayNodes.getLength(); ++t) {
				Element overlayElement = (Element) overlayNodes.item(t);

				// only take those children that belong to the data element (containers may be nested)
				if (overlayElement.getParentNode() == dataElement) {
					OverlayData child = OverlayData.createOverlay(this, overlayElement);
					// Children that createOverlay rejects with null are dropped.
					if (child != null) {
						children.add(child);
					}
				}
			}
		}
	}

	private void parseAssets(Element dataElement, Element assetBundle) {
		if (assetBundle != null && assetBundle.getParentNode() == dataElement) {
			// states
			NodeList states = assetBundle.getElementsByTagName("state");
			int stateCount = states.getLength();
			this.states = new ArrayList<OverlayState>(stateCount);
			for (int t = 0; t < stateCount; ++t) {
				OverlayState state = parseState(states, t);
				this.states.add(state);
			}

			// default state
			defaultState = readDefaultState(assetBundle);
		}
	}

	private OverlayState parseState(NodeList states, int index) {
		Element stateElement = (Element) states.item(index);

		// id
		String stateId = stateElement.getAttribute("id");

		// states
		List<String> stateItems = new ArrayList<String>();
		NodeList itemNodes = stateElement.getElementsByTagName("item");
		for (int s = 0; s < itemNodes.getLength(); ++s) {
			String itemId = ((Element)itemNodes.item(s)).getAttribute("id");
			// Item elements with a blank id are skipped.
			if (!XmlUtils.isBlank(itemId)) {
				stateItems.add(itemId);
			}
		}

		OverlayState state = new OverlayState(this, stateId, stateItems);
		return state;
	}

	private String readDefaultState(Element assetBundle) {
		String defaultName = null;

		// is there an explicit default state?
		if (assetBundle.hasAttribute("default")) {
			defaultName = assetBundle.getAttribute("default");
		}

		// if there is no defined state, take the first
		if (defaultName == null && states != null && !states.isEmpty()) {
			// find the first available state
			int firstVisibleStateIndex = getFirstVisibleStateIndex();
			// When no state is available, the first state in document order is still used. For
			// example, with three states of which only the second is available, the default is the
			// second; with none available, it is the first.
			if (firstVisibleStateIndex == -1) {
				firstVisibleStateIndex = 0;
			}
			defaultName = states.get(firstVisibleStateIndex).getStateId();
		}

		return defaultName;
	}

	//<data>
	private boolean isHiddenUntilTriggered() {
		return hiddenUntilTriggered;
	}

	public boolean isShowScrollIndicators() {
		return showScrollIndicators;
	}

	public boolean isAllowCircularSwiping() {
		return allowCircularSwiping;
	}

	//<eventHandling>
	public List<TriggerItem> getEvents() {
		return events;
	}

	//<children>
	public List<OverlayData> getOverlays() {
		return children;
	}

	@Override
	public List<? extends FolioItem> getChildren() {
		return children;
	}

	//<states>
	public String getDefaultState() {
		return defaultState;
	}

	public String getSelectedState() {
		return selectedState;
	}

	public OverlayState getCurrentState() {
		String stateId = resolveStateId();
		OverlayState state = findState(stateId);

		return state;
	}

	/**
	 * A non-blank selection wins. Otherwise the same first-available-or-first rule as for the
	 * default applies, which needs states to be non-null and non-empty.
	 */
	private String resolveStateId() {
		String stateId;

		if (!XmlUtils.isBlank(selectedState)) {
			stateId = selectedState;
		}else {
			int firstVisibleStateIndex = getFirstVisibleStateIndex();
			if (firstVisibleStateIndex == -1) {
				firstVisibleStateIndex = 0;
			}
			stateId = states.get(firstVisibleStateIndex).getStateId();
		}

		return stateId;
	}

	@Override
	public List<OverlayState> getPages() {
		// A new list is built on each call, so the indices from getPageIndex refer to this
		// filtered order and not to the order in states.
		List<OverlayState> availableStates = new ArrayList<OverlayState>();

		if (states != null && states.size() > 0) {
			for (OverlayState state : states) {
				if (isPageAvailable(state)) {
					availableStates.add(state);
				}
			}
		}

		return availableStates;
	}

	@Override
	public SlideShowTimer getPageStore() {
		// One timer is created lazily and reused for the life of this container.
		if (animator == null) {
			animator = new SlideShowTimer(this);
		}
		return animator;
	}

	/**
	 * Passing 0.0 makes applySelectedState use the container's own state transition duration.
	 */
	public void switchToState(String stateId) {
		// state change
		loadPage(stateId, 0.0, null);
	}

	@Override
	public void loadPage(String page, double milliseconds, ResultCallback<Object> asyncCallback) {
		// selected state - resolve null to default state
		String selectedState = page;
		// A null page falls back to the default state; if the default is blank, the page stays
		// null and nothing changes except completing the callback.
		if (selectedState == null && !XmlUtils.isBlank(defaultState)) {
			selectedState = defaultState;
		}

		// state change?
		if (selectedState != null && !selectedState.equals(this.selectedState)) {
			// Only a real change is applied; selecting the state that is already selected skips
			// straight to completing the callback.
			this.selectedState = selectedState;

			// refresh state
			applySelectedState(milliseconds, asyncCallback);
		}else if (asyncCallback != null) {
			asyncCallback.onResult(null);
		}
	}

	private void applySelectedState(double milliseconds, ResultCallback<Object> asyncCallback) {
		String textToSpeach = "State";

		updateText(textToSpeach);
		// an active container that is hidden until triggered counts as triggered on state change
		if (hiddenUntilTriggered && getContentState() == Folio.ContentState.ContentActive) {
			triggered = true;
		}

		ContentStackData stack = getContentStack();
		if( stack != null ){
			// A non-zero duration overrides the transition duration. The task is started before
			// the new state is applied to the stack under the key "state".
			if (milliseconds != 0.0) {
				stack.runOverlayTask((float) milliseconds, asyncCallback);
			}else {
				stack.runOverlayTask(getStateTransitionDuration(), asyncCallback);
			}
			stack.applyOverlayUpdate(getId(), "state", selectedState);
		}
	}

	@Override
	public void renderPage(boolean isBackward, boolean noWrap, float milliseconds, ResultCallback<Object> asyncCallback) {
		// Only a valid target index leads to loadPage, which then takes over the callback; every
		// other path completes it with null here.
		int targetPageIndex = getPageIndex(isBackward, noWrap);
		if (targetPageIndex != -1) {
			// render next page
			List<OverlayState> stateList = getPages();
			OverlayState state = stateList.get(targetPageIndex);
			if (state != null) {
				loadPage(state.getStateId(), milliseconds, asyncCallback);
				return;
			}
		}

		if (asyncCallback != null) {
			asyncCallback.onResult(null);
		}
	}

	@Override
	public int getPageIndex(boolean isBackward, boolean noWrap) {
		// Requires at least two available pages, and a current state that is one of them;
		// otherwise the result is -1.
		int nextPageIndex = -1;
		List<OverlayState> pageList = getPages();

		if (pageList != null && pageList.size() > 1) {
			// pretend pager view relative to current state
			int nStates = pageList.size();
			OverlayState currentState = getCurrentState();
			// index of the current state within the page list
			int currentStateIndex = pageList.indexOf(currentState);
			if (currentStateIndex != -1) {
				int targetIndex = currentStateIndex + (isBackward?-1:1);

				// range check
				boolean isOutOfRange = !(targetIndex >= 0 && targetIndex < nStates);

				// circularity check
				boolean skipped = isOutOfRange && noWrap;

				// next or prev?
				if (!skipped) {
					if (isOutOfRange) {
						// Worked example with three pages: forward from index 2 gives 3, which is
						// out of range, so noWrap yields -1 and otherwise (3 + 3) % 3 = 0.
						// Backward from 0 gives -1, which wraps to (-1 + 3) % 3 = 2.
						targetIndex = (targetIndex + nStates) % nStates;
					}
					nextPageIndex = targetIndex;
				}
			}
		}

		return nextPageIndex;
	}

	public void trigger(ResultCallback<Object> asyncCallback) {
		triggered = true;

		// Only a container that is hidden until triggered runs a transition, and that task
		// receives the callback; the early return keeps the callback from also being completed
		// below.
		if (hiddenUntilTriggered) {
			// show the container
			ContentStackData stack = getContentStack();
			if( stack != null ){
				stack.runOverlayTask(getStateTransitionDuration(), asyncCallback);
				return;
			}
		}

		if (asyncCallback != null) {
			asyncCallback.onResult(null);
		}
	}

	@Override
	public void propagateState(Folio.ContentState contentState, boolean frozenReason) {
		super.propagateState(contentState, frozenReason);

		//pseudo-focus has changed; blur or focus UI
		if ( this.visible != frozenReason){
			// A change of the flag changes which states count as pages, so the selection is reset
			// to the default state; switchToState(null) does nothing when the default is already
			// selected.
			this.visible = frozenReason;
			switchToState((String)null);
		}
		// Leaving the screen clears the triggered flag and returns to the default state, so
		// onStateChanged renders the children as GONE until the next trigger or state change while
		// active.
		if (contentState == Folio.ContentState.ContentInvisible) {
			triggered = false;
			switchToState((String)null);
		}
	}

	@Override
	public String toString() {
		return String.format("ContainerOverlayData - id: %s, state: %s", this.id, selectedState);
	}

	private boolean isTriggered() {
		return triggered;
	}

	/**
	 * Returns the index of the first available state within states, not within getPages(), or -1
	 * if there is none.
	 */
	private int getFirstVisibleStateIndex() {
		int firstVisibleIndex = -1;

		if (states != null) {
			for (int s = 0; s < states.size(); ++s) {
				OverlayState state = states.get(s);
				if (isPageAvailable(state)) {
					firstVisibleIndex = s;
					break;
				}
			}
		}

		return firstVisibleIndex;
	}

	private boolean isPageAvailable(OverlayState state) {
		// The visible field starts true, so states parsed in the constructor are judged by
		// isVisible, and propagateState changes it later. With the field set, a state counts when
		// one of its items has landscape bounds; otherwise it counts when one has portrait bounds.
		return ( visible && state.isVisible() ) || ( !visible && state.isActive() );
	}

	private OverlayState findState(String stateId) {
		OverlayState result = null;

		if (states != null && !states.isEmpty()) {
			for (OverlayState state : states) {
				// Ids are compared exactly and case-sensitively, and an unknown or null id yields
				// null.
				if (state.getStateId().equals(stateId)) {
					result = state;
					break;
				}
			}
		}

		return result;
	}

	@Override
	public boolean dispatchEvent(String event, String info, ResultCallback<Object> asyncCallback) {
		if( !super.dispatchEvent(event, info, asyncCallback) ){
			if (asyncCallback != null) {
				asyncCallback.onResult(null);
			}
		}
		return true;
	}

	@Override
	public void onStateChanged(int stateIndex, double milliseconds, ResultCallback<Object> asyncCallback) {
		List<OverlayData> overlays = getOverlays();
		// Only a VISIBLE request on a container with children goes through OverlayGroupRenderer;
		// any other value, or a childless container, sets the visibility directly.
		if (overlays != null && !overlays.isEmpty() && stateIndex == View.VISIBLE) {
			// if the child is marked as "hide until triggered," we take that into account
			int stateChange = stateIndex;
			// A container still waiting for its trigger renders its children as GONE even when
			// asked to be VISIBLE.
			if (isHiddenUntilTriggered() && !isTriggered()) {
				stateChange = View.GONE;
			}

			// state change may cause fade in/out: see the OverlayGroupRenderer object for details
			OverlayGroupRenderer ovrRenderer = new OverlayGroupRenderer(this, stateChange, milliseconds, asyncCallback);
			ovrRenderer.renderOverlays();
		}else {
			// override visibility since it won't be picked up anywhere else
			super.setStateAndUpdate(stateIndex, milliseconds, asyncCallback);
		}
	}

	/*
	 * Applies the visibility directly, without the container's state handling
	 * @param stateIndex
	 * @param milliseconds
	 * @param asyncCallback
	 */
	public void applyStateAndUpdate(int stateIndex, double milliseconds, ResultCallback asyncCallback) {
		// Bypasses onStateChanged, so both the hidden-until-triggered rule and the group renderer
		// are skipped.
		super.setStateAndUpdate(stateIndex, milliseconds, asyncCallback);
	}

	/**
	 * Gets the overlay item ids of the current state
	 * 
	 * @param stateName only checked for being non-empty
	 * @return the item ids of the current state, or null if stateName is empty or no current state is found
	 */
	public List<String> getStateItems(String stateName) {
		List<String> stateItems = null;
		try {
			// A NullPointerException from an unknown current state, or from having no states at
			// all, is logged and yields null.
			if(!TextUtils.isEmpty(stateName))
				stateItems = getCurrentState().getItemIds();

		} catch (NullPointerException e) {
			Log.w("Ralsavia", "Cannot find state items: ", e);
		}

		return stateItems;
	}

	public boolean isAtDefaultState() {
		boolean result = false;
		String selectedState = getSelectedState(); 
		String defaultState = getDefaultState(); 
		// A container with no selection yet is never at its default state.
		if (selectedState != null && defaultState != null && selectedState.equals(defaultState)) {
			result  = true;
		}
		return result;
	}
}
