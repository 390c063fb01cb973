package lifecycle;

/**
 * Something that holds data or registrations until it is released.
 */
public interface Releasable {
    void release();
}
