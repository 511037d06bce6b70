package unnamed;

import com.drew.metadata.Directory;
import com.drew.metadata.TagDescriptor;

/**
 * Base of the tag descriptors: describes the values of one directory with the library's helpers.
 */
public class BaseListAdapter<T extends Directory> extends TagDescriptor<T> {

    protected final T directory;

    public BaseListAdapter(T directory) {
        super(directory);
        this.directory = directory;
    }
}
