package unnamed;

import java.io.IOException;
import java.io.InputStream;

public class TreeParser {

    /**
     * Builds a new Metadata by running XmlParser over the stream, with a TreeHandler that fills
     * it.
     */
    public static Metadata parse(InputStream in)
            throws IOException, MessageException2 {
        Metadata document = new Metadata();
        XmlParser parser = new XmlParser();
        TreeHandler metaHandler = new TreeHandler(document);
        ExifInputSource inputSource = new ExifInputSource(in);
        parser.parse(inputSource, metaHandler);

        return document;
    }
}
