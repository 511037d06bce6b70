/*
 * Groups the Observable, Dismissible and Cancellable contracts into one listener type.
 */
package unnamed;

public interface CombinedListener extends Observable, Dismissible, Cancellable {

}
