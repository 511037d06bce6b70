package unnamed;

import java.io.InputStream;

public class MetadataReader
{
    /**
     * Always returns a Metadata, even if nothing was extracted. The stream is not closed here.
     */
    public static Metadata readMetadata( final InputStream inputStream)
    {
        final Metadata metadata = new Metadata();
        final ExifParser2 parser = new ExifParser2();
        parser.extract(new ExifInputSource(inputStream), metadata);
        return metadata;
    }
}
