/*
 * Declares start, stop and reset plus access to an AppDatabaseHelper.
 */
package unnamed;

public interface Lifecycle {

    AppDatabaseHelper getDatabaseHelper();

    void start();

    void stop();

    void reset();
}
