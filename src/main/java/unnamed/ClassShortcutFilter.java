package unnamed;

/**
 * Passes the shortcuts whose Intent component is the given class, such as a cloud service's
 * sign-in template.
 */
public class ClassShortcutFilter implements Filterable.Filter<SearchConfig> {

    private final String className;

    public ClassShortcutFilter(Class<?> component) {
        this.className = component.getName();
    }

    @Override
    public boolean check(SearchConfig shortcut) {
        return className.equals(shortcut.getComponent());
    }
}
