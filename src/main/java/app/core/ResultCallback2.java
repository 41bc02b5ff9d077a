/*
 * Callback that receives a selection either as text or as an index.
 */
package app.core;

public interface ResultCallback2 {
    void onTextSelected(String text);

    void onIndexSelected(int index);
}
