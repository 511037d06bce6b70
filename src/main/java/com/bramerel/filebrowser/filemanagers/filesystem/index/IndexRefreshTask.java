/*
 * Background task with an EmptyJob result whose only result handling is a long toast saying the
 * index refresh finished.
 */
package com.bramerel.filebrowser.filemanagers.filesystem.index;

import android.content.Context;
import android.widget.Toast;

import com.bramerel.filebrowser.filemanagers.ASTRO;
import com.bramerel.filebrowser.filemanagers.jobs.BackgroundTask;

import unnamed.EmptyJob;

public class IndexRefreshTask extends BackgroundTask<EmptyJob> {

  /**
   * @param context Caller context
   */
  public IndexRefreshTask(Context context) {
    super(context);
  }

  @Override
  protected void onResult(EmptyJob data) {
    // The toast is shown through ASTRO's application context, not through the context given to the
    // constructor.
    Toast.makeText(ASTRO.getInstance().getApplicationContext(), "Index refresh finished", Toast.LENGTH_LONG).show();
  }
}
