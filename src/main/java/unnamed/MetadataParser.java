package unnamed;

import com.drew.imaging.jpeg.JpegSegmentMetadataReader;
import com.drew.imaging.jpeg.JpegSegmentType;
import com.drew.metadata.Metadata;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Reads some kinds of JPEG segment into {@link Metadata}, through the library's segment readers.
 */
public abstract class MetadataParser {

    private final JpegSegmentMetadataReader[] readers;

    protected MetadataParser(JpegSegmentMetadataReader... readers) {
        this.readers = readers;
    }

    /**
     * The segment types that this parser reads.
     */
    public Iterable<JpegSegmentType> getTags() {
        Set<JpegSegmentType> tags = new LinkedHashSet<>();
        for (JpegSegmentMetadataReader reader : readers) {
            for (JpegSegmentType type : reader.getSegmentTypes()) {
                tags.add(type);
            }
        }
        return tags;
    }

    /**
     * Hands the segments of one type to each reader that reads that type.
     */
    public void parse(Iterable<byte[]> segments, Metadata metadata, JpegSegmentType tag) {
        for (JpegSegmentMetadataReader reader : readers) {
            for (JpegSegmentType type : reader.getSegmentTypes()) {
                if (type == tag) {
                    reader.readJpegSegments(segments, metadata, tag);
                    break;
                }
            }
        }
    }
}
