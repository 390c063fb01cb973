package scene.errors;

public final class AlgorithmUnsupportedException extends Exception {
    public AlgorithmUnsupportedException(String message) {
        super(androidx.core.content.b_2.f("Algorithm(", message, ") not supported in current scene."));
    }
}
