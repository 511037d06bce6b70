package unnamed;

import com.drew.metadata.mp4.media.Mp4MetaDirectory;

/**
 * Adds nothing to BaseListAdapter, so Mp4MetaDirectory tags get the default descriptions.
 */
public class OtherTagDescriptor extends BaseListAdapter<Mp4MetaDirectory>
{
    public OtherTagDescriptor(Mp4MetaDirectory directory)
    {
        super(directory);
    }
}
