/*
 * Robolectric tests open a text file in TextEditorActivity through a file: URI intent, wait until
 * the EditText is enabled and filled, edit it, press the fab and wait until hasChanged() is false
 * before checking the bytes on disk. One test uses a 250000-byte ASCII file that loads in pages,
 * moves to the second page and replaces only that page's bytes. The other shows that a GB2312
 * file, whole or paged, is written back in GB2312.
 */
package com.bramerel.filebrowser.filemanagers.tools.editor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;

import com.bramerel.filebrowser.filemanagers.ASTRO;
import com.bramerel.filebrowser.filemanagers.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

/** A text file opens in TextEditorActivity, pages, and saves an edited page through a backup copy. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ASTRO.class)
public class TextEditorActivityTest {

    /**
     * Polls up to 3000 times with 10 ms sleeps, running main-looper messages between checks,
     * because loading and saving run off the main thread; it fails after about 30 s.
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 3000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void opensPagesAndSavesEditedPage() throws Exception {
        // 250000 bytes: pages of 'a', 'b' and a last, short one of 'c'.
        File dir = new File(ASTRO.getInstance().getFilesDir(), "docs");
        dir.mkdirs();
        File file = new File(dir, "big.txt");
        // Bytes 0–99999 are 'a', 100000–199999 are 'b' and 200000–249999 are 'c', so each page's
        // first character tells which page is shown.
        byte[] bytes = new byte[250000];
        Arrays.fill(bytes, 0, 100000, (byte) 'a');
        Arrays.fill(bytes, 100000, 200000, (byte) 'b');
        Arrays.fill(bytes, 200000, 250000, (byte) 'c');
        Files.write(file.toPath(), bytes);

        Intent intent = new Intent(ASTRO.getInstance(), TextEditorActivity.class).setData(Uri.fromFile(file));
        TextEditorActivity activity = Robolectric.buildActivity(TextEditorActivity.class, intent).setup().get();
        final EditText text = activity.findViewById(R.id.file_data);
        // The field stays disabled while a page loads; a length of 100000 means only the first
        // page, not the whole file, was read.
        await(() -> text.isEnabled() && text.length() == 100000);
        assertEquals('a', text.getText().charAt(0));
        assertEquals("big.txt", activity.getSupportActionBar().getTitle());

        TextEditorFragment fragment = (TextEditorFragment) activity.getSupportFragmentManager().findFragmentByTag("TextEditor");
        fragment.onOptionsItemSelected(new RoboMenuItem(R.id.next_page));
        await(() -> text.isEnabled() && text.length() == 100000 && text.getText().charAt(0) == 'b');

        // Editing page two marks the file changed; the fab saves it as a patch.
        text.setText("EDIT");
        assertTrue(fragment.hasChanged());
        activity.findViewById(R.id.fab).performClick();
        await(() -> !fragment.hasChanged());

        String saved = new String(Files.readAllBytes(file.toPath()), StandardCharsets.US_ASCII);
        // 100000 'a' bytes, then the 4 bytes of "EDIT", then 50000 'c' bytes make 150004
        // characters.
        assertEquals(100000 + 4 + 50000, saved.length());
        // Characters 99999 to 100004 span the seam: the last 'a', the four edited letters, and the
        // first 'c'.
        assertEquals("aEDITc", saved.substring(99999, 100005));
        // The backup copy the patch was written from is removed after the save.
        assertFalse(new File(dir, "big.txt-BACK").exists());
    }

    /** A file in GB2312 is saved back in GB2312, not re-encoded. */
    @Test
    public void savesFilesInTheCharsetTheyWereReadIn() throws Exception {
        File dir = new File(ASTRO.getInstance().getFilesDir(), "docs");
        dir.mkdirs();
        File file = new File(dir, "gb.txt");
        // Every character here exists in GB2312, so the text encodes and decodes without loss.
        String content = "中文文本文件，这是一个字符编码测试。我们在这里写一些汉字。";
        Charset gb = Charset.forName("GB2312");
        Files.write(file.toPath(), content.getBytes(gb));

        Intent intent = new Intent(ASTRO.getInstance(), TextEditorActivity.class).setData(Uri.fromFile(file));
        TextEditorActivity activity = Robolectric.buildActivity(TextEditorActivity.class, intent).setup().get();
        final EditText text = activity.findViewById(R.id.file_data);
        // Matching the original string shows the file was decoded as GB2312 and not as some other
        // charset.
        await(() -> text.isEnabled() && content.contentEquals(text.getText()));
        text.append("好");
        activity.findViewById(R.id.fab).performClick();
        TextEditorFragment fragment = (TextEditorFragment) activity.getSupportFragmentManager().findFragmentByTag("TextEditor");
        await(() -> !fragment.hasChanged());

        // Byte-for-byte equality with the GB2312 encoding shows the file was not re-encoded in
        // another charset.
        assertArrayEquals((content + "好").getBytes(gb), Files.readAllBytes(file.toPath()));

        // A paged file: its edited first page is patched in as GB2312 too.
        StringBuilder chars = new StringBuilder();
        // Repeats the text until it is at least 125000 characters long and then cuts it to exactly
        // 125000.
        while (chars.length() < 125000) {
            chars.append(content);
        }
        File big = new File(dir, "gb-big.txt");
        // Each of these characters takes two GB2312 bytes, so the file is 250000 bytes long and
        // the awaited first page of 50000 characters is its first 100000 bytes.
        byte[] bytes = chars.substring(0, 125000).getBytes(gb);
        Files.write(big.toPath(), bytes);
        activity = Robolectric.buildActivity(TextEditorActivity.class,
                new Intent(ASTRO.getInstance(), TextEditorActivity.class).setData(Uri.fromFile(big))).setup().get();
        final EditText page = activity.findViewById(R.id.file_data);
        await(() -> page.isEnabled() && page.length() == 50000);
        page.setText("好好");
        TextEditorFragment paged = (TextEditorFragment) activity.getSupportFragmentManager().findFragmentByTag("TextEditor");
        activity.findViewById(R.id.fab).performClick();
        await(() -> !paged.hasChanged());
        // The edited page's 50000 characters become "好好" and the remaining 75000 characters stay,
        // all encoded in GB2312.
        byte[] expected = ("好好" + chars.substring(50000, 125000)).getBytes(gb);
        assertArrayEquals(expected, Files.readAllBytes(big.toPath()));
    }
}
