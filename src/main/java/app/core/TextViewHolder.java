/*
 * Binds a list item's text into a row's TextView, skipping type 3 items and adding a left icon for
 * type 1.
 */
package app.core;

import android.view.View;
import android.widget.TextView;

public class TextViewHolder extends ItemViewHolder {
    public TextViewHolder(View view) {
        super(view);
    }

    @Override
    public void bind(Object data) {
        ListItem item = (ListItem) data;

        // Type 3 items change nothing, so the row keeps whatever it last showed.
        if (item.type == 3) {
            return;
        }

        TextView view = (TextView) findView(2131296916);

        view.setText(item.text);
        // The icon goes on the left at its intrinsic size; other types leave the drawables as they
        // are.
        if (item.type == 1) {
            view.setCompoundDrawablesWithIntrinsicBounds(2131558421, 0, 0, 0);
        }
    }
}
