package com.qihoo.plugin;

import android.os.IBinder;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 用来处理main进程的binder注册和获取
 */
public class BinderRegistry {
	public final static String MAIN_PROCESS = "main";
	public final static String TAG_DEFAULT = "v_d";
	public final Map<String, Map<String, IBinder>> binders = new HashMap<>();
	public static BinderRegistry instance;

	public static synchronized BinderRegistry getInstance() {
		if (instance == null) {
			instance = new BinderRegistry();
		}
		return instance;
	}

	/**
	 * 根据建值获取binder
	 *
	 * @param key key
	 * @return IBinder
	 */
	public IBinder getBinder(String key) {
		return getBinderByVersion(key, null);
	}

	/***
	 * 根据建值和版本获取binder
	 *
	 * @param key     key
	 * @param version version
	 * @return 对应的binder
	 */
	public synchronized IBinder getBinderByVersion(String key, String version) {
		if (TextUtils.isEmpty(key)) {
			return null;
		}
		Map<String, IBinder> versionMap = binders.get(key);
		if (versionMap != null) {
			return versionMap.get(TextUtils.isEmpty(version) ? TAG_DEFAULT : version);
		}
		return null;
	}

	/**
	 * 放置binder
	 *
	 * @param key    key
	 * @param binder binder
	 */
	public void putBinder(String key, IBinder binder) {
		if (TextUtils.isEmpty(key) || binder == null) {
			return;
		}
		putBinderByVersion(key, binder, null);
	}

	/**
	 * 放置binder
	 *
	 * @param key     key
	 * @param binder  binder
	 * @param version 版本
	 */
	public synchronized void putBinderByVersion(String key, IBinder binder, String version) {
		if (TextUtils.isEmpty(key) || binder == null) {
			return;
		}
		if (TextUtils.isEmpty(version)) {
			version = TAG_DEFAULT;
		}
		Map<String, IBinder> versionMap = binders.get(key);
		if (versionMap == null) {
			versionMap = new HashMap<>();
			binders.put(key, versionMap);
		}
		versionMap.put(version, binder);
	}

	/**
	 * 删除指定建的所有binder
	 *
	 * @param key key
	 */
	public synchronized void removeBinders(String key) {
		if (TextUtils.isEmpty(key)) {
			return;
		}
		binders.remove(key);
	}

	/***
	 * 删除指定版本下的binder
	 *
	 * @param key     key
	 * @param version version
	 */
	public synchronized void removeBinderByVersion(String key, String version) {
		if (TextUtils.isEmpty(key) || TextUtils.isEmpty(version)) {
			return;
		}
		Map<String, IBinder> versionMap = binders.get(key);
		if (versionMap != null) {
			versionMap.remove(version);
		}
	}
}
