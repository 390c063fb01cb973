/*
 * Checked exception whose message names the algorithm the current scene lacks.
 */
package scene.errors;

public final class AlgorithmUnsupportedException extends Exception {
    public AlgorithmUnsupportedException(String message) {
        super(util.StringHelper.concat("Algorithm(", message, ") not supported in current scene."));
    }
}
