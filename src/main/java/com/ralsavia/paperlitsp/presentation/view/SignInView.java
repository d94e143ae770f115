/*
 * View contract that adds a sign-in prompt to the base view operations.
 */
package com.ralsavia.paperlitsp.presentation.view;

public interface SignInView extends BaseView {
  void showSignInPrompt();
}
