/*
 * Immutable record of an id and two flags, ready and seen, that converts to and from JSON. toJson
 * writes keys id, ready and seen, and fromJson (static here, delegating to Companion) reads the
 * same keys back. JSONException from either direction is rethrown through sneakyThrow, so it
 * escapes unchecked and with no throws clause. copy builds a new instance, and copy$default fills
 * in from the source each field whose mask bit is set. equals and hashCode compare all three
 * fields.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

public final class PersistedExportState {

    /**
     * The only instance, since the Companion constructor is private.
     */
    public static final PersistedExportState.Companion Companion = new PersistedExportState.Companion();
    private final long id;
    private final boolean ready;
    private final boolean seen;

    public PersistedExportState(long id, boolean ready, boolean seen) {
        super();
        this.id = id;
        this.ready = ready;
        this.seen = seen;
    }

    public final long getId() {
        return this.id;
    }

    public final boolean isReady() {
        return this.ready;
    }

    public final boolean isSeen() {
        return this.seen;
    }

    /** Kotlin callers reach Companion.fromJson only through this static form. */
    public static PersistedExportState fromJson(String json) {
        return Companion.fromJson(json);
    }

    public final String toJson() {
        try {
            // Example: id 7, ready true, seen false gives an object holding "id":7, "ready":true,
            // "seen":false.
            String json = (new JSONObject()).put("id", this.id).put("ready", this.ready).put("seen", this.seen).toString();
            return json;
        } catch (JSONException e) {
            // sneakyThrow never returns; writing throw just satisfies the compiler's return check.
            throw sneakyThrow(e);
        }
    }

    /**
     * Mask bit 1 keeps the source id, 2 keeps ready, 4 keeps seen. Example: mask 6 with id 9
     * yields id 9 plus the source's ready and seen. The last parameter is ignored.
     */
    public static PersistedExportState copy$default(PersistedExportState source, long id, boolean ready, boolean seen, int mask, Object unused) {
        if ((mask & 1) != 0) {
            id = source.id;
        }

        if ((mask & 2) != 0) {
            ready = source.ready;
        }

        if ((mask & 4) != 0) {
            seen = source.seen;
        }

        return source.copy(id, ready, seen);
    }

    public final PersistedExportState copy(long id, boolean ready, boolean seen) {
        return new PersistedExportState(id, ready, seen);
    }

    @Override
    public boolean equals(Object other) {
        if (this != other) {
            if (other instanceof PersistedExportState) {
                PersistedExportState that = (PersistedExportState)other;
                if (this.id == that.id && this.ready == that.ready && this.seen == that.seen) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }

    @Override
    public int hashCode() {
        // Computes (hash(id) * 31 + ready) * 31 + seen, with each flag as 1 or 0; for id 0, ready
        // true and seen true: (0 + 1) * 31 + 1 = 32.
        int idHash = Long.hashCode(this.id);
        int readyHash = this.ready ? 1 : 0;

        int result = (idHash * 31 + readyHash) * 31;
        int seenHash = this.seen ? 1 : 0;

        return result + seenHash;
    }

    @Override
    public String toString() {
        return "PersistedExportState(id=" + this.id + ", ready=" + this.ready + ", seen=" + this.seen + ")";
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so the original throwable is thrown as it is.
        throw (T) thrown;
    }

    public static final class Companion {

        private Companion() {
            super();
        }

        public final PersistedExportState fromJson(String json) {
            try {
                JSONObject obj = new JSONObject(json);
                // A missing key or a value of the wrong type raises JSONException, which is
                // rethrown unchecked.
                return new PersistedExportState(obj.getLong("id"), obj.getBoolean("ready"), obj.getBoolean("seen"));
            } catch (JSONException e) {
                throw sneakyThrow(e);
            }
        }
    }
}
