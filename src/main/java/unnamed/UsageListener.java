package unnamed;

/**
 * Told when the data usage engine has updated and when the day changes.
 */
public interface UsageListener extends EngineListener {

    void onDayChanged();

    void onStarted();
}
