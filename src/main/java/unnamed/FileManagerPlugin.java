/*
 * Plugin that tells the host which FileSystem class serves each URI scheme and which job handlers
 * react to job errors. getFileSystems fills one immutable map from fixed scheme names and from
 * scheme lists exposed by several file system classes. getJobHandlers returns a fixed set of
 * handler instances, two of them defined here. NoConnectionHandler keeps at most one retry dialog
 * open, and PermissionRequestHandler picks the write-access prompt by Android API level.
 */
package unnamed;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.bramerel.filebrowser.filemanagers.filesystem.FileSystem;
import com.bramerel.filebrowser.filemanagers.module.box.filesystem.BoxFileSystem;
import com.bramerel.filebrowser.filemanagers.module.one_drive.OneDriveFileSystem;
import com.bramerel.filebrowser.filemanagers.jobs.JobHandler;
import com.bramerel.filebrowser.filemanagers.jobs.JobId;
import com.bramerel.filebrowser.filemanagers.util.ApiLevel;

public final class FileManagerPlugin extends PluginBase {

  static final PluginId pluginId = new PluginId(FileManagerPlugin.class);

  @Override
  public ImmutableSet<PluginDependency> getRequirements() {
    return ImmutableSet.of();
  }

  @Override
  public ImmutableMap<String, Class<? extends FileSystem>> getFileSystems() {
    // Guava's ImmutableMap.Builder.build rejects duplicate keys with IllegalArgumentException, so
    // a scheme that appears twice across these lists makes the whole registration fail.
    final ImmutableMap.Builder<String, Class<? extends FileSystem>> builder = PluginBase.FileSystems.builder();
    builder.put("file", LocalFileSystem.class);
    builder.put(ZipFileSystem.scheme, ZipArchiveFileSystem.class);
    for (final String scheme : HttpFileSystem.SCHEMES) {
      builder.put(scheme, HttpFileSystem.class);
    }
    builder.put("onedrive", OneDriveFileSystem.class);
    builder.put("box", BoxFileSystem.class);
    for (final String scheme : SmbFileSystem.SCHEMES) {
      builder.put(scheme, SmbFileSystem.class);
    }
    builder.put("sftp", SftpFileSystem.class);
    for (final String scheme : FileSourceInfo.SCHEMES) {
      builder.put(scheme, FileSourceInfo.class);
    }
    return builder.build();
  }

  @Override
  public ImmutableSet<JobHandler<?>> getJobHandlers() {
    // Each call creates new handler instances rather than sharing them.
    return PluginBase.setOf(new PermissionRequestHandler(), new FileAlreadyExistsHandler(), new FileMissingJobHandler(),
        new InvalidFileNameHandler(), new MimeTypeErrorHandler(), new UnsupportedOperationHandler(), new WriteErrorHandler(),
        new PasswordPromptHandler(), new NoConnectionHandler());
  }

  /** A job that could not reach its server asks whether to retry. */
  public static class NoConnectionHandler implements JobHandler<NoConnectionException> {
    @Override
    public Class<NoConnectionException> getEventClass() {
      return NoConnectionException.class;
    }

    @Override
    public void handleEvent(JobId jobId, NoConnectionException event, BaseActivity activity) {
      // The tag check keeps one NoConnection dialog on screen; further events that arrive while it
      // is shown are dropped.
      if (activity.getSupportFragmentManager().findFragmentByTag("NoConnection") == null) {
        NoConnectionDialog.newInstance(jobId, event).show(activity.getSupportFragmentManager(), "NoConnection");
      }
    }
  }

  @Override
  public PluginId getId() {
    return pluginId;
  }


  public static class PermissionRequestHandler implements JobHandler<WriteAccessException> {
    @Override
    public Class<WriteAccessException> getEventClass() {
      return WriteAccessException.class;
    }

    @Override
    public void handleEvent(JobId jobId, WriteAccessException event, BaseActivity activity) {
      // On API 21 and above a document tree picker is shown for event.uri, on API 19 and 20 the
      // external SD card dialog, and below 19 the event is ignored.
      if (ApiLevel.isAtLeast(21)) {
        final BaseDialogFragment fragment = DocumentTreePickerFragment.newInstance(event.uri, jobId);
        final FragmentManager mgr = activity.getSupportFragmentManager();
        final FragmentTransaction trans = mgr.beginTransaction();
        // Adding the transaction to the back stack lets a back press undo it, which also brings
        // back the job fragment removed below.
        trans.addToBackStack((String) null);

        // The job fragment is looked up under the empty tag and removed in the same transaction
        // that shows the picker.
        final Fragment jobFragment = mgr.findFragmentByTag("");
        Logs.verbose(this, "Got job fragment: ", jobFragment);
        if (jobFragment != null) {
          Logs.verbose(this, "Removing the job fragment");
          trans.remove(jobFragment);
        }

        fragment.show(trans, "DocumentTree");
      } else if (ApiLevel.isAtLeast(19)) {
        ExternalSdCardDialog.newInstance(jobId, event.uri)
            .show(activity.getSupportFragmentManager(), "ExternalSDCard");
      }
    }
  }
}
