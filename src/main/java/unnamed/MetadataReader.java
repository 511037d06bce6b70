/*
 * Parses an input stream as a GIF with metadata-extractor's GifReader and returns the filled
 * Metadata; closing the stream is left to the caller.
 */
package unnamed;

import com.drew.lang.StreamReader;
import com.drew.metadata.Metadata;
import com.drew.metadata.gif.GifReader;
import java.io.InputStream;

public class MetadataReader
{
    public static Metadata readMetadata( final InputStream inputStream)
    {
        final Metadata metadata = new Metadata();
        final GifReader parser = new GifReader();
        parser.extract(new StreamReader(inputStream), metadata);
        return metadata;
    }
}
