package unnamed;

import com.drew.imaging.jpeg.JpegProcessingException;
import com.drew.imaging.jpeg.JpegSegmentData;
import com.drew.imaging.jpeg.JpegSegmentReader;
import com.drew.imaging.jpeg.JpegSegmentType;
import com.drew.lang.StreamReader;
import com.drew.metadata.Metadata;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Extracts {@link Metadata} from image files
 */
public class MetadataExtractor {

    /**
     * The parsers run in this list order when values are extracted.
     */
    public static final Iterable<MetadataParser> defaultParsers = Arrays.asList(
        new JpegParser(),
        new ExifParser(),
        new TiffParser(),
        new XmpParser(),
        new IptcParser(),
        new PngParser(),
        new GifParser(),
        new WebpParser(),
        new BmpParser(),
        new IccParser(),
        new PsdParser(),
        new RawParser(),
        new Mp4Parser()
    );

    /**
     * Parses the input stream and returns its Metadata.
     *
     * @param inputStream   input stream of image data. After reading
     *                      it is the responsibility of the caller to close
     *                      the stream.
     * @param parsers       use custom parsers for format detection and parsing.
     *                      If null, the defaultParsers are used
     */
    public static Metadata parse(InputStream inputStream, Iterable<MetadataParser> parsers) throws IOException, JpegProcessingException {
        Metadata metadata = new Metadata();
        parseInto(metadata, inputStream, parsers);
        return metadata;
    }

    /**
     * Parses the input stream and returns its Metadata
     * using the default parsers
     *
     * @param inputStream   input stream of image data. After reading
     *                      it is the responsibility of the caller to close
     *                      the stream.
     */
    public static Metadata parse(InputStream inputStream) throws IOException, JpegProcessingException {
        return parse(inputStream, null);
    }

    /**
     * Parses the input stream and saves the metadata in metadata using the parsers
     *
     * @param metadata  stores the output metadata
     * @param input     stream of input image data
     * @param parsers   use custom parsers for format detection and parsing.
     *                  If null, the defaultParsers are used
     */
    public static void parseInto(Metadata metadata, InputStream input, Iterable<MetadataParser> parsers) throws IOException, JpegProcessingException {
        // A null parser list falls back to the defaults.
        if (parsers == null) {
            parsers = defaultParsers;
        }

        // All parsers' tags are merged first, so the stream is read once for every tag. Duplicate
        // tags collapse into one.
        Set<JpegSegmentType> tagSet = new HashSet<>();
        for (MetadataParser parser : parsers) {
            for (JpegSegmentType tag : parser.getTags()) {
                tagSet.add(tag);
            }
        }
        // The stream is read here but never closed. Closing it is the caller's job.
        JpegSegmentData tagValues = JpegSegmentReader.readSegments(new StreamReader(input), tagSet);
        extractInto(metadata, parsers, tagValues);
    }

    public static void extractInto(Metadata metadata, Iterable<MetadataParser> parsers, JpegSegmentData tagValues) {
        for(MetadataParser parser : parsers) {
            for(JpegSegmentType tag : parser.getTags()) {
                // Each parser receives the value for every tag it declares. A tag shared by two
                // parsers is handed to both.
                parser.parse(tagValues.getSegments(tag), metadata, tag);
            }
        }
    }
}
