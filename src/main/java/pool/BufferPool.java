package pool;

/**
 * A pool of arrays: get lends one of at least size elements, put gives it back.
 */
public interface BufferPool {
    <T> T get(int size, Class<T> arrayClass);

    <T> void put(T array);
}
