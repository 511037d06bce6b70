/*
 * Tests IndexJobService in two states. With the app in the background, the job walks the folder
 * named by its "uri" extra into the index and finishes without asking to be rescheduled. In the
 * foreground, it finishes at once and asks to run later. The helpers build JobParameters by
 * reflection and set the process importance that the shadow ActivityManager reports. Indexed
 * results are read back through IndexManager.search, using the sort helper from IndexManagerTest.
 */
package com.bramerel.filebrowser.filemanagers.filesystem.index;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.job.JobParameters;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.os.PersistableBundle;

import com.bramerel.filebrowser.filemanagers.Permissions;
import com.bramerel.filebrowser.filemanagers.filesystem.FileInfo;
import com.bramerel.filebrowser.filemanagers.search.TargetedSearch;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.Collections;
import java.util.TreeSet;

import unnamed.SearchJobTest;

/** Background indexing: the job service runs a BackgroundIndexTask over a folder the test makes. */
@RunWith(RobolectricTestRunner.class)
public class IndexJobServiceTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void grant() {
        // Before each test, the application is granted every permission in
        // Permissions.STORAGE_PERMISSIONS.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Permissions.STORAGE_PERMISSIONS);
    }

    static JobParameters params(Uri uri) throws Exception {
        PersistableBundle extras = new PersistableBundle();
        // A null uri leaves the extras empty, so the job gets no folder to index.
        if (uri != null) {
            extras.putString("uri", uri.toString());
        }
        // The constructor is not in the public SDK, so reflection calls it; its 13 parameter types
        // must match the Android version Robolectric runs. The job id is 1001 and only the extras
        // are set.
        return JobParameters.class.getConstructor(android.os.IBinder.class, String.class, int.class,
                PersistableBundle.class, android.os.Bundle.class, android.content.ClipData.class, int.class,
                boolean.class, boolean.class, boolean.class, Uri[].class, String[].class, android.net.Network.class)
                .newInstance(null, null, 1001, extras, null, null, 0, false, false, false, null, null, null);
    }

    static void setForeground(boolean foreground) {
        ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.ACTIVITY_SERVICE);
        // A single process entry with the app's package name and pid 1 is reported; its importance
        // decides whether the app counts as foreground or background.
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo(
                RuntimeEnvironment.getApplication().getPackageName(), 1, null);
        info.importance = foreground ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                : ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf(am).setProcesses(Collections.singletonList(info));
    }

    @Test
    public void jobIndexesFolderAndFinishes() throws Exception {
        File dir = SearchJobTest.storage(tmp, "docs");
        new File(dir, "report.pdf").createNewFile();
        new File(dir, "sub").mkdir();
        new File(dir, "sub/notes.txt").createNewFile();
        // Clears entries left by earlier tests so the search below sees only this walk.
        IndexManager.getInstance().clearIndex();
        setForeground(false);

        IndexJobService service = Robolectric.setupService(IndexJobService.class);
        // Returning true from onStartJob means the job keeps working after the call returns.
        assertTrue(service.onStartJob(params(Uri.fromFile(dir))));
        // At most 400 rounds of 25 ms each, about 10 seconds.
        for (int i = 0; i < 400 && !shadowOf(service).getIsJobFinished(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
        assertTrue(shadowOf(service).getIsJobFinished());
        assertFalse(shadowOf(service).getIsRescheduleNeeded());
        ShadowLooper.idleMainLooper();

        TargetedSearch search = new TargetedSearch();
        search.addTarget(Uri.fromFile(dir));
        search.setRecursive(true);
        TreeSet<String> names = new TreeSet<>();
        // A recursive search under the folder must return both direct children and the file inside
        // sub, but not the folder itself.
        for (FileInfo info : IndexManager.getInstance().search(search, IndexManagerTest.sort(false), search, null)) {
            names.add(info.name);
        }
        assertEquals("[notes.txt, report.pdf, sub]", names.toString());
    }

    @Test
    public void inForegroundJobIsHandedBackForLater() throws Exception {
        setForeground(true);
        IndexJobService service = Robolectric.setupService(IndexJobService.class);
        // There is no uri extra here; the job still reports that it started, then finishes at once
        // and asks to be rescheduled.
        assertTrue(service.onStartJob(params(null)));
        assertTrue(shadowOf(service).getIsJobFinished());
        assertTrue(shadowOf(service).getIsRescheduleNeeded());
    }
}
