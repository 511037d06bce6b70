/*
 * Builds a dialog fragment that lists the apps able to handle an intent. The setters collect the
 * resolved activities, the intent and the files. build() flattens each file into parallel lists of
 * uri, name and mime-type text in the fragment's arguments, so the dialog can be rebuilt from its
 * arguments alone. When an entry is tapped, the dialog copies the stored intent, aims it at the
 * chosen activity, starts it, and records each file as a recent item.
 */
package unnamed;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;

import com.bramerel.filebrowser.filemanagers.R;
import com.bramerel.filebrowser.filemanagers.filesystem.FileInfo;
import com.bramerel.filebrowser.filemanagers.gui.OpenUtils;

import java.util.ArrayList;

/**
 * Lets the user pick the app that receives an intent, e.g. a share. The picked app is started
 * with the intent and the files are added to the recent files.
 */
public class ActivityChooser {

    /**
     * These start as empty lists, so calling build() without setActivities or setFiles puts empty
     * lists in the arguments.
     */
    private ArrayList<ResolveInfo> activities = new ArrayList<>();
    private Intent intent;
    private ArrayList<FileInfo> files = new ArrayList<>();

    public static ActivityChooser newInstance() {
        return new ActivityChooser();
    }

    public void setActivities(ArrayList<ResolveInfo> activities) {
        this.activities = activities;
    }

    public void setIntent(Intent intent) {
        this.intent = intent;
    }

    public void setFiles(ArrayList<FileInfo> files) {
        this.files = files;
    }

    public ChooserDialog build() {
        ChooserDialog dialog = new ChooserDialog();
        Bundle args = new Bundle();
        args.putParcelableArrayList("activities", activities);
        args.putParcelable("intent", intent);
        ArrayList<android.net.Uri> uris = new ArrayList<>();
        ArrayList<String> names = new ArrayList<>();
        ArrayList<String> types = new ArrayList<>();
        for (FileInfo file : files) {
            uris.add(file.uri());
            names.add(file.name);
            // String.valueOf turns the mime type into text, and a null one into "null".
            // MimeType.parse reads it back when an item is picked.
            types.add(String.valueOf(file.mimetype));
        }
        args.putParcelableArrayList("uris", uris);
        args.putStringArrayList("names", names);
        args.putStringArrayList("types", types);
        dialog.setArguments(args);
        return dialog;
    }

    /** The list of apps. */
    public static class ChooserDialog extends AppCompatDialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final Bundle args = requireArguments();
            final ArrayList<ResolveInfo> activities = args.getParcelableArrayList("activities");
            PackageManager pm = requireContext().getPackageManager();
            // Labels keep the order of activities, so the tapped index picks the matching
            // ResolveInfo.
            CharSequence[] labels = new CharSequence[activities.size()];
            for (int i = 0; i < labels.length; i++) {
                labels[i] = activities.get(i).loadLabel(pm);
            }
            return new AlertDialog.Builder(requireContext())
                    .setTitle(R.string.share)
                    .setItems(labels, (d, which) -> {
                        ResolveInfo picked = activities.get(which);
                        // The copy gets the picked component, so the intent held in the arguments
                        // stays as it was.
                        Intent intent = new Intent((Intent) args.getParcelable("intent"));
                        intent.setComponent(new ComponentName(picked.activityInfo.packageName, picked.activityInfo.name));
                        startActivity(intent);
                        ArrayList<android.net.Uri> uris = args.getParcelableArrayList("uris");
                        ArrayList<String> names = args.getStringArrayList("names");
                        ArrayList<String> types = args.getStringArrayList("types");
                        // build() filled all three lists in one loop, so index i refers to the
                        // same file in each.
                        for (int i = 0; i < uris.size(); i++) {
                            OpenUtils.addRecentItem(names.get(i), MimeType.parse(types.get(i)), uris.get(i));
                        }
                    })
                    .create();
        }
    }
}
