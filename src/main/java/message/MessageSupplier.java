package message;

/**
 * Supplies a message text on demand.
 */
public interface MessageSupplier {
    String get();
}
