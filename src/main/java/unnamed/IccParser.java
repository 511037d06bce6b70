package unnamed;

import com.drew.metadata.icc.IccReader;

/**
 * Reads the ICC colour profile (APP2 segments).
 */
public class IccParser extends MetadataParser {

    public IccParser() {
        super(new IccReader());
    }
}
