/*
 * Abstract ItemCallback requiring subclasses to implement data-change and selection-change hooks.
 */
package unnamed;

public abstract class CallbackBase implements ItemCallback  {
    public abstract void onDataChanged();

    public abstract void onSelectionChanged();
}
