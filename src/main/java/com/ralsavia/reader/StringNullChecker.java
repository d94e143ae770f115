/*
 * Passes a string only when it is non-null and non-empty; whitespace-only text passes.
 */
package com.ralsavia.reader;

import android.text.TextUtils;

public class StringNullChecker extends NullChecker<String> {

    @Override
    public boolean check(String str) {
        return !TextUtils.isEmpty(str);
    }
}
