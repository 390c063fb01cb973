/*
 * Checked exception that wraps a lower-level failure as its cause, so callers catch one type.
 */
package crypto;

public final class CryptoException extends Exception {

    public CryptoException(Throwable throwable) {
        super(throwable);
    }
}
