package unnamed;

import com.drew.lang.StreamReader;
import com.drew.metadata.Metadata;
import com.drew.metadata.photoshop.PsdReader;
import java.io.InputStream;

/**
 * Extracts Photoshop (PSD) formatted data from a stream.
 */
public class PsdMetadataReader
{
    /**
     * Obtains all Photoshop data from the specified stream.
     *
     * @param inputStream the stream from which data will be extracted
     * @return a {@link Metadata} object containing Photoshop data, if any
     */
    public static Metadata readMetadata(InputStream inputStream)
    {
        Metadata metadata = new Metadata();
        // The caller always gets this object back, never null, holding whatever PsdReader added to
        // it.
        new PsdReader().extract(new StreamReader(inputStream), metadata);
        return metadata;
    }
}
