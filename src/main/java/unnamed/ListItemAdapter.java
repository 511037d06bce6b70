/*
 * Adapts a Directory for list display, passing description lookups straight to the base adapter.
 */
package unnamed;

import com.drew.metadata.Directory;

public class ListItemAdapter extends BaseListAdapter<Directory> {

    public ListItemAdapter(Directory directory) {
        super(directory);
    }

    @Override
    public String getDescription(int i) {
        return super.getDescription(i);
    }
}
