/*
 * Describes one plugin package and where its bytes are stored. It is built from a JSON entry for a
 * bundled asset (sourceType 1), or from a jar named name-version.jar or an archive path (both
 * sourceType 2). In the file cases, the package name and version are read by the PackageManager
 * from the archive. openStream and readContent read the bytes from assets or the file system
 * according to sourceType, and updateFrom copies package identity and version from another
 * instance.
 */
package com.qihoo.plugin;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import app.core.IoUtils;
import com.dralerio.droidplugin.PluginApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.regex.MatchResult;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * plugin information
 */
public class PluginInfo2 {
	/**
	 * Matches names such as "demo-1.2.jar": group 1 is the alphanumeric plugin name and group 2 a
	 * version of letters, digits and dots. A dash is not allowed inside either part.
	 */
	public final static Pattern JAR_NAME_PATTERN = Pattern.compile("^([a-zA-Z0-9]+)-([a-zA-Z0-9\\.]+)\\.jar$");

	public String pluginName;
	public String packageName;
	public int versionCode;
	public String versionName;
	public String label;
	public String location;
	public int sourceType;//1:asset,2:file system

	public static boolean isPluginFile(File file) {
		Matcher matcher = JAR_NAME_PATTERN.matcher(file.getName());
		if (matcher != null && matcher.matches()) {
			MatchResult result = matcher.toMatchResult();
			if (result != null && result.groupCount() == 2) {
				return true;
			}
		}
		return false;
	}

	/**
	 * A missing or mistyped key makes the whole entry fail and return null.
	 */
	public static PluginInfo2 fromJson(JSONObject json) {
		try {
			PluginInfo2 info = new PluginInfo2();
			info.sourceType = 1;
			info.pluginName = json.getString("pluginName");
			info.packageName = json.getString("packageName");
			info.versionCode = json.getInt("versionCode");
			info.versionName = json.getString("versionName");
			info.location = json.getString("assetsPath");
			return info;
		} catch (JSONException e) {
			Log.d("PluginInfo", e.getMessage(), e);
			return null;
		}
	}

	public static PluginInfo2 fromFile(File file) {
		PluginInfo2 info = null;
		if (file.isDirectory()) {
			return null;
		}
		// Empty files are rejected before the PackageManager is asked to parse them.
		if (file.length() <= 0) {
			return null;
		}
		Matcher matcher = JAR_NAME_PATTERN.matcher(file.getName());
		if (matcher != null && matcher.matches()) {
			MatchResult result = matcher.toMatchResult();
			if (result != null && result.groupCount() == 2) {
				PackageManager packageManager = PluginApplication.getAppContext().getPackageManager();
				PackageInfo packageInfo = packageManager.getPackageArchiveInfo(file.getAbsolutePath(), 0);
				// Matching the name pattern is not enough; the file must also parse as a package
				// archive, or null is returned.
				if (packageInfo == null) {
					return null;
				}
				info = new PluginInfo2();
				info.sourceType = 2;
				info.pluginName = result.group(1);
				info.packageName = packageInfo.packageName;
				info.versionCode = packageInfo.versionCode;
				info.versionName = packageInfo.versionName;
				info.location = file.getAbsolutePath();
			}
		}
		return info;
	}

	/**
	 * Unlike fromFile, no name check is made here and pluginName stays null.
	 */
	public static PluginInfo2 fromPath(String path) {
		PluginInfo2 info = null;
		PackageManager packageManager = PluginApplication.getAppContext().getPackageManager();
		PackageInfo packageInfo = packageManager.getPackageArchiveInfo(path, 0);
		if (packageInfo != null) {
			info = new PluginInfo2();
			info.sourceType = 2;
			info.location = path;
			info.packageName = packageInfo.packageName;
			info.versionCode = packageInfo.versionCode;
			info.versionName = packageInfo.versionName;
		}
		return info;
	}

	/**
	 * Returns null for any sourceType other than 1 or 2. The caller must close the returned
	 * stream.
	 */
	public InputStream openStream() throws IOException {
		InputStream stream = null;
		if (sourceType == 1) {
			stream = PluginApplication.getAppContext().getAssets().open(location);
		} else if (sourceType == 2) {
			stream = new FileInputStream(location);
		}
		return stream;
	}

	/**
	 * A failure to read an asset is printed and yields null.
	 */
	public String readContent() {
		String content = null;
		if (sourceType == 1) {
			try {
				content = IoUtils.readStream(PluginApplication.getAppContext().getAssets().open(location));
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else if (sourceType == 2) {
			content = IoUtils.readFile(new File(location));
		}
		return content;
	}

	public void updateFrom(PluginInfo2 info2) {
		this.packageName = info2.packageName;
		this.versionCode = info2.versionCode;
		this.versionName = info2.versionName;
	}
}
