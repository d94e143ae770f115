/*
 * Validates argument lists by applying a subclass-defined check to each element in turn.
 */
package com.ralsavia.reader;

import com.ralsavia.reader.logging.Logger;

public abstract class NullChecker<ObjTypeToCheck> {

    public abstract boolean check(ObjTypeToCheck obj);

    /**
     * Returns false for a null array and true for an empty one, such as a call with no arguments.
     * It stops and logs at the first element that fails.
     */
    public boolean checkAll(ObjTypeToCheck... objs) {
        boolean result = false;
        if (objs != null) {
            for (int i = 0; i < objs.length; i++) {
                if (!check(objs[i])) {
                    Logger.debug("NullCheckerLog - Some of passed arguments are null or empty");
                    return result;
                }
            }
            result = true;
        }
        return result;
    }
}
