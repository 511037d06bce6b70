/*
 * Connects Dropbox to the app. It maps the dropbox scheme to DropboxFileSystem and adds a menu
 * item that opens NewDropboxLocationActivity with the file panel shown. It also registers a job
 * handler that answers a DropboxAuthException raised by a job with a login dialog for that job and
 * URI.
 */
package com.bramerel.filebrowser.filemanagers.module.dropbox;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.bramerel.filebrowser.filemanagers.R;
import com.bramerel.filebrowser.filemanagers.filesystem.FileSystem;
import com.bramerel.filebrowser.filemanagers.jobs.JobHandler;
import com.bramerel.filebrowser.filemanagers.jobs.JobId;

import unnamed.BaseActivity;
import unnamed.DropboxLoginDialog;
import unnamed.PluginMenuItem;
import unnamed.PluginBase;
import unnamed.PluginId;

public final class DropboxModule extends PluginBase {
  public static final PluginId moduleId = new PluginId(DropboxModule.class);

  @Override
  public PluginId getId() {
    return moduleId;
  }

  @Override
  public ImmutableSet<PluginMenuItem> getMenuItems() {
    return ImmutableSet.of(new PluginMenuItem(R.string.dropbox, R.drawable.ic1_dropbox, 2, true) {
      @Override
      public void onSelected(BaseActivity activity) {
        // Passing true asks NewDropboxLocationActivity to open the new account in the file panel
        // once it is added.
        NewDropboxLocationActivity.launch(activity, true);
      }
    });
  }

  @Override
  public ImmutableMap<String, Class<? extends FileSystem>> getFileSystems() {
    return FileSystems.of("dropbox", DropboxFileSystem.class);
  }

  @Override
  public ImmutableSet<JobHandler<?>> getJobHandlers() {
    return setOf(new DropboxLoginHandler());
  }

  private static class DropboxLoginHandler implements JobHandler<DropboxAuthException> {
    public DropboxLoginHandler() {}

    @Override
    public Class<DropboxAuthException> getEventClass() {
      return DropboxAuthException.class;
    }

    @Override
    public void handleEvent(JobId jobId, DropboxAuthException data, BaseActivity activity) {
      // The tag lookup keeps at most one login dialog in this fragment manager, even when several
      // jobs raise DropboxAuthException at once.
      if(activity.getSupportFragmentManager().findFragmentByTag("DropboxLogin") == null) {
        DropboxLoginDialog.newInstance(jobId, data).show(activity.getSupportFragmentManager(), "DropboxLogin");
      }
    }
  }
}
