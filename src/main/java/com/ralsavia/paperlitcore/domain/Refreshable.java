package com.ralsavia.paperlitcore.domain;

/**
 * Implemented by views that can be refreshed.
 */
public interface Refreshable {

    void refresh();

}
