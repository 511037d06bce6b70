package unnamed;

/**
 * The export server's answer to an export request (JSON {"code": n}): 0 accepted, 1 an export is
 * already running, -1 and -2 refused.
 */
public class ExportResponse {
    private int code;

    public ExportResponse(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
