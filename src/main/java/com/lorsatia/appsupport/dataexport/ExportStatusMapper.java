/*
 * Static helper that turns the code of a non-null ExportResponse into a small state number through
 * a fixed switch.
 */
package com.lorsatia.appsupport.dataexport;

import unnamed.ExportResponse;
import kotlin.jvm.internal.Intrinsics;

public final class ExportStatusMapper {
  /**
   * Code to state: 1 gives 2, 0 gives 1, -2, -1 and any other code give 0.
   */
  public static final int mapStatus(ExportResponse exportStatus) {
    // A null response throws at once, before getCode is called.
    Intrinsics.checkNotNullParameter(exportStatus, "$this$exportStatus");
    int status;
    switch(exportStatus.getCode()) {
    case -2:
      status = 0;
      break;
    case -1:
      status = 0;
      break;
    case 0:
      status = 1;
      break;
    case 1:
      status = 2;
      break;
    default:
      status = 0;
    }

    return status;
  }
}
