/*
 * Reads metadata from a WAV stream: a RiffReader walks its RIFF chunks, and a WavRiffHandler
 * records them into a new Metadata that is returned. Read and RIFF errors reach the caller.
 */
package unnamed;

import com.drew.imaging.riff.RiffProcessingException;
import com.drew.imaging.riff.RiffReader;
import com.drew.lang.StreamReader;
import com.drew.metadata.Metadata;
import com.drew.metadata.wav.WavRiffHandler;
import java.io.IOException;
import java.io.InputStream;

public class InputStreamParser
{
    public static Metadata parse(InputStream in) throws IOException, RiffProcessingException
    {
        Metadata metadata = new Metadata();

        RiffReader reader = new RiffReader();

        reader.processRiff(new StreamReader(in), new WavRiffHandler(metadata));

        return metadata;
    }
}
