package unnamed;

/**
 * An engine component that scans the installed apps on request.
 */
public interface ScanComponent {

    void startScan();
}
