package unnamed;

import android.net.Uri;

import com.bramerel.filebrowser.filemanagers.jobs.JobRequest;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Builds the request of an {@link AppBackupJob}: which APKs go into which folder under which name.
 */
public final class BackupRequestFactory {

    private BackupRequestFactory() {
    }

    public static final class Builder {
        private final LinkedHashMap<Uri, String> apks = new LinkedHashMap<>();
        private Uri destination;
        private boolean overwrite;

        /**
         * @param apks       source uri of each APK to its file name in the backup folder
         * @param destination the backup folder
         * @param overwrite  whether an existing backup of the same name is replaced
         */
        public Builder add(Map<Uri, String> apks, Uri destination, boolean overwrite) {
            this.apks.putAll(apks);
            this.destination = destination;
            this.overwrite = overwrite;
            return this;
        }

        public JobRequest build() {
            return new AppBackupJob.Request(apks, destination, overwrite);
        }
    }
}
