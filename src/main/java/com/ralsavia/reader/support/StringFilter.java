package com.ralsavia.reader.support;

/**
 * <p>
 * Interface to filter out Strings.
 */
public interface StringFilter {

    /**
     * Returns true to keep the string.
     */
    boolean accept(String string);
}
