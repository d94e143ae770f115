package com.ralsavia.folioreader.action;

/**
 * Marks a view that holds overlay views (a content stack view or a container overlay view); the
 * overlays keep it as the place they were laid out in.
 */
public interface Container {
}
