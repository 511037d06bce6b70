/*
 * Drives IndexManager directly. enqueueChildren records a folder's listing, idling the main looper
 * lets the queued writes run, and search, countEntries and clearIndex read or empty the result.
 * Each test first resets the singleton by reflection and clears the index, so no earlier test's
 * database or rows carry over. The file and child helpers build FileInfo entries under a fixed
 * folder uri. sort supplies a fixed name-ascending order in which only the directories-first
 * switch varies.
 */
package com.bramerel.filebrowser.filemanagers.filesystem.index;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;

import com.bramerel.filebrowser.filemanagers.ASTRO;
import com.bramerel.filebrowser.filemanagers.filesystem.FileInfo;
import com.bramerel.filebrowser.filemanagers.gui.ISort;
import com.bramerel.filebrowser.filemanagers.search.TargetedSearch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import unnamed.MimeType;

/** Batched writes fill file_index, searches read it back, and clear empties it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ASTRO.class)
public class IndexManagerTest {

    static final Uri DIR = Uri.parse("file:///sdcard/docs");

    /**
     * lastModified copies size, so each entry's date follows its size; both uri and path append
     * the name to the docs folder.
     */
    static FileInfo file(String name, String mime, long size, boolean dir) {
        FileInfo.FileInfoBuilder b = FileInfo.builder(Uri.withAppendedPath(DIR, name));
        b.name = name;
        b.path = "/sdcard/docs/" + name;
        b.mimetype = MimeType.parse(mime);
        b.size = size;
        b.lastModified = size;
        b.isDir = dir;
        b.isFile = !dir;
        b.exists = true;
        return b.build();
    }

    /**
     * The setters ignore their argument and return this, so the order is always name ascending and
     * only dirsFirst varies.
     */
    static ISort sort(final boolean dirsFirst) {
        return new ISort() {
            public boolean getShowDirFirst() { return dirsFirst; }
            public ISort setShowDirFirst(boolean d) { return this; }
            public SortType getSortType() { return SortType.NAME; }
            public ISort setSortType(SortType s) { return this; }
            public SortDirection getSortDirection() { return SortDirection.ASCENDING; }
            public ISort setSortDirection(SortDirection d) { return this; }
        };
    }

    @Test
    public void batchesSearchAndClear() {
        // An earlier test's application may have left the singleton on its closed database.
        org.robolectric.util.ReflectionHelpers.setStaticField(IndexManager.class, "instance", null);
        IndexManager index = IndexManager.getInstance();
        index.clearIndex();

        // A walk hands over 1200 children as 500, 500 and 200: all of them stay.
        List<FileInfo> all = new ArrayList<>();
        for (int i = 0; i < 1200; i++) {
            all.add(file("f" + i + ".txt", "text/plain", i, false));
        }
        // Each batch is passed as its own ArrayList rather than as a subList view of all.
        index.enqueueChildren(DIR, new ArrayList<>(all.subList(0, 500)));
        index.enqueueChildren(DIR, new ArrayList<>(all.subList(500, 1000)));
        index.enqueueChildren(DIR, new ArrayList<>(all.subList(1000, 1200)));
        shadowOf(Looper.getMainLooper()).idle();
        // Batches for the same folder add up: 500 + 500 + 200 = 1200 rows.
        assertEquals(1200, index.countEntries());

        // A new listing replaces the children.
        List<FileInfo> listing = new ArrayList<>();
        listing.add(file("report.pdf", "application/pdf", 2048, false));
        listing.add(file("photo.jpg", "image/jpeg", 4096, false));
        listing.add(file("zeta", "inode/directory", 0, true));
        // A later listing of DIR replaces its children, so the count drops from 1200 to 3.
        index.enqueueChildren(DIR, listing);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, index.countEntries());

        TargetedSearch byName = new TargetedSearch();
        byName.addTarget(DIR);
        byName.setNameInclude("*PORT*");
        byName.setCaseInsensitive(true);
        // "*PORT*" with case folding matches only report.pdf among the three names.
        List<FileInfo> found = index.search(byName, sort(false), byName, null);
        assertEquals(1, found.size());
        assertEquals("report.pdf", found.get(0).name);

        // Mime excludes all apply; directories come first when asked.
        TargetedSearch excluding = new TargetedSearch();
        excluding.addTarget(DIR);
        ArrayList<MimeType> excludes = new ArrayList<>();
        excludes.add(MimeType.parse("image/*"));
        excludes.add(MimeType.parse("application/pdf"));
        excluding.setMimeExclude(excludes);
        assertEquals(1, index.search(excluding, sort(false), excluding, null).size());

        TargetedSearch everything = new TargetedSearch();
        everything.addTarget(DIR);
        List<FileInfo> ordered = index.search(everything, sort(true), everything, null);
        // zeta sorts last by name, so a directory at index 0 shows that dirsFirst took effect.
        assertTrue(ordered.get(0).isDir);

        TargetedSearch sized = new TargetedSearch();
        sized.addTarget(DIR);
        // Only photo.jpg, at 4096 bytes, reaches the 3000 lower bound; report.pdf has 2048.
        sized.setSizeInclude(3000, Long.MAX_VALUE);
        assertEquals("photo.jpg", index.search(sized, sort(false), sized, null).get(0).name);

        index.clearIndex();
        assertEquals(0, index.countEntries());
    }

    static FileInfo child(Uri dir, String name, boolean isDir) {
        FileInfo.FileInfoBuilder b = FileInfo.builder(Uri.withAppendedPath(dir, name));
        b.name = name;
        b.mimetype = MimeType.parse(isDir ? "inode/directory" : "text/plain");
        b.isDir = isDir;
        b.isFile = !isDir;
        b.exists = true;
        return b.build();
    }

    @Test
    public void aFolderLeavesTheSiblingThatStartsWithItsName() {
        org.robolectric.util.ReflectionHelpers.setStaticField(IndexManager.class, "instance", null);
        IndexManager index = IndexManager.getInstance();
        index.clearIndex();
        // "ab" starts with the text of "a", so a plain prefix match on a's uri would also take in
        // ab and its file.
        Uri a = Uri.withAppendedPath(DIR, "a");
        Uri ab = Uri.withAppendedPath(DIR, "ab");
        List<FileInfo> both = new ArrayList<>();
        both.add(child(DIR, "a", true));
        both.add(child(DIR, "ab", true));
        index.enqueueChildren(DIR, both);
        index.enqueueChildren(a, new ArrayList<>(java.util.Collections.singletonList(child(a, "x.txt", false))));
        index.enqueueChildren(ab, new ArrayList<>(java.util.Collections.singletonList(child(ab, "z.txt", false))));
        shadowOf(Looper.getMainLooper()).idle();
        // Two folders with one file in each make 4 rows.
        assertEquals(4, index.countEntries());

        // A search below "a" finds only a's file.
        TargetedSearch inA = new TargetedSearch();
        inA.addTarget(a);
        inA.setRecursive(true);
        // A recursive search under a must not pick up ab/z.txt.
        List<FileInfo> found = index.search(inA, sort(false), inA, null);
        assertEquals(1, found.size());
        assertEquals("x.txt", found.get(0).name);

        // Deleting "a" takes its file, not ab's.
        index.enqueueChildren(DIR, new ArrayList<>(java.util.Collections.singletonList(child(DIR, "ab", true))));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, index.countEntries());
    }
}
