/*
 * Contract for a view that shows a message and can return it.
 */
package com.ralsavia.paperlitsp.presentation.view.activity;

public interface MessageView {

  void showMessage(String aMessage);

  String getMessage();

}
