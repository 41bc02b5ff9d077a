/*
 * Holds the internal Android IInputMethodManager interface class, looked up by name through
 * ClassLoaderHelper.init.
 */
package lanrovex;

public class InputMethodManagerReflect {
    public static Class Class = ClassLoaderHelper.init(InputMethodManagerReflect.class, "com.android.internal.view.IInputMethodManager");
}
