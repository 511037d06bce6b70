package unnamed;

public class ListItemAdapter extends BaseListAdapter<ItemSource> {

    public ListItemAdapter(ItemSource directory) {
        super(directory);
    }

    /**
     * Returns the base adapter's title unchanged for position i.
     */
    @Override
    public String getItemTitle(int i) {
        return super.getItemTitle(i);
    }
}
