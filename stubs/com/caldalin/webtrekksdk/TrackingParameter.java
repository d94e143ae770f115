// Stand-in for com.caldalin.webtrekksdk.TrackingParameter (the Caldalin tracking SDK, an outside analytics SDK that
// the code names by its obfuscated name a; not served): the parameters of one tracked action.
package com.caldalin.webtrekksdk;

import java.util.LinkedHashMap;
import java.util.Map;

public class TrackingParameter {

    public enum Parameter {
        ACTION_NAME, ACTION, PRODUCT, PRODUCT_STATUS, PRODUCT_COUNT, PRODUCT_COST, PRODUCT_CAT, ORDER_TOTAL,
        ORDER_NUMBER, ECOM
    }

    private final Map<String, String> values = new LinkedHashMap<>();

    public TrackingParameter add(Parameter parameter, String value) {
        values.put(parameter.name(), value);
        return this;
    }

    /** Adds a value under a numbered key of the parameter, e.g. PRODUCT_CAT "1". */
    public TrackingParameter add(Parameter parameter, String key, String value) {
        values.put(parameter.name() + key, value);
        return this;
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
