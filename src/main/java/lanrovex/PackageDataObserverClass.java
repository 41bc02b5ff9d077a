/*
 * Looks up the framework's IPackageDataObserver interface once, caches the Class, and tests
 * whether an object implements it; null is never an observer, and a missing class throws.
 */
package lanrovex;

public class PackageDataObserverClass {
    public static Class packageDataObserverClass;

    public static Class getPackageDataObserverClass() throws ClassNotFoundException {
        if (packageDataObserverClass == null) {
            packageDataObserverClass = Class.forName("android.content.pm.IPackageDataObserver");
        }

        return packageDataObserverClass;
    }

    public static boolean isPackageDataObserver(Object observer) throws ClassNotFoundException {
        if (observer == null) {
            return false;
        }

        return getPackageDataObserverClass().isInstance(observer);
    }
}
