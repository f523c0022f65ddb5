/*
 * Key listener for a loading dialog that returns true for every key event, so no key, back
 * included, reaches the dialog.
 */
package com.taldatec.widget;

import android.content.DialogInterface;
import android.view.KeyEvent;

class DialogKeyListener implements DialogInterface.OnKeyListener {
  final LoadingDialog dialog;

  DialogKeyListener(LoadingDialog dialog) {
    this.dialog = dialog;
  }

  @Override
  public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

    return true;
  }
}
