/*
 * Holds a conditional attribute rule parsed from a switch-style element. When a transition value
 * equals value, the attribute named by set on an overlay gets the to value, otherwise the else
 * value. parse builds the rule, and matches tells whether it listens to a given id and attribute.
 * apply resolves the overlay in a content stack and writes the selected value.
 */
package com.ralsavia.folioreader.action;

import android.text.TextUtils;

import com.ralsavia.folioreader.ContentStackData;
import com.ralsavia.folioreader.overlay.ButtonOverlayData;
import com.ralsavia.folioreader.overlay.OverlayData;
import com.ralsavia.folioreader.view.PageSource;
import com.ralsavia.reader.StringNullChecker;

import org.w3c.dom.Element;

public class ActionSpec {

    public final String attribute;
    public final String elseValue;
    public final String scope;
    public final String setAttribute;
    public final String target;
    public final String toValue;
    public final String value;

    private ActionSpec(String scope, String target, String attribute, String value, String setAttribute, String toValue, String elseValue) {
        this.scope = scope;
        this.target = target;
        this.attribute = attribute;
        this.value = value;
        this.setAttribute = setAttribute;
        this.toValue = toValue;
        this.elseValue = elseValue;
    }

    public static ActionSpec parse(String defaultTarget, Element switchEl) {
        ActionSpec actionSpec = null;

        String scope = switchEl.getAttribute("target");
        // getAttribute gives an empty string for a missing attribute, which falls back to
        // defaultTarget here.
        if (TextUtils.isEmpty(scope)) {
            scope = defaultTarget;
        }
        String attr = switchEl.getAttribute("attr");
        String val = switchEl.getAttribute("value");
        String set = switchEl.getAttribute("set");
        String to = switchEl.getAttribute("to");
        String e = switchEl.getAttribute("else");

        // A spec is built only when all six values pass the checker; else is not checked and may
        // be empty.
        if ((new StringNullChecker()).checkAll(new String[]{defaultTarget, scope, attr, val, set, to})) {
            // Following the constructor's parameter order, the scope field receives defaultTarget
            // and the target field receives the resolved target attribute.
            actionSpec = new ActionSpec(defaultTarget, scope, attr, val, set, to, e);
        }
        return actionSpec;
    }

    public boolean matches(String id, String attr) {
        return (target.compareTo(id) == 0 && attr.compareTo(attribute) == 0);
    }

    /**
     * An empty selected value leaves the overlay untouched; only the set values state and selected
     * are handled, and each acts only on the matching overlay type.
     */
    public void apply(ContentStackData stack, String transitionValue) {
        OverlayData overlay = stack.findOverlay(scope);
        String attrValue = select(transitionValue);
        if (!TextUtils.isEmpty(attrValue)) {
            switch (setAttribute) {
                case "state":
                    if (overlay instanceof PageSource) {
                        PageSource pageSource = (PageSource) overlay;
                        // Switches to the page at once, with zero duration and no callback.
                        pageSource.loadPage(attrValue, 0.0, null);
                    }
                    break;
                case "selected":
                    if (overlay instanceof ButtonOverlayData) {
                        overlay.dispatchEvent("selected", attrValue, null);
                    }
                    break;
            }
        }
    }

    public String select(String transitionValue) {
        // With value "on", a transition value of "on" selects toValue and any other selects
        // elseValue.
        boolean passesCheck = value.compareTo(transitionValue) == 0;
        return passesCheck ? toValue : elseValue;
    }
}
