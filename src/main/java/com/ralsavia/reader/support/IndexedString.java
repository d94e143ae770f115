/*
 * An unchangeable pairing of an integer index with a string, in public fields.
 */
package com.ralsavia.reader.support;

public class IndexedString {
    public final int index;
    public final String value;

    public IndexedString(int index, String value) {
        this.index = index;
        this.value = value;
    }
}
