/*
 * Defines the base of every scripted action read from folio XML. create maps an actiongroup
 * element, or an element with a selector attribute, to a concrete subclass. Each constructor reads
 * target and loopCount. run hands the action to an ActionRunner on the executor bound through
 * ActionBinder. Subclasses implement doAction and use findTarget and parseDuration to reach the
 * overlay they drive and its timing.
 */
package com.ralsavia.folioreader.action;

import com.ralsavia.folioreader.FolioItem;
import com.ralsavia.folioreader.FolioRegistry;
import com.ralsavia.folioreader.helper.XmlUtils;
import com.ralsavia.folioreader.overlay.OverlayData;
import com.ralsavia.paperlitcore.manager.StringUtils;
import com.ralsavia.reader.executor.SafeTaskExecutor;
import com.ralsavia.reader.model.ResultCallback;

import org.w3c.dom.Element;

public abstract class Action extends FolioItem {

    /**
     * Number of times ActionRunner repeats doAction; it defaults to 1 when the attribute is
     * absent, and -1 means repeat without limit.
     */
    private final int loopCount;
    /**
     * Raw target id; the empty string that getAttribute returns for a missing attribute makes
     * findTarget fall back to the parent.
     */
    private final String targetName;

    /**
     * Name of the XML attribute that subclasses read their transition duration from.
     */
    final String durationAttribute = "stateTransitionDuration";
    /**
     * Executor used by run; it stays null until ActionBinder.bindHost sets it, and each action,
     * including every child of a group, has its own.
     */
    SafeTaskExecutor host;

    public Action(FolioItem parent, Element element) {
        super(parent, element);
        // Registration happens before targetName and loopCount below are assigned.
        FolioRegistry.attachAction(this);
        targetName = element.getAttribute("target");
        loopCount = XmlUtils.getIntAttribute(element, "loopCount", 1);
    }

    public String getTargetName() {
        return targetName;
    }

    int getLoopCount() {
        return loopCount;
    }

    public static Action create(final OverlayData overlay, Element element) {
        Action action = null;

        // An actiongroup element always becomes a group; any other element needs a selector
        // attribute naming an ActionType, and an empty or missing selector gives null without any
        // assertion.
        if (element.getTagName().equals("actiongroup")) {
            action = new ActionGroup(overlay, element);
        } else {
            String selector = element.getAttribute("selector");
            if (!StringUtils.isEmpty(selector)) {
                // valueOf throws IllegalArgumentException for a selector that is not an ActionType
                // name; that is reported like the default branch below and gives no action.
                ActionType type;
                try {
                    type = ActionType.valueOf(selector);
                } catch (IllegalArgumentException e) {
                    overlay.assertCondition(false, "Action.Create - unknown selector '" + selector + "'");
                    return action;
                }
                switch (type) {
                    case changestate:
                        action = new ChangeStateAction(overlay, element);
                        break;
                    case nextstate:
                        action = new NextStateAction(overlay, element);
                        break;
                    case playslideshow:
                        action = new PlaySlideShowAction(overlay, element);
                        break;
                    case pause:
                        action = new PauseAction(overlay, element);
                        break;
                    case prevstate:
                        action = new PrevStateAction(overlay, element);
                        break;
                    case reset:
                        action = new ResetAction(overlay, element);
                        break;
                    case set:
                        action = new SetAction(overlay, element);
                        break;
                    case sleep:
                        action = new SleepAction(overlay, element);
                        break;
                    case start:
                        action = new StartAction(overlay, element);
                        break;
                    case stop:
                        action = new StopAction(overlay, element);
                        break;
                    default:
                        overlay.assertCondition(false, "Action.Create - unknown selector '" + selector + "'");
                        break;
                }
            }
        }
        return action;
    }

    /**
     * Resolves the overlay this action drives: a blank target means the parent item, otherwise the
     * id is looked up in the content stack; a result that is not an OverlayData yields null
     * instead of throwing.
     */
    protected OverlayData findTarget() {
        OverlayData target = null;
        try {
            target = XmlUtils.isBlank(targetName)
                    ? (OverlayData) getParent()
                    : (OverlayData) getContentStack().findById(targetName);
        } catch (ClassCastException e) {
            // target is not an overlay
        }
        return target;
    }

    /**
     * Starts a new ActionRunner on each call, so loops and target activation are handled there
     * rather than in doAction.
     */
    public final void run(final ResultCallback callback) {
        new ActionRunner(host, callback, this).start();
    }

    /**
     * Does nothing here; subclasses that hold timers or playing targets override it.
     */
    public void cancel() { }

    /**
     * An empty duration string falls back to the target's own state transition duration; otherwise
     * the text is parsed as seconds, so "0.5" gives 0.5f.
     */
    protected float parseDuration(String duration) {
        return StringUtils.isEmpty(duration)
                ? findTarget().getStateTransitionDuration()
                : Float.parseFloat(duration);
    }

    /**
     * Converts seconds to milliseconds with truncation: "0.5" gives 500 and "0.0015" gives 1.
     */
    protected long toMillis(String duration) {
        return (long) (parseDuration(duration) * 1000f);
    }

    protected abstract void doAction(ResultCallback<Object> callback);

    /**
     * Constant names must match the selector attribute text exactly, because valueOf is
     * case-sensitive.
     */
    enum ActionType {
        changestate,
        nextstate,
        playslideshow,
        prevstate,
        sleep,
        reset,
        start,
        stop,
        pause,
        set,
    }
}
