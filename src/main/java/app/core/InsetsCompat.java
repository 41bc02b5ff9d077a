/*
 * Holds four immutable edge insets with value equality, converting from a Rect or platform Insets
 * and back to platform Insets. The of factories return the shared EMPTY instance when all four
 * values are zero. The public constructor always makes a new object, so identity checks against
 * EMPTY hold only for values built through of.
 */
package app.core;

import android.graphics.Insets;
import android.graphics.Rect;

public final class InsetsCompat {

    public static final InsetsCompat EMPTY = new InsetsCompat(0, 0, 0, 0);

    public final int left;

    public final int top;

    public final int right;

    public final int bottom;

    public InsetsCompat(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    public static InsetsCompat of(int left, int top, int right, int bottom) {
        if (left == 0 && top == 0 && right == 0 && bottom == 0) {
            return EMPTY;
        }
        return new InsetsCompat(left, top, right, bottom);
    }

    public static InsetsCompat of(Rect r) {
        return of(r.left, r.top, r.right, r.bottom);
    }

    public static InsetsCompat of(Insets insets) {
        return of(insets.left, insets.top, insets.right, insets.bottom);
    }

    public Insets toInsets() {
        return Insets.of(left, top, right, bottom);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Compares classes exactly, so only another InsetsCompat can be equal.
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        final InsetsCompat insets = (InsetsCompat) obj;
        return bottom == insets.bottom
                && left == insets.left
                && right == insets.right
                && top == insets.top;
    }

    @Override
    public int hashCode() {
        // Example for (1, 2, 3, 4): ((1*31+2)*31+3)*31+4 = 31810.
        int result = left;
        result = 31 * result + top;
        result = 31 * result + right;
        result = 31 * result + bottom;
        return result;
    }

    @Override
    public String toString() {
        // Appends the fields in left, top, right, bottom order inside an "Insets{...}" wrapper.
        return StringHelper.newBuilder("Insets{left=").append(left)
                .append(", top=").append(top)
                .append(", right=").append(right)
                .append(", bottom=").append(bottom)
                .append('}').toString();
    }
}
