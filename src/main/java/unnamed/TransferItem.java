package unnamed;

/**
 * An entry of the "More" popup: its title, icon and the action id it dispatches.
 */
public class TransferItem {

    private int state;
    private final String title;
    private final int priority;
    private final int icon;

    /**
     * @param state    1 draws a divider below the entry
     * @param priority the action id, e.g. R.id.select_menu_move
     */
    public TransferItem(int state, String title, int priority, int icon) {
        this.state = state;
        this.title = title;
        this.priority = priority;
        this.icon = icon;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getTitle() {
        return title;
    }

    public int getPriority() {
        return priority;
    }

    public int getIcon() {
        return icon;
    }
}
