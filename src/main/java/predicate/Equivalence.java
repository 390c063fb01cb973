package predicate;

/**
 * Whether two values count as the same.
 */
public interface Equivalence<A, B> {

    boolean matches(A a, B b);
}
