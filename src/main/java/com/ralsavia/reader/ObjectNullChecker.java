/*
 * Fails null, empty strings and Boolean false, and passes every other value, including zero
 * numbers.
 */
package com.ralsavia.reader;

import android.text.TextUtils;

public class ObjectNullChecker extends NullChecker<Object> {

    /**
     * A Boolean passes only when true, so Boolean.FALSE counts like a missing value;
     * TextUtils.isEmpty fails both null and zero-length strings.
     */
    @Override
    public boolean check(Object value) {
        boolean result = true;
        if (value != null) {
            if (value instanceof String) {
                String text = (String) value;
                if (TextUtils.isEmpty(text)) {
                    result = false;
                }
            } else if (value instanceof Boolean) {
                Boolean bool = (Boolean) value;
                result = bool.booleanValue();
            }
        } else {
            result = false;
        }
        return result;
    }
}
