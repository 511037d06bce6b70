package unnamed;

import com.drew.metadata.iptc.IptcReader;

/**
 * Reads IPTC data (APPD segment).
 */
public class IptcParser extends MetadataParser {

    public IptcParser() {
        super(new IptcReader());
    }
}
