package unnamed;

import com.drew.imaging.riff.RiffProcessingException;
import com.drew.imaging.riff.RiffReader;
import com.drew.lang.StreamReader;
import com.drew.metadata.Metadata;
import com.drew.metadata.webp.WebpRiffHandler;
import java.io.IOException;
import java.io.InputStream;

public class TreeParser {

    /**
     * Builds a new Metadata by running RiffReader over the stream, with a WebpRiffHandler that fills
     * it.
     */
    public static Metadata parse(InputStream in)
            throws IOException, RiffProcessingException {
        Metadata document = new Metadata();
        RiffReader parser = new RiffReader();
        WebpRiffHandler metaHandler = new WebpRiffHandler(document);
        StreamReader inputSource = new StreamReader(in);
        parser.processRiff(inputSource, metaHandler);

        return document;
    }
}
