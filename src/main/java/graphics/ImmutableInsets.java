/*
 * Immutable left, top, right and bottom insets with value equality and conversion to
 * android.graphics.Insets. The of factory is the only public way to build one, and it returns the
 * shared EMPTY instance for all-zero values, so zero insets also match EMPTY by reference.
 */
package graphics;

import android.graphics.Insets;

public final class ImmutableInsets {
    public static final ImmutableInsets EMPTY = new ImmutableInsets(0, 0, 0, 0);
    public final int right;
    public final int left;
    public final int bottom;
    public final int top;

    private ImmutableInsets(int left, int top, int right, int bottom) {
        super();
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }


    public final Insets toPlatformInsets() {
        return Insets.of(left,top,right,bottom);
    }

    public static ImmutableInsets of(int left, int top, int right, int bottom) {
        if (left == 0 && top == 0 && right == 0 && bottom == 0) {
            return EMPTY;
        } else {
            return new ImmutableInsets(left, top, right, bottom);
        }
    }

    @Override
    public boolean equals(Object other) {
        // Requires exactly this class, then equal values on all four sides; null or any other
        // class gives false.
        if (this == other) {
            return true;
        } else if (other != null) {
            Class<?> otherClass = other.getClass();

            if(otherClass != (ImmutableInsets.class)){
                return false;
            }

            ImmutableInsets otherInsets =  (ImmutableInsets) other;
            if (this.bottom != otherInsets.bottom) {
                return false;
            } else if (this.left != otherInsets.left) {
                return false;
            } else if (this.right != otherInsets.right) {
                return false;
            } else {
                return this.top == otherInsets.top;
            }
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Folds the sides in left, top, right, bottom order with multiplier 31; for example, (1,
        // 2, 3, 4) gives ((1*31+2)*31+3)*31+4 = 31810.
        int prime = 31;
        int result = this.left;
        result = (result * prime + this.top) * prime + this.right;
        return result * prime + this.bottom;
    }

    @Override
    public String toString() {
        return "Insets{left=" + this.left + ", top=" + this.top + ", right=" + this.right + ", bottom=" + this.bottom + "}";
    }
}
