package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

import kotlin.jvm.functions.Function1;

/**
 * One screen state of the data export: -1 error, 0 none, 1 in progress, 2 ready, 3 contact. The
 * view model reads it as state/positive button/message/progress/timestamp, the ready binding as
 * status/button text/description/attempts/days. In the ready state the progress counts the
 * download attempts left and the timestamp is when the download expires.
 */
public final class ReadyState {
    public static final Companion Companion = new Companion();

    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    private final int state;
    private final int titleRes;
    private final int positiveButtonRes;
    private final int negativeButtonRes;
    private final int progress;
    private final String message;
    private final long timestamp;

    public ReadyState(int state, int titleRes, int positiveButtonRes, int negativeButtonRes, int progress,
                      String message, long timestamp) {
        this.state = state;
        this.titleRes = titleRes;
        this.positiveButtonRes = positiveButtonRes;
        this.negativeButtonRes = negativeButtonRes;
        this.progress = progress;
        this.message = message;
        this.timestamp = timestamp;
    }

    public int getState() {
        return state;
    }

    public int getStatus() {
        return state;
    }

    public int getTitleRes() {
        return titleRes;
    }

    public int getPositiveButtonRes() {
        return positiveButtonRes;
    }

    public int getButtonTextRes() {
        return positiveButtonRes;
    }

    public int getNegativeButtonRes() {
        return negativeButtonRes;
    }

    public int getProgress() {
        return progress;
    }

    public int getAttempts() {
        return progress;
    }

    public String getMessage() {
        return message;
    }

    public String getDescription() {
        return message;
    }

    public long getTimestamp() {
        return timestamp;
    }

    /** Whole days until the download expires, rounded up; 0 once it has expired. */
    public int getDays() {
        long left = timestamp - System.currentTimeMillis();
        return left <= 0 ? 0 : (int) ((left + DAY_MILLIS - 1) / DAY_MILLIS);
    }

    /** The download can be started while attempts are left and it has not expired. */
    public boolean isActionEnabled() {
        return getAttempts() > 0 && getDays() > 0;
    }

    /** Stores what the server said; the resource ids are worked out again when read. */
    public String toJson() {
        try {
            return new JSONObject().put("state", state).put("progress", progress).put("message", message)
                    .put("timestamp", timestamp).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof ReadyState)) {
            return false;
        }
        ReadyState that = (ReadyState) other;
        return state == that.state && titleRes == that.titleRes && positiveButtonRes == that.positiveButtonRes
                && negativeButtonRes == that.negativeButtonRes && progress == that.progress
                && message.equals(that.message) && timestamp == that.timestamp;
    }

    @Override
    public int hashCode() {
        return ((state * 31 + progress) * 31 + message.hashCode()) * 31 + Long.hashCode(timestamp);
    }

    @Override
    public String toString() {
        return "ReadyState(state=" + state + ", progress=" + progress + ", message=" + message
                + ", timestamp=" + timestamp + ")";
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * Reads what toJson wrote; the three functions give the title and button resources for the
         * stored state. Unreadable text gives the none state 0.
         */
        public ReadyState fromString(String json, Function1<Object, Object> title,
                                     Function1<Object, Object> positiveButton,
                                     Function1<Object, Object> negativeButton) {
            JSONObject obj;
            try {
                obj = new JSONObject(json);
            } catch (JSONException e) {
                obj = new JSONObject();
            }
            int state = obj.optInt("state", 0);
            return new ReadyState(state, ((Number) title.invoke(state)).intValue(),
                    ((Number) positiveButton.invoke(state)).intValue(),
                    ((Number) negativeButton.invoke(state)).intValue(), obj.optInt("progress", 0),
                    obj.optString("message", ""), obj.optLong("timestamp", 0L));
        }
    }
}
