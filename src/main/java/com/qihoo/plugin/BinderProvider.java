/*
 * Serves the provider's binder lookups. Names and versions asked for the main process go to the
 * in-process BinderRegistry singleton. Plugin-scoped requests go to the plugin package manager's
 * remote-binder query, which receives the default tag when the caller gives none.
 */
package com.qihoo.plugin;

import android.os.IBinder;

import com.dralerio.droidplugin.pm.PluginPackageManager;

/**
 * Main process provider that returns binders registered in {@link BinderRegistry}
 * or resolved through the plugin package manager.
 */
public class BinderProvider extends PluginBaseProvider {

	@Override
	public IBinder getBinder(String name) {
		return BinderRegistry.getInstance().getBinder(name);
	}

	@Override
	public IBinder getRemoteBinder(String plugin, String interfaceName, int flags) {
		return PluginPackageManager.getInstance().queryRemoteBinder(plugin, interfaceName, BinderRegistry.TAG_DEFAULT, flags);
	}

	@Override
	public IBinder getBinderByVersion(String name, String version) {
		return BinderRegistry.getInstance().getBinderByVersion(name, version);
	}

	@Override
	public IBinder getRemoteBinderByTag(String plugin, String interfaceName, String tag, int flags) {
		return PluginPackageManager.getInstance().queryRemoteBinder(plugin, interfaceName, tag, flags);
	}
}
