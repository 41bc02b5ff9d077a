/*
 * Lets registered observers veto a notification, once per enable. intercept proceeds only when
 * intercepting is set and clears it in the same synchronized block. So after enableIntercept, only
 * the next intercept call consults observers, and later calls return false until it is enabled
 * again. Observers are asked in registration order on a snapshot taken under the lock, and the
 * first to return true ends the loop.
 */
package lanrovex;

import android.app.Notification;
import android.os.RemoteException;

import com.dralerio.droidplugin.interfaces.INotificationInterface;

import java.util.ArrayList;
import java.util.List;

public class NotificationInterceptor {
    public final List<INotificationInterface> observers = new ArrayList<INotificationInterface>();
    public boolean intercepting = false;

    public void addObserver(INotificationInterface iNotificationInterface) {
        if (iNotificationInterface == null) {
            throw new NullPointerException("observer == null");
        }
        synchronized (this) {
            // Duplicates are ignored, so each observer is asked at most once per intercept.
            if (!observers.contains(iNotificationInterface)) {
                observers.add(iNotificationInterface);
            }
        }
    }

    public synchronized void removeObserver(INotificationInterface iNotificationInterface) {
        observers.remove(iNotificationInterface);
    }

    public void enableIntercept() {
        intercepting = true;
    }

    public boolean isIntercepting() {
        return intercepting;
    }

    public void disableIntercept() {
        intercepting = false;
    }

    public boolean intercept(String pkg, int id, String tag, Notification notification) {
        INotificationInterface[] iNotificationInterfaces = null;
        synchronized (this) {
            if (isIntercepting()) {
                disableIntercept();
                // Copying under the lock lets observers be called outside it, where adding or
                // removing observers cannot disturb the loop.
                iNotificationInterfaces = new INotificationInterface[observers.size()];
                observers.toArray(iNotificationInterfaces);
            }
        }
        if (iNotificationInterfaces != null) {
            for (INotificationInterface i : iNotificationInterfaces) {
                try {
                    if (i.isIntercept(pkg, id, tag, notification)) {
                        return true;
                    }
                } catch (RemoteException e) {
                }
            }
        }
        return false;
    }
}
