/*
 * Abstract BaseView subclass whose constructor only passes the Context up.
 */
package app.core;

import android.content.Context;

public abstract class ContextBaseView extends BaseView {
    public ContextBaseView(Context context) {
        super(context);
    }
}
