/*
 * Client facade over PluginPackageInstallerService, which is taken from PluginPackageManager once,
 * when the singleton is built. Creating sessions, listing them, registering callbacks and
 * uninstalling all add the default user id. Calls on a single session pass the session id straight
 * through, and a RemoteException reaches the caller.
 */
package com.dralerio.droidplugin.client;

import android.content.IntentSender;
import android.content.pm.IPackageInstallerCallback;
import android.content.pm.IPackageInstallerSession;
import android.content.pm.PackageInstaller;
import android.graphics.Bitmap;
import android.os.RemoteException;
import android.util.Singleton;

import lanrovex.ParceledListSliceClass;

import com.dralerio.droidplugin.pm.PluginPackageManager;
import com.dralerio.droidplugin.service.packageinstaller.PluginInstallerSession;
import com.dralerio.droidplugin.service.packageinstaller.PluginPackageInstallerService;
import com.dralerio.droidplugin.service.packageinstaller.PluginSessionParams;

public class PackageInstallerManager {
    public static final Singleton<PackageInstallerManager> singleton = new Singleton<PackageInstallerManager>() {
        @Override
        public PackageInstallerManager create() {
            return new PackageInstallerManager();
        }
    };

    public static PackageInstallerManager getInstance(){
        return singleton.get();
    }

    /**
     * Fixed at construction, so a different installer returned by PluginPackageManager later is
     * never seen here.
     */
    public final PluginPackageInstallerService installerService;

    public PackageInstallerManager() {
        installerService = PluginPackageManager.getInstance().getPackageInstaller();
    }

    /**
     * Converts the platform SessionParams into PluginSessionParams before the service sees them.
     * The int returned is the service's session id, which the other calls take.
     */
    public int createSession(PackageInstaller.SessionParams params, String installerPackageName) throws RemoteException {
        PluginSessionParams sessionRequest = PluginSessionParams.fromSessionParams(params);
        return installerService.createSession(sessionRequest, installerPackageName, DockerClient.getDefaultUserId());
    }

    public IPackageInstallerSession openSession(int sessionId) throws RemoteException {
        return installerService.openSession(sessionId);
    }

    /**
     * Builds a SessionInfo from the service's session object, or returns null when the service has
     * no session with that id.
     */
    public PackageInstaller.SessionInfo getSessionInfo(int sessionId) throws RemoteException {
        PluginInstallerSession session = installerService.getSession(sessionId);
        return session!=null?session.generateInfo():null;
    }

    /**
     * The service's list is rebuilt through ParceledListSliceClass. Both list methods query only the
     * default user.
     */
    public Object getAllSessions() throws RemoteException {
        return ParceledListSliceClass.createList(installerService.getAllSessions(DockerClient.getDefaultUserId()).getList());
    }

    /**
     * Rebuilds the list the same way getAllSessions does, but only for sessions of packageName.
     */
    public Object getSessionsByPackage(String packageName) throws RemoteException {
        return ParceledListSliceClass.createList(installerService.getSessionsByPackage(packageName,
                DockerClient.getDefaultUserId()).getList());
    }

    public void setSessionIcon(int sessionId, Bitmap icon) throws RemoteException {
        installerService.setSessionIcon(sessionId, icon);
    }

    public void setSessionName(int sessionId, String name) throws RemoteException {
        installerService.setSessionName(sessionId, name);
    }

    public void setSessionFlag(int sessionId, boolean flag) throws RemoteException {
        installerService.setSessionFlag(sessionId, flag);
    }

    public void abandonSession(int sessionId) throws RemoteException {
        installerService.abandonSession(sessionId);
    }

    /**
     * Callbacks are registered for the default user, while unregisterCallback passes no user at
     * all.
     */
    public void registerCallback(IPackageInstallerCallback callback) throws RemoteException {
        installerService.registerCallback(callback, DockerClient.getDefaultUserId());
    }

    public void unregisterCallback(IPackageInstallerCallback callback) throws RemoteException {
        installerService.unregisterCallback(callback);
    }

    /**
     * Uninstalls for the default user only, passing localIntentSender on to the service.
     */
    public void uninstallPackage(String packageName, IntentSender localIntentSender) throws RemoteException {
        installerService.uninstall(packageName, localIntentSender, DockerClient.getDefaultUserId());
    }
}
