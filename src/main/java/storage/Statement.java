package storage;

/**
 * A compiled database statement.
 */
public interface Statement {
    void close();

    long insert();

    void bindString2(int index, String value);

    long queryLong();

    void bindDouble2(double value);

    void execute2();

    void clearBindings2();

    Object getStatement();

    void bindLong2(int index, long value);
}
