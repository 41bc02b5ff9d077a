/*
 * Contract for looking up an IBinder service by its string name.
 */
package app.core;

import android.os.IBinder;

public interface BinderProvider {
    IBinder getService(String name);
}
