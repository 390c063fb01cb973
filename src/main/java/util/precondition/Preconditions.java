/*
 * Supplies null-safe equality and argument checks. equal also backs a single shared Equivalence,
 * and the check methods throw at once on bad input.
 */
package util.precondition;

import predicate.Equivalence;

public final class Preconditions
{
  static final Equivalence<Object, Object> EQUALS = new Equivalence<Object, Object>()
  {
    @Override
    public final boolean matches(Object a, Object b)
    {
      return Preconditions.equal(a, b);
    }
  };

  public static boolean equal(Object a, Object b)
  {
    // Two nulls are equal. A null paired with a non-null value is not, and equals is called only
    // on a non-null a.
    return a == b || a != null && a.equals(b);
  }

  public static <T> Equivalence<T, T> equalsPredicate()
  {
    // The same shared instance is returned whatever T is.
    return (Equivalence<T, T>) EQUALS;
  }

  /**
   * The message comes first here, unlike checkPositive, which takes the value first.
   */
  public static void checkNotNull(String message, Object value)
  {
    if (value == null) {
      throw new NullPointerException(message);
    }
  }
  
  public static void checkPositive(int value, String name)
  {
    if (value <= 0) {
      // For example, checkPositive(0, "count") throws with the message "count > 0 required but it
      // was 0".
      throw new IllegalArgumentException(name + " > 0 required but it was " + value);
    }
  }
  
  public static void checkPositiveLong(String name, long value)
  {
    if (value <= 0L) {
      throw new IllegalArgumentException(name + " > 0 required but it was " + value);
    }
  }
}
