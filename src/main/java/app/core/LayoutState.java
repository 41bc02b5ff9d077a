/*
 * Mutable holder for the state of one layout pass: remaining space, current position, item and
 * layout directions, a start and end line range, and recycling flags.
 */
package app.core;

public class LayoutState {

    /**
     * 剩余可用空间
     */
    public int available;

    /**
     * 当前位置
     */
    public int currentPosition;

    public int itemDirection;

    /**
     * 布局方向
     */
    public int layoutDirection;

    /**
     * 起始行
     */
    public int startLine = 0;

    /**
     * 结束行
     */
    public int endLine = 0;

    /**
     * Defaults to true; startLine and endLine default to 0.
     */
    public boolean recycle = true;

    public boolean infinite;

    public boolean stopOnFocusable;

    @Override
    public String toString() {
        // The labels carry an "m" prefix that the field names lack, and recycle, infinite and
        // stopOnFocusable are left out of the output.
        return new StringBuilder("LayoutState{mAvailable=")
                .append(available)
                .append(", mCurrentPosition=")
                .append(currentPosition)
                .append(", mItemDirection=")
                .append(itemDirection)
                .append(", mLayoutDirection=")
                .append(layoutDirection)
                .append(", mStartLine=")
                .append(startLine)
                .append(", mEndLine=")
                .append(endLine)
                .append('}')
                .toString();
    }
}
