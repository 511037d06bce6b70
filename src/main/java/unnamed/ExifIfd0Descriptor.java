package unnamed;

import com.drew.metadata.exif.ExifDescriptorBase;

/**
 * Describes the tags of an {@link ExifIfd0Directory} with the library's Exif descriptions.
 */
public class ExifIfd0Descriptor extends ExifDescriptorBase<ExifIfd0Directory> {

    public ExifIfd0Descriptor(ExifIfd0Directory directory) {
        super(directory);
    }
}
