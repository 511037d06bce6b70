/*
 * Adapter for any metadata Directory that adds nothing to BaseListAdapter.
 */
package unnamed;

import com.drew.metadata.Directory;

public class SimpleWrapper extends BaseListAdapter<Directory> {
    public SimpleWrapper(Directory model) {
        super(model);
    }
}
