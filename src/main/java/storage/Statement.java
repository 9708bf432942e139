/*
 * A compiled SQL statement: bind values, then run it as insert, long query or execution.
 */
package storage;

/**
 * A compiled database statement.
 */
public interface Statement {
    void close();

    long insert();

    void bindString(int index, String value);

    long queryLong();

    void bindDouble(double value);

    void execute();

    void clearBindings();

    Object getStatement();

    void bindLong(int index, long value);
}
