/*
 * Read-only view of a modal descriptor's JSON: its id, its view URL and the showing and forced
 * flags.
 */
package com.ralsavia.paperlitcore.domain;

import com.ralsavia.reader.support.JsonDataObject;

public class ModalInfo extends JsonDataObject {

    @Override
    public JsonDataObject setData(String json) {
        return parse(json);
    }

    public ModalInfo parse(String jsonString) {
        return (ModalInfo) super.setData(jsonString);
    }

    public String getModalId() {
        return getStringValue("modalId");
    }

    /**
     * Unboxes the stored value, so showing has to be present as a boolean.
     */
    public boolean isShowing() {
        return (Boolean) getObject("showing");
    }

    public boolean isForced() {
        return (Boolean) getObject("forced");
    }

    public String getViewUrl() {
        return getStringValue("viewUrl");
    }
}
