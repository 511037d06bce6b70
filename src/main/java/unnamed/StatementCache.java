package unnamed;

import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * One StatementPool per SQL text of a database, created on first use.
 */
public final class StatementCache {

    private final SQLiteOpenHelper helper;
    private final Map<String, StatementPool> pools = new HashMap<>();

    public StatementCache(SQLiteOpenHelper helper) {
        this.helper = helper;
    }

    public synchronized StatementPool prepare(String sql) {
        StatementPool pool = pools.get(sql);
        if (pool == null) {
            pool = new StatementPool(helper, sql);
            pools.put(sql, pool);
        }
        return pool;
    }

    /** Closes every pool; later prepare calls start new ones. */
    public synchronized void close() {
        for (StatementPool pool : pools.values()) {
            pool.close();
        }
        pools.clear();
    }
}
