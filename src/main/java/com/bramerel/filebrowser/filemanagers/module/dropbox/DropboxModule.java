package com.bramerel.filebrowser.filemanagers.module.dropbox;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.bramerel.filebrowser.filemanagers.R;
import com.bramerel.filebrowser.filemanagers.filesystem.FileSystem;
import com.bramerel.filebrowser.filemanagers.jobs.JobHandler;
import com.bramerel.filebrowser.filemanagers.jobs.JobId;

import unnamed.BaseActivity;
import unnamed.DropboxLoginDialog;
import unnamed.NavEntry;
import unnamed.PluginBase;
import unnamed.PluginId;

public final class DropboxModule extends PluginBase {
  public static final PluginId moduleId = new PluginId(DropboxModule.class);

  @Override
  public PluginId getId() {
    return moduleId;
  }

  @Override
  public ImmutableSet<NavEntry> getNavEntries() {
    return ImmutableSet.of(new NavEntry(R.string.dropbox, R.drawable.ic1_dropbox, 2, true) {
      @Override
      public void open(BaseActivity activity) {
        NewDropboxLocationActivity.launch(activity, true);
      }
    });
  }

  @Override
  public ImmutableMap<String, Class<? extends FileSystem>> getFileSystemClasses() {
    return SchemeMap.of("dropbox", DropboxFileSystem.class);
  }

  @Override
  public ImmutableSet<JobHandler<?>> getActionHandlers() {
    return setOf(new DropboxLoginHandler());
  }

  private static class DropboxLoginHandler implements JobHandler<DropboxAuthException> {
    public DropboxLoginHandler() {}

    @Override
    public Class<DropboxAuthException> getHandledType() {
      return DropboxAuthException.class;
    }

    @Override
    public void handle(JobId jobId, DropboxAuthException data, BaseActivity activity) {
      if(activity.getSupportFragmentManager().a("DropboxLogin") == null) {
        DropboxLoginDialog.newInstance(jobId, data).show(activity.getSupportFragmentManager(), "DropboxLogin");
      }
    }
  }
}
