/*
 * Dialog button listener that cancels whichever dialog it is attached to; it keeps no state, so
 * the one INSTANCE is shared by every dialog.
 */
package com.lorsatia.appsupport.dataexport;

import android.content.DialogInterface;

final class CancelListener implements DialogInterface.OnClickListener {
  public static final CancelListener INSTANCE = new CancelListener();

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    dialog.cancel();
  }

  CancelListener() {
  }
}
