/*
 * Identifies a plugin by its fully qualified class name, so ids built separately from the same
 * class are equal and hash alike in sets and maps.
 */
package unnamed;

/**
 * Names a plugin by its class.
 */
public final class PluginId {
    public final String name;

    public PluginId(Class<?> pluginClass) {
        this.name = pluginClass.getName();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof PluginId && ((PluginId) o).name.equals(name);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    @Override
    public String toString() {
        return name;
    }
}
