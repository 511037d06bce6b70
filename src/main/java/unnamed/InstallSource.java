/*
 * Maps an installer package name to one of four install sources, each with a numeric id that
 * toString prints in decimal.
 */
package unnamed;

public enum InstallSource {

    DEVELOPER(1),
    USER_SIDELOAD(2),
    TEST_DISTRIBUTION(3),
    APP_STORE(4);

    private final int id;

    InstallSource(int id) {
        this.id = id;
    }

    /**
     * Null gives DEVELOPER; any non-null name other than the one checked gives APP_STORE, so
     * USER_SIDELOAD is never returned here.
     */
    public static InstallSource fromInstaller(String installer) {
        if ("io.crash.air".equals(installer)) {
            return TEST_DISTRIBUTION;
        }
        return installer != null ? APP_STORE : DEVELOPER;
    }

    public int getId() {
        return id;
    }

    @Override
    public String toString() {
        return Integer.toString(id);
    }
}
