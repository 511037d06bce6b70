/*
 * Runs as a background job that answers with a single flag for whether to show the rate dialog.
 * runJob maps the stored ordinal to a rating state and applies that state's rule, using the stored
 * choice time, the version saved with "never" and the launch counter from the app settings.
 * installedVersion reads the version name of the package named in the request, which setRequest
 * must have supplied before the job runs.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Parcel;
import android.os.Parcelable;

import com.bramerel.filebrowser.filemanagers.jobs.BackgroundJob;
import com.bramerel.filebrowser.filemanagers.jobs.JobFeedback;
import com.bramerel.filebrowser.filemanagers.jobs.JobOwner;
import com.bramerel.filebrowser.filemanagers.jobs.JobRequest;
import com.bramerel.filebrowser.filemanagers.preference.FileManagerSettings;
import com.bramerel.filebrowser.filemanagers.util.FileUtils;

/**
 * Decides off the main thread whether the rate dialog is due, from the choice that RateAppDialog
 * saved in "firststart": never again after rating or after "don't enjoy"; "never" until another
 * version is installed; "later" three days after the choice; no choice yet from the fifth launch.
 */
public class RateCheck extends BackgroundJob<RateCheck.Result> {

    public static final JobOwner TYPE = new JobOwner(RateCheck.class);

    /**
     * Three days in milliseconds: 3 × 86,400,000 = 259,200,000.
     */
    static final long LATER_DELAY = 3L * 24 * 60 * 60 * 1000;
    static final int MIN_LAUNCHES = 5;

    public static Request createRequest(String packageName) {
        return new Request(packageName);
    }

    public static class Request extends JobRequest {

        public static final Parcelable.Creator<Request> CREATOR = new Parcelable.Creator<Request>() {
            @Override
            public Request createFromParcel(Parcel in) {
                return new Request(in.readString());
            }

            @Override
            public Request[] newArray(int size) {
                return new Request[size];
            }
        };

        final String packageName;

        Request(String packageName) {
            super(TYPE, true);
            this.packageName = packageName;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(packageName);
        }
    }

    public static class Result implements JobFeedback {

        private final boolean show;

        Result(boolean show) {
            this.show = show;
        }

        public boolean shouldShow() {
            return show;
        }
    }

    private Request request;

    @Override
    public void setRequest(JobRequest request) {
        this.request = (Request) request;
    }

    @Override
    protected Result runJob() {
        SharedPreferences prefs = context.getSharedPreferences("firststart", Context.MODE_PRIVATE);
        int ordinal = prefs.getInt("rate_app_user_preference", FileUtils.RatingState.UNKNOWN.ordinal());
        FileUtils.RatingState[] states = FileUtils.RatingState.values();
        // An ordinal outside the enum's range falls back to UNKNOWN instead of throwing an index
        // error.
        FileUtils.RatingState state = ordinal >= 0 && ordinal < states.length ? states[ordinal] : FileUtils.RatingState.UNKNOWN;
        // 0 when no time was saved, so a LATER choice without a time is already due.
        long chosenAt = prefs.getLong("rate_app_epoch_time", 0L);
        switch (state) {
            case OK:
            case DONTENJOYAPP:
                return new Result(false);
            case NEVER:
                String neverVersion = prefs.getString("rate_app_last_never_selected_version", "");
                // Shown again only once the installed version name differs from the one saved with
                // the choice; if the lookup fails and no version was saved, both sides are empty
                // and the dialog stays hidden.
                return new Result(!neverVersion.equals(installedVersion()));
            case LATER:
                return new Result(System.currentTimeMillis() - chosenAt >= LATER_DELAY);
            default:
                // UNKNOWN and any other state: due once the launch counter reaches 5, e.g. 4
                // launches gives no and 5 gives yes.
                return new Result(FileManagerSettings.getPreferences().getInt("counter_pref", 0) >= MIN_LAUNCHES);
        }
    }

    private String installedVersion() {
        try {
            return context.getPackageManager().getPackageInfo(request.packageName, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // A failed lookup is logged and reported as an empty version.
            Logs.error(this, e);
            return "";
        }
    }
}
