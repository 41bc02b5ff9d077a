/*
 * Adapts a plugin's Notification so it can be posted from the host. adaptNotification swaps the
 * icons for one that IconHelper picks for the target package and writes the target package name
 * and an index into the extras. When the initial application targets an SDK below Lollipop, it
 * wraps the RemoteViews through adaptRemoteViews. On Android O and later it repairs the channel id
 * through fixChannelId. The same Notification object is changed in place and then returned.
 */
package com.dralerio.droidplugin.client;

import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.dralerio.droidplugin.IconHelper;
import com.dralerio.droidplugin.R;
import com.dralerio.droidplugin.pm.PluginPackageManager;
import com.dralerio.helper.Log;
import com.dralerio.helper.NotificationChannelHelper;

import java.util.List;

import lanrovex.MultiDeviceSupport;
import lanrovex.NotificationChannelIdHolder;
import lanrovex.NotificationHolder;

public class NotificationHelper {

    /**
     * When isr is false, the small icon object and the large icon object are each replaced only if
     * one was already set. When isr is true, the small icon object is cleared instead.
     */
    public static Notification adaptNotification(Context context, String targetPkgName, Notification notification, boolean isr) {
        int oldIcon = notification.icon;
        int newIcon = IconHelper.getNotificationIcon(targetPkgName);
        notification.icon = newIcon;
        if (!isr) {
            if(notification.getSmallIcon() != null){
                Icon mSmallIcon = Icon.createWithResource(context, IconHelper.getNotificationIcon(targetPkgName));
                NotificationHolder.mSmallIcon.set(notification, mSmallIcon);
                notification.extras.putParcelable(android.app.Notification.EXTRA_SMALL_ICON, mSmallIcon);
            }
            if(notification.getLargeIcon() != null) {
                Icon mLargeIcon = Icon.createWithResource(context, IconHelper.getNotificationIcon(targetPkgName));
                NotificationHolder.mLargeIcon.set(notification, mLargeIcon);
            }
        } else {
            NotificationHolder.mSmallIcon.set(notification, null);
        }

        notification.extras.putString("com.qihoo.msdocker.target.pkgname", targetPkgName);
        notification.extras.putInt("com.qihoo.msdocker.target.index", 1);
        Application application = StaticReceiverManager.getInstance().getInitialApplication();
        // If StaticReceiverManager has no initial application yet, the views are left unwrapped.
        if (application != null && application.getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.LOLLIPOP) {
            if (notification.contentView != null) {
                notification.contentView = adaptRemoteViews(notification.contentView, targetPkgName);
            }
            if (notification.bigContentView != null) {
                notification.bigContentView = adaptRemoteViews(notification.bigContentView, targetPkgName);
            }
            // Without a heads-up view only the views above are wrapped
            if (notification.headsUpContentView != null) {
                notification.headsUpContentView = adaptRemoteViews(notification.headsUpContentView, targetPkgName);
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            fixChannelId(context, targetPkgName, notification);
        }

        return notification;
    }

    /**
     * Returns the input unchanged in five cases: the layout id fails isValidLayoutId, the build
     * display string holds the checked marker, the package is on MultiDeviceSupport.whitePackages,
     * the views already belong to the host process, or the views already use
     * notification_empty_layout, which stops a second pass from wrapping them twice.
     */
    public static RemoteViews adaptRemoteViews(RemoteViews contentView, String targetPkgName) {

        if (!isValidLayoutId(contentView.getLayoutId())) {
            return contentView;
        }
        boolean isFlyme = Build.DISPLAY != null && Build.DISPLAY.toLowerCase().contains("flyme os");
        if (isFlyme) {
            return contentView;
        }
        List<String> whitePackageList = MultiDeviceSupport.whitePackages;
        if (whitePackageList.contains(targetPkgName)) {
            return contentView;
        }
        String hostPackageName = DockerClient.getProcessName();

        if (hostPackageName.equals(contentView.getPackage())) {
            return contentView;
        }

        if (contentView.getLayoutId() == R.layout.notification_empty_layout) {
            return contentView;
        }

        // Wrap the plugin's views into a host layout
        RemoteViews remoteViews = new RemoteViews(hostPackageName, R.layout.notification_empty_layout);
        // The plugin's views become a child of R.id.empty, so the posted layout belongs to the
        // host package while it still shows the plugin's content.
        remoteViews.addView(R.id.empty, contentView);
        return remoteViews;
    }

    /**
     * The top byte of a resource id is its package id. For 0x7f0a0012 that byte is 0x7f, so the id
     * is accepted. For 0x01090000 it is 1, so the id is rejected. An id of 0 is rejected, and so
     * is any id with the top bit set, because the shift makes it negative.
     */
    public static boolean isValidLayoutId(int layoutId){
        if(layoutId == 0){
            return false;
        }
        int id = (layoutId >> 24);
        if(id <= 1){
            return false;
        }
        return true;
    }

    /**
     * Does nothing when context or notification is null or when pkgName is empty. A missing
     * channel id takes the default channel id, if there is one. A channel id that
     * hasNotificationChannel does not know gets the package as a prefix, so "news" in com.example
     * becomes "com.example_news".
     */
    public static void fixChannelId(Context context, String pkgName, Notification notification) {
        if(context != null && notification != null && !TextUtils.isEmpty(pkgName)){
            String mChannelId = NotificationChannelIdHolder.mChannelId.get(notification);
            if (TextUtils.isEmpty(mChannelId)) {
                String defaultChannelId = NotificationChannelHelper.getDefaultChannelId(context);
                if (!TextUtils.isEmpty(defaultChannelId)) {
                    NotificationChannelIdHolder.mChannelId.set(notification, defaultChannelId);
                }
            } else {
                try {
                    boolean b = PluginPackageManager.getInstance().hasNotificationChannel(mChannelId);
                    if (!b) {
                        NotificationChannelIdHolder.mChannelId.set(notification, pkgName + "_" + mChannelId);
                    }
                } catch(Exception e){
                    Log.e("TAG", "", e);
                }
            }
        }

    }
}
