/*
 * A SQL database behind compiled statements, begin/mark/end transactions, raw cursor queries and
 * getDatabase.
 */
package storage;

import android.database.Cursor;

/**
 * A database: statements, transactions and queries.
 */
public interface Database {
    void close();

    Statement compile(String sql);

    void execSql(String sql);

    void beginTransaction();

    void setTransactionSuccessful();

    void endTransaction();

    boolean isLocked();

    Object getDatabase();

    Cursor rawQuery(String sql, String[] selectionArgs);
}
