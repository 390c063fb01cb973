package data;

public final class FamilyGuardDbUtil {
    /** The flag of the content_category setting. */
    public static final int CATEGORY_FLAG = 1;

    private FamilyGuardDbUtil() {
    }
}
