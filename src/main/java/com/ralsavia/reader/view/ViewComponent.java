package com.ralsavia.reader.view;

/**
 * A view that receives its dependencies through {@code Dispatcher.dispatch(ViewComponent)}.
 */
public interface ViewComponent {
}
