package unnamed;

import com.drew.metadata.adobe.AdobeJpegReader;
import com.drew.metadata.photoshop.DuckyReader;
import com.drew.metadata.photoshop.PhotoshopReader;

/**
 * Reads the segments that Photoshop writes: image resources (APPD), Ducky (APPC) and Adobe (APPE).
 */
public class PsdParser extends MetadataParser {

    public PsdParser() {
        super(new PhotoshopReader(), new DuckyReader(), new AdobeJpegReader());
    }
}
