/*
 * Converts paths both ways between an internal form and a display form.
 */
package unnamed;

public interface PathResolver {
    String toInternalPath(String path);
    String toDisplayPath(String path);
}
