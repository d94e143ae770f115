package com.ralsavia.reader;

import android.text.TextUtils;

public class ObjectNullChecker extends NullChecker<Object> {

    /**
     * Null and empty strings fail, a Boolean passes only when true, and any other non-null object
     * passes.
     */
    @Override
    public boolean check(Object obj) {
        boolean result = true;
        if (obj != null) {
            if (obj instanceof String) {
                String str = (String) obj;
                if (TextUtils.isEmpty(str)) {
                    result = false;
                }
            } else if (obj instanceof Boolean) {
                Boolean bool = (Boolean) obj;
                result = bool.booleanValue();
            }
        } else {
            result = false;
        }
        return result;
    }
}
