/*
 * Decides whether a range of text should be laid out right-to-left. Each DirectionHeuristic wraps
 * an optional Heuristic that scans characters and returns 0 for RTL, 1 for LTR or 2 for undecided.
 * BaseHeuristic checks the range, runs the scan and falls back to a fixed default when the result
 * is undecided or when there is no algorithm. LTR and RTL never scan, while the FIRSTSTRONG
 * variants follow the first strongly directional character.
 */
package app.core;

public final class TextDirectionHeuristics {
    public static final DirectionHeuristic LTR;
    public static final DirectionHeuristic RTL;
    /**
     * Plain Latin text gives LTR, and text with no strong character, such as digits only, falls
     * back to false.
     */
    public static final DirectionHeuristic FIRSTSTRONG_LTR = new FixedHeuristic(FirstStrongHeuristic.instance, false);
    public static final DirectionHeuristic FIRSTSTRONG_RTL = new FixedHeuristic(FirstStrongHeuristic.instance, true);

    static {
        AnyStrongHeuristic anyStrongHeuristic = AnyStrongHeuristic.rtlInstance;
        LTR = new FixedHeuristic(null, false);
        RTL = new FixedHeuristic(null, true);
    }

    /**
     * Receives the text, a start index and a character count, not an end index.
     */
    public interface Heuristic {
        int decide(CharSequence charSequence, int i, int i2);
    }

    public static abstract class BaseHeuristic implements DirectionHeuristic {
        public final Heuristic algorithm;

        public BaseHeuristic(Heuristic algorithm) {
            this.algorithm = algorithm;
        }

        public abstract boolean defaultIsRtl();

        @Override
        public boolean isRtl(CharSequence charSequence, int i, int i2) {
            // Requires non-null text, non-negative start and count, and start + count within the
            // length, checked as length - count >= start; otherwise throws
            // IllegalArgumentException.
            if (charSequence != null && i >= 0 && i2 >= 0 && charSequence.length() - i2 >= i) {
                Heuristic heuristic = this.algorithm;
                if (heuristic == null) {
                    return defaultIsRtl();
                }
                int decide = heuristic.decide(charSequence, i, i2);
                // Maps 0 to true and 1 to false; 2 or any other value uses the default.
                return decide != 0 ? decide != 1 ? defaultIsRtl() : false : true;
            }
            throw new IllegalArgumentException();
        }
    }

    public static class FixedHeuristic extends BaseHeuristic {
        public final boolean rtl;

        public FixedHeuristic(Heuristic heuristic, boolean defaultRtl) {
            super(heuristic);
            this.rtl = defaultRtl;
        }

        @Override
        public boolean defaultIsRtl() {
            return this.rtl;
        }
    }

    public static class FirstStrongHeuristic implements Heuristic {
        public static final FirstStrongHeuristic instance = new FirstStrongHeuristic();

        @Override
        public int decide(CharSequence charSequence, int i, int i2) {
            int i3 = i + i2;
            int i4 = 2;
            // Stops at the first character whose class is not undecided, e.g. for "12 abc" the
            // digits and space give 2 and 'a' gives 1, so the result is LTR.
            while (i < i3 && i4 == 2) {
                i4 = TextDirectionHeuristics.resultFromBidi(Character.getDirectionality(charSequence.charAt(i)));
                i++;
            }
            return i4;
        }
    }

    public static class AnyStrongHeuristic implements Heuristic {
        public static final AnyStrongHeuristic rtlInstance = new AnyStrongHeuristic(true);
        public final boolean lookForRtl;

        public AnyStrongHeuristic(boolean lookForRtl) {
            this.lookForRtl = lookForRtl;
        }

        @Override
        public int decide(CharSequence charSequence, int i, int i2) {
            int end = i + i2;
            // Set once a strong direction other than the one looked for was seen
            boolean sawOther = false;
            for (; i < end; i++) {
                int direction = TextDirectionHeuristics.resultFromDirection(Character.getDirectionality(charSequence.charAt(i)));
                if (direction == 0) {
                    if (this.lookForRtl) {
                        return 0;
                    }
                } else if (direction == 1) {
                    if (!this.lookForRtl) {
                        return 1;
                    }
                } else {
                    continue;
                }
                sawOther = true;
            }
            if (sawOther) {
                return this.lookForRtl ? 1 : 0;
            }
            return 2;
        }
    }

    /**
     * Java directionality 0 (LEFT_TO_RIGHT) maps to 1 and 1 or 2 (RIGHT_TO_LEFT,
     * RIGHT_TO_LEFT_ARABIC) map to 0; embeddings, overrides and weak classes give 2.
     */
    public static int resultFromDirection(int i) {
        if (i != 0) {
            return (i == 1 || i == 2) ? 0 : 2;
        }
        return 1;
    }

    /**
     * Like resultFromDirection, but also counts the explicit embedding and override marks: 14 and
     * 15 (LRE, LRO) give 1, and 16 and 17 (RLE, RLO) fall through to 0.
     */
    public static int resultFromBidi(int i) {
        if (i != 0) {
            if (!(i == 1 || i == 2)) {
                switch (i) {
                    case 14:
                    case 15:
                        return 1;
                    case 16:
                    case 17:
                        break;
                    default:
                        return 2;
                }
            }
            return 0;
        }
        return 1;
    }
}
