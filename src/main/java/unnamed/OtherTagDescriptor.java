package unnamed;

/**
 * Adds nothing to BaseListAdapter, so VideoMetadata tags get the default descriptions.
 */
public class OtherTagDescriptor extends BaseListAdapter<VideoMetadata>
{
    public OtherTagDescriptor(VideoMetadata directory)
    {
        super(directory);
    }
}
