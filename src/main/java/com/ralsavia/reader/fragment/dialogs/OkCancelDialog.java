/*
 * Message dialog whose title and message come from its arguments, with OK and Cancel buttons
 * added.
 */
package com.ralsavia.reader.fragment.dialogs;

import com.ralsavia.paperlitcore.R;

public class OkCancelDialog extends MessageDialog {
  
  @Override
  protected int getButtonMode() {
    // 3 selects both buttons, but they appear only when arguments are set.
    return 0x3;
  }

  @Override
  protected String getPositiveLabel() {
    return getResources().getString(R.string.sp_ok);
  }

  @Override
  protected String getNegativeLabel() {
    return getResources().getString(R.string.sp_cancel);
  }
  
}
