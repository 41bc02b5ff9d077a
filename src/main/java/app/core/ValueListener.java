/*
 * Callback receiving position and range updates, each tagged with an int seq.
 */
package app.core;

public interface ValueListener {
	void onPositionChanged(int seq,int position);
	void onRangeChanged(int seq,int range);
}
