/*
 * Checked exception whose message names the bad parameter to check.
 */
package scene.errors;

public final class InvalidParamException extends Exception {
    public InvalidParamException(String param) {
        super(param.concat(", please check."));
    }
}
