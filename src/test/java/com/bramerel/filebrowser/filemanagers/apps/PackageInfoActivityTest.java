/*
 * Copies the app's own built APK to a temporary file and opens it in PackageInfoActivity through
 * an intent extra carrying the file's uri. It then checks the title and the details the activity
 * shows. The activity fills its details list only after loading the package, so the test drives
 * the main looper until an adapter is set before reading any rows.
 */
package com.bramerel.filebrowser.filemanagers.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.bramerel.filebrowser.filemanagers.ASTRO;
import com.bramerel.filebrowser.filemanagers.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Properties;

/** An APK file on disk opens in PackageInfoActivity, which shows its label and details. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ASTRO.class)
public class PackageInfoActivityTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void apkShowsItsDetails() throws Exception {
        // The APK is the app's own linked package (manifest and resources), copied under a new name.
        Properties config = new Properties();
        // The classpath properties file names the path of the linked resource APK; the stream
        // closes once it is loaded.
        try (InputStream in = getClass().getResourceAsStream("/com/android/tools/test_config.properties")) {
            config.load(in);
        }
        File apk = new File(tmp.getRoot(), "made.apk");
        // The copy gets an .apk name inside the test's temporary folder, and that folder is
        // removed after the test.
        Files.copy(Paths.get(config.getProperty("android_resource_apk")), apk.toPath());

        Intent intent = new Intent(ASTRO.getInstance(), PackageInfoActivity.class)
                .putExtra("local.uri", Uri.fromFile(apk).toString());
        PackageInfoActivity activity = Robolectric.buildActivity(PackageInfoActivity.class, intent)
                .setup().get();
        TextView title = activity.findViewById(R.id.title);
        ExpandableListView details = activity.findViewById(R.id.details);
        // Polls at most 1500 times with 20 ms sleeps, about 30 seconds, idling the main looper on
        // each pass so that results posted by background work get delivered.
        for (int i = 0; i < 1500 && details.getExpandableListAdapter() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        PackageDetailsAdapter adapter = (PackageDetailsAdapter) details.getExpandableListAdapter();
        // App info: package name, version and the APK's size on disk.
        PackageDetailsAdapter.InfoItem name = (PackageDetailsAdapter.InfoItem) adapter.getChild(0, 0);
        assertEquals("com.bramerel.filebrowser.filemanagers", name.description);
        // Row 2 of group 0 holds the size; the regex only asks for some nonzero digit, so any unit
        // or format passes while a size of 0 fails.
        PackageDetailsAdapter.InfoItem size = (PackageDetailsAdapter.InfoItem) adapter.getChild(0, 2);
        assertTrue(size.description, size.description.matches(".*[1-9].*"));
        assertTrue(title.getText().length() > 0);
    }
}
