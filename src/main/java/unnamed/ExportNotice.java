package unnamed;

/**
 * A one-off message of the export server with the state it leads to (JSON {"state", "progress",
 * "message"}), e.g. the answer to stopping an export.
 */
public class ExportNotice {
    private int state;
    private Integer progress;
    private String message;

    public ExportNotice(int state, Integer progress, String message) {
        this.state = state;
        this.progress = progress;
        this.message = message;
    }

    public int getState() {
        return state;
    }

    public Integer getProgress() {
        return progress;
    }

    public String getMessage() {
        return message;
    }
}
