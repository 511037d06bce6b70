package unnamed;

/**
 * A plugin that another plugin needs registered before it.
 */
public final class PluginDependency {
    public final PluginId required;

    public PluginDependency(PluginId required) {
        this.required = required;
    }
}
