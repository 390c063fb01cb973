package util.precondition;

import predicate.Equivalence;

public final class Preconditions
{
  static final Equivalence<Object, Object> EQUALS = new Equivalence<Object, Object>()
  {
    @Override
    public final boolean matches(Object paramObject1, Object paramObject2)
    {
      return Preconditions.equal(paramObject1, paramObject2);
    }
  };

  public static boolean equal(Object paramObject1, Object paramObject2)
  {
    // Two nulls count as equal. A null first argument equals only null.
    return paramObject1 == paramObject2 || paramObject1 != null && paramObject1.equals(paramObject2);
  }

  public static <T> Equivalence<T, T> equalsPredicate()
  {
    // One shared instance serves every T. The cast holds because the comparison only uses
    // Object.equals.
    return (Equivalence<T, T>) EQUALS;
  }

  public static void checkNotNull(String paramString, Object paramObject)
  {
    if (paramObject == null) {
      throw new NullPointerException(paramString);
    }
  }
  
  /**
   * Zero and negatives throw, for example "count > 0 required but it was 0". Note the argument
   * order is the reverse of checkPositiveLong.
   */
  public static void checkPositive(int paramInt, String paramString)
  {
    if (paramInt <= 0) {
      throw new IllegalArgumentException(paramString + " > 0 required but it was " + paramInt);
    }
  }
  
  public static void checkPositiveLong(String paramString, long paramLong)
  {
    if (paramLong <= 0L) {
      throw new IllegalArgumentException(paramString + " > 0 required but it was " + paramLong);
    }
  }
}
