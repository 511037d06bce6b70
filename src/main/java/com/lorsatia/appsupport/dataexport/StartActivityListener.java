/*
 * Dialog button listener that opens DataExportActivity, building the explicit intent from the
 * context it was created with.
 */
package com.lorsatia.appsupport.dataexport;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

final class StartActivityListener implements DialogInterface.OnClickListener {
  final Context $context;

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    Context context = this.$context;
    // The same stored context both builds the intent and starts the activity; the dialog and
    // button index are ignored.
    context.startActivity(new Intent(context, DataExportActivity.class));
  }

  StartActivityListener(Context context) {
    this.$context = context;
  }
}
