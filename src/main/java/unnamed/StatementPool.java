package unnamed;

import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import java.io.Closeable;
import java.util.ArrayDeque;

/**
 * Compiled statements of one SQL text. acquire lends a free one or compiles a new one; closing the
 * lease clears its bindings and gives it back, so no two threads bind the same statement.
 */
public final class StatementPool {

    private final SQLiteOpenHelper helper;
    private final String sql;
    private final ArrayDeque<SQLiteStatement> free = new ArrayDeque<>();
    private boolean closed;

    StatementPool(SQLiteOpenHelper helper, String sql) {
        this.helper = helper;
        this.sql = sql;
    }

    public Lease acquire() {
        SQLiteStatement statement;
        synchronized (this) {
            statement = free.poll();
        }
        if (statement == null) {
            statement = helper.getWritableDatabase().compileStatement(sql);
        }
        return new Lease(statement);
    }

    synchronized void release(SQLiteStatement statement) {
        statement.clearBindings();
        if (closed) {
            statement.close();
        } else {
            free.push(statement);
        }
    }

    /** Closes the free statements; leased ones close when they come back. */
    synchronized void close() {
        closed = true;
        for (SQLiteStatement statement : free) {
            statement.close();
        }
        free.clear();
    }

    /** One statement on loan from the pool. */
    public final class Lease implements Closeable {

        public final SQLiteStatement statement;

        Lease(SQLiteStatement statement) {
            this.statement = statement;
        }

        @Override
        public void close() {
            release(statement);
        }
    }
}
