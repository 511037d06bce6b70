package unnamed;

import java.io.IOException;
import java.io.InputStream;

public class InputStreamParser
{
    /**
     * Returns a new Metadata filled by the handler. Parser exceptions are not caught here.
     */
    public static Metadata parse(InputStream in) throws IOException, MessageException2
    {
        Metadata metadata = new Metadata();

        XmlParser reader = new XmlParser();

        reader.parse(new ExifInputSource(in), new MetadataHandler(metadata));

        return metadata;
    }
}
