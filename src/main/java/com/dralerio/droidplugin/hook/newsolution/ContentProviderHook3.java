/*
 * Extends ContentProviderHook's registrations by replacing the query and call hooks. Each
 * replacement first runs the PackageNameHook after-step, then, while HookConfig is enabled, blanks
 * out contacts data. A query on the contacts authority with path /contacts, /data or /data/phones
 * has its Cursor wrapped in a dynamic proxy that reports no rows. A call on the same URIs has its
 * result replaced by Bundle.EMPTY. findUri picks the first Uri argument, and both hooks rely on
 * it.
 */
package com.dralerio.droidplugin.hook.newsolution;

import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;
import android.provider.ContactsContract;

import com.dralerio.droidplugin.hook.MethodHook.HookResult;
import com.dralerio.droidplugin.pm.HookConfig;
import com.dralerio.helper.CompatHelper;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.List;

import lanrovex.ArrayUtils;

public class ContentProviderHook3 extends ContentProviderHook{

    public ContentProviderHook3(Context context, String from, IInterface content) {
        super(context, from, content);
    }

    /**
     * Alias of findUri used by both hooks.
     */
    public static Uri getUri(Object[] args) {
        return findUri(args);
    }

    @Override
    public void registerHooks() {
        // The base registrations run first, so the puts below override any query or call entries
        // the base added.
        super.registerHooks();
        hooks.put("query", new QueryContactsHook(context));
        hooks.put("call", new CallContactsHook(context));
    }

    /**
     * Returns the first Uri among args in order, or null when args is null or holds no Uri; for
     * {null, uri, "x"} it returns uri.
     */
    public static Uri findUri(Object[] args) {
        if (args != null) {
            for (Object arg : args) {
                if (arg instanceof android.net.Uri) {
                    return (android.net.Uri) arg;
                }
            }
        }
        return null;
    }

    public static class QueryContactsHook extends PackageNameHook{
        public QueryContactsHook(Context context) {
            super(context);
        }

        @Override
        public boolean beforeInvoke(Object receiver, Method method, Object[] args, HookResult hookResult) throws PackageManager.NameNotFoundException, RemoteException, ClassNotFoundException {
            return super.beforeInvoke(receiver, method, args, hookResult);
        }

        @Override
        public void afterInvoke(Object receiver, Method method, Object[] args, Object result, HookResult hookResult) throws PackageManager.NameNotFoundException, RemoteException, ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
            super.afterInvoke(receiver, method, args, result, hookResult);
            // The check comes after the super call, so the base after-step runs whether or not
            // filtering is enabled.
            if (!HookConfig.getInstance().isEnabled()) {
                return;
            }
            Uri uri = getUri(args);//从参数args里面找出Uri
            if (uri != null) {
                String authority = uri.getAuthority();//获取authority
                // A null authority fails this equals, so such URIs are left alone.
                if (ContactsContract.Contacts.CONTENT_URI.getAuthority().equals(authority)) {
                    // The paths must match exactly: /data/phones matches, but /contacts/5 or
                    // /data/phones/filter do not.
                    if ("/contacts".equals(uri.getPath()) || "/data".equals(uri.getPath()) || "/data/phones".equals(uri.getPath())) {
                        // 用返回空结果的代理包装联系人Cursor
                        if (result instanceof Cursor) {
                            // The proxy implements the interfaces returned for the result's class
                            // and uses that class's loader, so it can stand in wherever the caller
                            // expects a Cursor. Non-Cursor results are left untouched.
                            List inters = ArrayUtils.getAllInterfaces(result.getClass());
                            hookResult.setResult(Proxy.newProxyInstance(result.getClass().getClassLoader(),
                                    (Class[]) inters.toArray(new Class[inters.size()]),
                                    new CursorProxyHandler((Cursor) result)));
                        }
                    }
                }
            }
        }
    }

    /**
     * Makes a real cursor look empty by answering navigation calls itself. Move methods, isFirst
     * and isLast return false, isAfterLast and isBeforeFirst return true, and getCount returns 0.
     * A loop such as while (c.moveToNext()) therefore runs zero times.
     */
    public static class CursorProxyHandler implements InvocationHandler {

        public final Cursor cursor;

        public CursorProxyHandler(Cursor cursor) {
            this.cursor = cursor;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws IllegalAccessException, InvocationTargetException {
            String name = method.getName();
            if (cursor != null) {
                if ("moveToNext".equals(name) ||
                        "moveToFirst".equals(name) ||
                        "moveToLast".equals(name) ||
                        "moveToPosition".equals(name) ||
                        "moveToPrevious".equals(name) ||
                        "move".equals(name) ||
                        "isFirst".equals(name) ||
                        "isLast".equals(name)) {
                    return false;
                } else if ("isAfterLast".equals(name) || "isBeforeFirst".equals(name)) {
                    return true;
                } else if ("getCount".equals(name)) {
                    return 0;
                } else {
                    // Other calls, such as close and column lookups, reach the real cursor, so its
                    // metadata and lifecycle stay intact.
                    return method.invoke(cursor, args);
                }
            } else {
                if (CompatHelper.isEnabled()) {
                    if ("clone".equals(method.getName())) {
                        try {
                            cursor.close();
                            return null;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                return method.invoke(cursor, args);
            }
        }
    }

    /**
     * Uses the same URI test as QueryContactsHook, but replaces the result with Bundle.EMPTY
     * whatever type the real result had.
     */
    public static class CallContactsHook extends PackageNameHook {

        public CallContactsHook(Context context) {
            super(context);
        }

        @Override
        public boolean beforeInvoke(Object receiver, Method method, Object[] args, HookResult hookResult) throws PackageManager.NameNotFoundException, RemoteException, ClassNotFoundException {
            return super.beforeInvoke(receiver, method, args, hookResult);
        }

        @Override
        public void afterInvoke(Object receiver, Method method, Object[] args, Object result, HookResult hookResult) throws PackageManager.NameNotFoundException, RemoteException, ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
            super.afterInvoke(receiver, method, args, result, hookResult);
            if (!HookConfig.getInstance().isEnabled()) {
                return;
            }
            Uri uri = getUri(args);
            if (uri != null) {
                String authority = uri.getAuthority();
                if (ContactsContract.Contacts.CONTENT_URI.getAuthority().equals(authority)) {
                    if ("/contacts".equals(uri.getPath()) || "/data".equals(uri.getPath()) || "/data/phones".equals(uri.getPath())) {
                        hookResult.setResult(Bundle.EMPTY);
                    }
                }
            }
        }
    }
}
