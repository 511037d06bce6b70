/*
 * Runs a copy job in the background and, when it finishes, dismisses the progress indicator and
 * shows the job's feedback; cancelling only dismisses the indicator.
 */
package com.bramerel.filebrowser.filemanagers.gui;

import android.content.Context;

import com.bramerel.filebrowser.filemanagers.gui.widget.ProgressHelper;
import com.bramerel.filebrowser.filemanagers.jobs.BackgroundTask;
import com.bramerel.filebrowser.filemanagers.jobs.JobFeedback;
import com.bramerel.filebrowser.filemanagers.jobs.JobRequest;

import unnamed.CopyFeedbackDisplay;

public class CopyJobFeedback extends BackgroundTask<JobFeedback> {
  public CopyJobFeedback(Context activity, JobRequest jobRequest) {
    super(activity, jobRequest);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected void onResult(final JobFeedback jobFeedback) {
    // The progress indicator is dismissed first so the feedback display is not left under it.
    ProgressHelper.dismiss(context);
    CopyFeedbackDisplay.DisplayCopyJobFeedback(context, jobFeedback);
  }

  @Override
  protected void onCancel() {
    ProgressHelper.dismiss(context);
  }
}
