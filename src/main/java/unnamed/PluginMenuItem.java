package unnamed;

/**
 * An entry that a plugin adds to the navigation menu.
 */
public abstract class PluginMenuItem {
    public final int titleRes;
    public final int iconRes;
    /** Position among the plugin entries */
    public final int order;
    /** Whether the entry opens a new location */
    public final boolean addsLocation;

    public PluginMenuItem(int titleRes, int iconRes, int order, boolean addsLocation) {
        this.titleRes = titleRes;
        this.iconRes = iconRes;
        this.order = order;
        this.addsLocation = addsLocation;
    }

    public abstract void onSelected(BaseActivity activity);
}
