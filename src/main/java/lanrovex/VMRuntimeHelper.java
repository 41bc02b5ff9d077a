/*
 * Holds reflective handles for dalvik.system.VMRuntime, and the static block binds the class by
 * that name through ClassLoaderHelper.init.
 */
package lanrovex;

public class VMRuntimeHelper {
    public static Class Class;
    @ReflectTarget({})
    public static AsInterfaceProxy getRuntime;
    @ReflectTarget(int.class)
    public static ReflectMethodWithArg setTargetSdkVersion;

    static {
        Class = ClassLoaderHelper.init(VMRuntimeHelper.class, "dalvik.system.VMRuntime");
    }
}
