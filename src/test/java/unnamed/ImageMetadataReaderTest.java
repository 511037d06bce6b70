/*
 * Feeds a hand-built JPEG held in memory to ImageMetadataReader. It checks the frame size and
 * component count, the comment text and the detected file type through metadata-extractor's
 * directory classes.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import com.drew.metadata.Metadata;
import com.drew.metadata.file.FileTypeDirectory;
import com.drew.metadata.jpeg.JpegCommentDirectory;
import com.drew.metadata.jpeg.JpegDirectory;

import org.junit.Test;

import java.io.ByteArrayInputStream;

/** A small JPEG's frame header, comment and file type come back as directories. */
public class ImageMetadataReaderTest {

    @Test
    public void readsJpegFrameCommentAndType() throws Exception {
        byte[] jpeg = {
                (byte) 0xFF, (byte) 0xD8,                                   // SOI
                (byte) 0xFF, (byte) 0xFE, 0, 6, 'h', 'e', 'l', 'o',          // COM "helo"
                (byte) 0xFF, (byte) 0xC0, 0, 17, 8, 0, 48, 0, 64, 3,        // SOF0 8 bit, 48 high, 64 wide
                1, 0x22, 0, 2, 0x11, 1, 3, 0x11, 1,
                (byte) 0xFF, (byte) 0xD9                                    // EOI
        };
        // Read from memory, so no file is needed; the array holds only the segments described
        // above.
        Metadata metadata = ImageMetadataReader.readMetadata(new ByteArrayInputStream(jpeg));

        JpegDirectory frame = metadata.getFirstDirectoryOfType(JpegDirectory.class);
        // Width and height are checked separately, so swapping the two values in the frame header
        // would fail.
        assertEquals(64, frame.getImageWidth());
        assertEquals(48, frame.getImageHeight());
        assertEquals(3, frame.getNumberOfComponents());
        assertEquals("helo", metadata.getFirstDirectoryOfType(JpegCommentDirectory.class)
                .getString(JpegCommentDirectory.TAG_COMMENT));
        assertEquals("JPEG", metadata.getFirstDirectoryOfType(FileTypeDirectory.class)
                .getString(FileTypeDirectory.TAG_DETECTED_FILE_TYPE_NAME));
    }
}
