/*
 * Checks that DirOptions written with getViewOptionsAsJSON and read back through
 * DirOptions.createFromJSON keeps its concrete type and each option set here, and that
 * JsonMapper.fromJson rejects bad text with a JsonException.
 */
package com.bramerel.filebrowser.filemanagers.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.bramerel.filebrowser.filemanagers.ASTRO;
import com.bramerel.filebrowser.filemanagers.gui.ISort;
import com.bramerel.filebrowser.filemanagers.gui.filepanel.DirOptions;
import com.bramerel.filebrowser.filemanagers.gui.filepanel.IPanelViewOptions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Folder view options go to JSON text with their tag and come back; bad text is a JsonException. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ASTRO.class)
public class JsonMapperTest {

    @Test
    public void taggedObjectRoundTrip() throws Exception {
        DirOptions options = new DirOptions();
        options.setSortType(ISort.SortType.SIZE);
        options.setSortDirection(ISort.SortDirection.DESCENDING);
        options.setShowHiddenFiles(true);
        options.setShowDirFirst(true);

        IPanelViewOptions back = DirOptions.createFromJSON(options.getViewOptionsAsJSON());

        assertTrue(back instanceof DirOptions);
        assertEquals(ISort.SortType.SIZE, back.getSortType());
        assertEquals(ISort.SortDirection.DESCENDING, back.getSortDirection());
        assertTrue(back.getShowHiddenFiles());
        assertTrue(back.getShowDirFirst());
    }

    @Test
    public void badInputThrowsJsonException() {
        // The three inputs are malformed text, an object without the tag, and a tag that names no
        // known type; each one must throw JsonException.
        for (String text : new String[] {"{not json", "{\"sortType\":\"SIZE\"}", "{\"@tag\":\"NoSuchTag\"}"}) {
            try {
                JsonMapper.fromJson(text);
                // fail throws an AssertionError, which the catch below does not take, so an input
                // that parses ends the test with that input as the message.
                fail(text);
            } catch (JsonException expected) {
            }
        }
    }
}
