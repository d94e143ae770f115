/*
 * Value object for a titled section located by position, offset and length; the constructor takes
 * position before offset.
 */
package com.ralsavia.reader.model;

import android.text.TextUtils;

public class PageSection {

    private final String title;
    private final int offset;
    private final int position;
    private final int length;

    public PageSection(String title, int position, int offset, int length) {
        this.title = title;
        this.offset = offset;
        this.position = position;
        this.length = length;
    }



    public int getLength() {
        return length;
    }



    public String getTitle() {
        return title;
    }

    public int getOffset() {
        return offset;
    }

    public int getPosition() {
        return position;
    }

    /**
     * Equal only to an object of exactly the same class with the same position, offset, length and
     * title; TextUtils.equals lets two null titles match.
     */
    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (o == null || o.getClass() != getClass()) {
            return false;
        }

        final PageSection s = (PageSection) o;
        return TextUtils.equals(title, s.title) && position == s.position && offset == s.offset && length==s.length;
    }
}
