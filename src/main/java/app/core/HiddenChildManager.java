/*
 * Tracks a RecyclerView's children in two ways: a raw list that includes hidden children and a
 * filtered list that skips them. A chained bitset marks the hidden raw positions, and a list holds
 * the hidden View objects themselves. The add, attach and detach methods convert a filtered index
 * to a raw one first and shift the bitset in step with the real child order. getChildCount relies
 * on the hidden list, while index conversion relies on the bits, so the two must stay in
 * agreement.
 */
package app.core;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class HiddenChildManager {

    // 子View的回调，可以ViewGroup对该类进行实现
    public interface ChildCallback {
    }

    // 记录子View(隐藏/不隐藏)的状态(true表示隐藏)
    public final LongBitSet hiddenBits;
    // 记录隐藏的子View
    public final List<View> hiddenViews;

    /**
     * Held as the marker interface but cast to RecyclerChildCallback everywhere the parent view is
     * reached.
     */
    public final ChildCallback callback;

    public HiddenChildManager(ChildCallback callback) {
        this.callback = callback;
        hiddenBits = new LongBitSet();
        hiddenViews = new ArrayList<View>();
    }

    /**
     * 将child添加到ViewGroup中
     * @param child 要添加的View
     * @param index 要插入的位置
     * @param hidden 是否要隐藏
     */
    public void addViewInternal(View child, int index, boolean hidden) {
        // A negative index appends at the end of the raw list. Otherwise the filtered index is
        // mapped to the first visible raw position at that place, so the new child goes after any
        // hidden children that precede it.
        if (index < 0) {
            index = ((RecyclerChildCallback) callback).getChildCount();
        } else {
            index = toRawIndex(index);
        }
        // 记录隐藏/不隐藏
        hiddenBits.insertBit(index, hidden);
        if (hidden) {
            // 将隐藏的子View记录起来
            hiddenViews.add(child);
            // 子View隐藏的回调
            ((RecyclerChildCallback) callback).onViewHidden(child);
        }
        // 添加子View
        RecyclerChildCallback recyclerCallback = (RecyclerChildCallback) callback;
        recyclerCallback.recyclerView.addView(child, index);
        recyclerCallback.recyclerView.a(child);
    }

    /**
     * 将child附加到ViewGroup中
     * @param child 要附加的View
     * @param index 要插入的位置
     * @param params 布局参数
     * @param hidden 是否要隐藏
     */
    public void attachViewToParent(View child, int index, ViewGroup.LayoutParams params,
                                  boolean hidden) {
        // Uses the same index mapping as addViewInternal, but reattaches the child through the
        // callback instead of adding it directly to the RecyclerView.
        if (index < 0) {
            index = ((RecyclerChildCallback) callback).getChildCount();
        } else {
            index = toRawIndex(index);
        }
        // 记录隐藏/不隐藏
        hiddenBits.insertBit(index, hidden);
        if (hidden) {
            // 将隐藏的子View记录起来
            hiddenViews.add(child);
            // 子View隐藏的回调
            ((RecyclerChildCallback) callback).onViewHidden(child);
        }
        // 附加子View
        ((RecyclerChildCallback) callback).attachViewToParent(child, index, params);
    }

    // 取出某个子View
    public View getChildAt(int index) {
        // Takes a filtered index, so a hidden child is never returned. An index past the visible
        // children maps to -1, which is passed on unchanged.
        index = toRawIndex(index);
        return ((RecyclerChildCallback) callback).getChildAt(index);
    }

    /**
     * 如果view是隐藏的，则将其从隐藏列表中移除
     * @return view原来是否隐藏
     */
    public final boolean removeViewIfHidden(View view) {
        // Returns false, with no callback, when the view was not in the hidden list.
        if (hiddenViews.remove(view)) {
            ((RecyclerChildCallback) callback).onViewUnhidden(view);
            return true;
        }
        return false;
    }

    /**
     * 根据原始index取出子View（包括隐藏的子View）
     * @param index index
     * @return 子View
     */
    public View getUnfilteredChildAt(int index) {
        return ((RecyclerChildCallback) callback).recyclerView.getChildAt(index);
    }

    /**
     * 返回子View的总数
     * @return 子View的总数
     */
    public int getUnfilteredChildCount() {
        return ((RecyclerChildCallback) callback).getChildCount();
    }

    /**
     * 返回未隐藏的子View的数量
     */
    public int getChildCount() {
        // Example: 10 raw children with 3 in the hidden list gives 7.
        return ((RecyclerChildCallback) callback).getChildCount() - hiddenViews.size();
    }

    // 将子View从父View中分离
    public void detachViewFromParent(int index) {
        // The bit is removed before the view is detached, so later bits move down one to match the
        // shorter child list.
        index = toRawIndex(index);
        hiddenBits.remove(index);
        RecyclerChildCallback recyclerCallback = (RecyclerChildCallback) callback;
        View child = recyclerCallback.recyclerView.getChildAt(index);
        if (child != null) {
            RecyclerView.ViewHolder holder = RecyclerView.getChildViewHolderInt(child);
            if (holder != null) {
                if (holder.l() && !holder.o()) {
                    StringBuilder builder = new StringBuilder().append("called detach on an already detached child ")
                            .append(holder);
                    String message = RecyclerMessages.build(recyclerCallback.recyclerView, builder);
                    throw new IllegalArgumentException(message);
                }
                // 标记ViewHolder为已分离
                holder.a(256);
            }
        }
        RecyclerView.a(recyclerCallback.recyclerView, index);
    }

    /**
     * 获取child在未隐藏的子View中的index
     * child不存在或是隐藏的时返回-1
     */
    public int indexOfChild(View child) {
        final int index = ((RecyclerChildCallback) callback).recyclerView.indexOfChild(child);
        if (index == -1) { // 返回-1表示没有此子View
            return -1;
        }
        if (hiddenBits.get(index)) {
            return -1;
        }
        // Example: raw index 5 with hidden bits at 1 and 3 gives 5 - 2 = 3 among the visible
        // children.
        return index - hiddenBits.countOnesBefore(index);
    }

    /**
     * 判断view是否隐藏
     */
    public boolean isHidden(View view) {
        // Checks membership in the hidden list, not the bits.
        return hiddenViews.contains(view);
    }

    /**
     * 将不计隐藏子View的index转换为包含隐藏子View的原始index
     *
     * @param index 不计隐藏子View的index
     * @return 原始index，找不到时返回-1
     */
    public final int toRawIndex(int index) {
        if (index < 0) {
            return -1;
        }
        // 子View的个数
        final int limit = ((RecyclerChildCallback) callback).getChildCount();
        // index为新index，i为原始index
        for (int i = index; i < limit; ) {
            // offset is how many visible positions are still missing at raw position i. Jumping by
            // it never overshoots, because each raw step adds at most one visible child. Example
            // with hidden bits at 0 and 2 and index 1: i=1 gives offset 1, then i=2 gives offset
            // 0; bit 2 is hidden, so 3 is returned.
            int offset = index - (i - hiddenBits.countOnesBefore(i));
            if (offset == 0) {
                // 向下循环找到片段的结束，
                // 因为如果该子View是隐藏的，则不应该返回隐藏的子View
                while (hiddenBits.get(i)) {
                    i++;
                }
                return i;
            }
            i += offset;
        }
        // Reaching the raw child count without a match returns -1.
        return -1;
    }

    @Override
    public String toString() {
        return hiddenBits.toString() + ", hidden list:" + hiddenViews.size();
    }

    /**
     * A growable bitset stored as a linked chain of 64-bit words. Index n is bit n of this word
     * when n < 64, otherwise it is index n - 64 in the next link. get, set, remove and insertBit
     * create missing links when they reach past this word, while clear(int) does not.
     */
    public static class LongBitSet {
        public long bits = 0;

        public LongBitSet next;

        //将next指向下一个LongBitSet
        public final void ensureNext() {
            if (next == null) {
                next = new LongBitSet();
            }
        }

        public void clear() {
            bits = 0;
            if (next != null) {
                next.clear();
            }
        }

        /**
         * Reading past this word allocates the next link if it is absent, and that link then reads
         * as zero.
         */
        public boolean get(int index) {
            if (index >= Long.SIZE) {
                ensureNext();
                return next.get(index - Long.SIZE);
            } else {
                return (bits & (1L << index)) != 0;
            }
        }

        /**
         * 移除index处的bit，之后的bit向前移动一位
         * @param index index
         * @return 被移除的bit是否为true
         */
        public boolean remove(int index) {
            if (index >= Long.SIZE) {
                ensureNext();
                return next.remove(index - Long.SIZE);
            }
            // Removes the bit at index and moves every higher bit, across all links, down by one.
            long mask = 1L << index;
            final boolean value = (bits & mask) != 0;
            bits &= ~mask;
            long before = mask - 1;
            long current = bits;
            // index之后的bit右移一位，之前的bit保持不变
            bits = Long.rotateRight(current & ~before, 1) | current & before;
            if (next != null) {
                // 下一个LongBitSet的最低位移入本段的最高位
                if (next.get(0)) {
                    set(63);
                }
                next.remove(0);
            }
            return value;
        }

        /**
         * 将index处的bit设置为true
         * @param index index
         */
        public void set(int index) {
            if (index >= Long.SIZE) {
                ensureNext();
                next.set(index - Long.SIZE);
            } else {
                // 将index处设置为true
                bits |= (1L << index);
            }
        }

        /**
         * 将index处设置为false
         * @param index index
         */
        public void clear(int index) {
            if (index >= Long.SIZE) {
                if (next != null) {
                    next.clear(index - Long.SIZE);
                }
            } else {
                // 将index处设置为0
                bits &= ~(1L << index);
            }
        }

        /**
         * Counts set bits at positions below index across the chain. Example: 0b1011 with index 2
         * masks to 0b11 and returns 2.
         */
        public int countOnesBefore(int index) {
            if (next == null) {
                // With no next link, any index at or beyond 64 counts the whole word.
                if (index >= Long.SIZE) {
                    return Long.bitCount(bits);
                }
                return Long.bitCount(bits & ((1L << index) - 1));
            }
            if (index < Long.SIZE) {
                return Long.bitCount(bits & ((1L << index) - 1));
            } else {
                return next.countOnesBefore(index - Long.SIZE)
                        + Long.bitCount(bits);
            }
        }

        /**
         * Shifts the bits at and above index up one and writes value at index. Example: 0b101 with
         * insertBit(1, true) becomes 0b1011.
         */
        public void insertBit(int index, boolean value) {
            if (index >= Long.SIZE) {
                ensureNext();
                next.insertBit(index - Long.SIZE, value);
            } else {
                final boolean removedBit;
                // The old top bit falls out of this word and is carried into position 0 of the
                // next link.
                removedBit = (bits & (1L << (Long.SIZE - 1))) != 0;
                long mask = (1L << index) - 1;
                final long before = bits & mask;
                final long after = ((bits & ~mask)) << 1;
                bits = before | after;
                if (value) {
                    set(index);
                } else {
                    clear(index);
                }
                // The carry is pushed even when it is 0 if a next link exists, because that link's
                // bits must shift too.
                if (removedBit || next != null) {
                    ensureNext();
                    next.insertBit(0, removedBit);
                }
            }
        }

        @Override
        public String toString() {
            // Prints the farthest link first, with links joined by "xx" and each word in binary
            // without leading zeros.
            return next == null ? Long.toBinaryString(bits) :
                    next.toString() + "xx" + Long.toBinaryString(bits);
        }
    }
}
