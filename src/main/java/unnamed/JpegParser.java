package unnamed;

import com.drew.metadata.jfif.JfifReader;
import com.drew.metadata.jfxx.JfxxReader;
import com.drew.metadata.jpeg.JpegCommentReader;
import com.drew.metadata.jpeg.JpegDhtReader;
import com.drew.metadata.jpeg.JpegDnlReader;
import com.drew.metadata.jpeg.JpegReader;

/**
 * Reads the JPEG format's own segments: frame header, comment, JFIF/JFXX, Huffman tables and line count.
 */
public class JpegParser extends MetadataParser {

    public JpegParser() {
        super(new JpegReader(), new JpegCommentReader(), new JfifReader(), new JfxxReader(), new JpegDhtReader(), new JpegDnlReader());
    }
}
