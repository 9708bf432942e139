package loader;

/**
 * A loader on a time line: the earliest position it still needs and the end of what it holds
 * (Long.MIN_VALUE for none), loading on to a position, and a new position after a seek.
 */
public interface Timeline {
    long getMinStart();

    long getMinEnd();

    boolean advanceTo(long timeUs);

    void seekTo(long timeUs);
}
