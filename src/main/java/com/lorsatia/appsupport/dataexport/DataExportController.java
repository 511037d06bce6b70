/*
 * Entry points for data export from outside its screen. refresh gets the shared ExportStore with
 * the application context and clears its ready dialogs. ReadyDialog builds an alert whose positive
 * button opens DataExportActivity and whose negative button cancels. On updateDialog, it shows
 * itself and clears the status when NotificationHelper reports a pending export. Otherwise it
 * dismisses itself if it is showing.
 */
package com.lorsatia.appsupport.dataexport;

import android.app.Dialog;
import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import com.lorsatia.appsupport.R;
import com.lorsatia.appsupport.dataexport.ready.NotificationHelper;

import unnamed.ExportStore;
import kotlin.jvm.internal.Intrinsics;
import unnamed.SingletonHolder;

public final class DataExportController {

  public static final void refresh(Context context) {
    Intrinsics.checkNotNullParameter(context, "context");
    SingletonHolder holder = ExportStore.Companion;
    // Passing the application context keeps the singleton store from holding on to a shorter-lived
    // context supplied by the caller.
    Context applicationContext = context.getApplicationContext();
    Intrinsics.checkNotNullExpressionValue(applicationContext, "context.applicationContext");
    ((ExportStore) holder.getInstance(applicationContext)).clearReadyDialogs();
  }

  static {
    new DataExportController();
  }

  private DataExportController() {
  }

  public static final class ReadyDialog {
    private final AlertDialog dialog;
    private final NotificationHelper readyChecker;

    public ReadyDialog(Context context) {
      Intrinsics.checkNotNullParameter(context, "context");
      AlertDialog.Builder builder = new AlertDialog.Builder(context);
      builder.setTitle(R.string.as_de_dialog_state_ready_title);
      builder.setMessage(R.string.as_de_dialog_state_ready_content);
      builder.setPositiveButton(R.string.as_de_dialog_state_ready_button_positive, new StartActivityListener(context));
      builder.setNegativeButton(R.string.as_de_dialog_button_negative, CancelListener.INSTANCE);
      // The dialog can be closed with back or an outside tap, as well as with the negative button.
      builder.setCancelable(true);
      this.dialog = builder.create();
      this.readyChecker = new NotificationHelper(context);
    }

    public final void updateDialog() {
      // The dialog is shown before the status is cleared, so a pending export found on this call
      // always leads to a visible dialog.
      if(this.readyChecker.isPendingExport()) {
        this.dialog.show();
        this.readyChecker.clearStatus();
      } else {
        Dialog shownDialog = this.dialog;
        Intrinsics.checkNotNullExpressionValue(shownDialog, "dialog");
        // dismiss is only called when the dialog is actually visible.
        if(shownDialog.isShowing()) {
          this.dialog.dismiss();
        }
      }

    }
  }
}
