package unnamed;

/**
 * The export server's status of the export (JSON {"state", "progress", "message", "timestamp"}):
 * state -1 error, 0 none, 1 in progress, 2 ready, 3 contact support. Absent fields stay null.
 */
public class ExportProgress {
    private int state;
    private Integer progress;
    private String message;
    private Long timestamp;

    public ExportProgress(int state, Integer progress, String message, Long timestamp) {
        this.state = state;
        this.progress = progress;
        this.message = message;
        this.timestamp = timestamp;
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

    public Long getTimestamp() {
        return timestamp;
    }
}
