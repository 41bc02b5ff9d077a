/*
 * Builds the sectioned app list shown to the user and publishes it through one shared
 * PostLiveData. getAppList and refreshAppList start a background AppListRefresher, which calls
 * loadInstalledApps. That method reads the installed packages and drops black-listed ones. It
 * splits the rest into a ranked hot section and letter buckets filled by addToLetterIndex, then
 * flattens both into an AppListData of header items and app items. The hot ranks and the black
 * list are read once from asset files and cached in volatile static fields, and a broadcast to
 * refreshReceiver reloads the list the same way.
 */
package app.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import androidx.lifecycle.LiveData;

import com.dralerio.droidplugin.PluginApplication;
import com.valtarel.fenshen.R;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.function.Function;

/**
 * 从这里获取应用列表信息。
 * 	1. 获取所有已安装的应用;
 * 	2. 对列表进行排序;
 * 	3. 返回信息;
 *
 */
public class AppListLoader {

    //当前应用列表信息 liveData。
    public static PostLiveData<AppListData> appListLiveData;

    public static boolean listLoaded = false;

    /**
     * Any intent delivered here starts a reload, but refreshAppList ignores it while a reload is
     * already running.
     */
    public static BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshAppList();
        }
    };

    //热门应用列表
    public static volatile HashMap<String, Integer> hotAppIndex = null;
    /**
     * Holds the package names from black_list.dat. loadBlackList fills it on first use and nothing
     * here clears it.
     */
    public static volatile HashSet<String> blackList = null;

    //获取应用列表 liveData
    public static LiveData<AppListData> getAppList(boolean refresh) {
        // The first call creates the live data and starts a load. Later calls reload only when
        // refresh is true. Every call returns the same instance, so observers keep receiving each
        // new list.
        if (appListLiveData == null) {
            appListLiveData = new PostLiveData<>();
            refreshAppList();
        } else if (refresh) {
            refreshAppList();
        }

        return appListLiveData;
    }

    //从应用安装列表重新加载信息
    public static AppListData loadInstalledApps(Context context) {

        //获取 PackageManager 实例，用于获取应用信息。
        PackageManager pm = context.getPackageManager();

        //获取所有的安装信息。
        List<PackageInfo> myPackageInfos = pm.getInstalledPackages(0);
        //创建热门应用的列表
        final List<ListItem> hotAppList = new ArrayList<>();

        // 热门应用列表//隐藏的应用列表
        HashMap<String, Integer> hotApps = loadHotAppIndex(context);
        // hotApps maps each package name to its line position in hot_app_list.dat, and this key
        // set gives fast membership tests in the loop below.
        final HashSet<String> hotAppPackageList = new HashSet<>(hotApps.keySet());
        final HashSet<String> blackLst = loadBlackList(context);
        final HashSet<String> pluginAppList;
        //普通应用列表,将按照首字母进行排列
        final HashMap<String, ArrayList<ListItem>> sortedAppInfos = new HashMap<>();

        // The plugin list only sets each item's isPlugin flag and removes nothing from the list.
        pluginAppList = new HashSet<>(((MemberManager) MemberManager.getInstance())
                .getPluginList(context));
        //是否鸿蒙系统
        boolean isHarmonyOs = RomUtils.isHarmonyOs();
        for (PackageInfo info : myPackageInfos) {
            String packageName = info.packageName;

            // Black-listed packages are skipped before any label is loaded, whichever section they
            // would have gone to.
            if (blackLst.contains(packageName)) continue;

            //跳过鸿蒙设备的安装的一些应用
            if (isHarmonyOs && ApkUtils.shouldSkipPackage(context, packageName)) {
                continue;
            }

            // A missing or empty label falls back to the package name, so the name handed to
            // ListItem is never empty.
            CharSequence appName = info.applicationInfo.loadLabel(pm);

            //默认使用包名
            if (TextUtils.isEmpty(appName)) appName = packageName;

            //热门应用
            if (hotAppPackageList.contains(packageName)) {
                // Hot apps skip the launch and system checks below and appear twice: once in the
                // hot section and once in their letter bucket. The bucket gets a field-by-field
                // copy, so the two sections hold separate objects.
                ListItem item = new ListItem(appName.toString(), info);
                hotAppList.add(item);
                item.isPlugin = pluginAppList.contains(packageName);

                //复制一份用于字母索引
                ListItem item2 = new ListItem();
                item2.packageInfo = item.packageInfo;
                item2.label = item.label;
                item2.type = item.type;
                item2.icon = item.icon;
                item2.isPlugin = item.isPlugin;
                item2.packageName = item.packageName;
                addToLetterIndex(sortedAppInfos, item2);
            } else {
                //Always hide系统应用
                boolean showSysApp = (pm.getLaunchIntentForPackage(info.packageName) != null) && (
                        ((info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) && (
                                ((info.applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 0)));

                //是否显示Google服务应用
                if (!showSysApp || (packageName.startsWith("com.qihoo.magic") || packageName
                        .equalsIgnoreCase("com.valtarel.fenshen"))) {
                    //只保留 Google 服务相关应用
                    boolean found = false;
                    // This branch is reached when the app has no launch intent, is a system or
                    // updated system app, or is one of the two hard-coded packages. Such an app is
                    // kept only if its name equals an entry of gmsPackages, ignoring case. A
                    // launchable user app passes straight through, while an unlisted system app is
                    // skipped.
                    for (int i = gmsPackages.length - 1; i >= 0; i--) {
                        if (gmsPackages[i].equalsIgnoreCase(info.packageName)) {
                            found = true;
                            break;
                        }
                    }

                    if (!found) continue;
                }

                ListItem item = new ListItem(appName.toString(), info);
                item.isPlugin = pluginAppList.contains(packageName);

                addToLetterIndex(sortedAppInfos, item);
            }
        }

        AppListData appListMd= new AppListData();

        //获取所有的首字符
        List<String> stringListFirstName = new ArrayList<>(26);
        stringListFirstName.addAll(sortedAppInfos.keySet());
        // Keys are single characters from 'A' to 'Z' or '#'. They sort by char code, so '#' (0x23)
        // comes before 'A' (0x41).
        Collections.sort(stringListFirstName);

        // The package count is only a capacity hint, since filtering removes items and headers add
        // them.
        List<ListItem> itemList = new ArrayList<>(myPackageInfos.size());

        //设置数据列表
        appListMd.letters = stringListFirstName;
        appListMd.items = itemList;

        //设置热门列表
        if (hotAppList.size() > 0) {
            // The '*' entry goes first so that letters stays in the same order as the sections
            // appended to itemList: the hot block first, then one block per letter.
            appListMd.letters.add(0,"*");
            itemList.add(new ListItem(PluginApplication.getAppContext().getString(R.string.hot_app), null, 1));

            // The hot list is sorted by line position in hot_app_list.dat, so the package listed
            // first in the file comes first.
            hotAppList.sort(new HotRankComparator(hotApps));//根据热门应用进行排序
            itemList.addAll(hotAppList);

            itemList.add(new ListItem("indicator", null, 3));
            itemList.add(new ListItem(PluginApplication.getAppContext().getString(R.string.all_app), null, 4));
        }

        /*
        按首字符列表依次添加
         */
        for (String firstName : stringListFirstName) {

            List<ListItem> listItems = (List<ListItem>) sortedAppInfos.get(firstName);

            // Every key was created by computeIfAbsent followed by add, so buckets are non-empty.
            // Each bucket is emitted as a header item carrying the letter, then its apps in the
            // order getInstalledPackages returned them, since buckets are not sorted by label.
            if (listItems != null && listItems.size() > 0) {
                itemList.add(new ListItem(firstName, null, 4));
                itemList.addAll(listItems);
            }
        }

        //返回列表数据。
        return appListMd;
    }

    public static HashMap<String, Integer> loadHotAppIndex(Context context) {
        //判断是否存在热门应用列表
        if (hotAppIndex == null) {
            synchronized (AppListLoader.class) {
                // This is a double-checked lazy load. The map is filled in a local variable and
                // only then assigned to the volatile field, so another thread sees either null or
                // the complete map.
                if (hotAppIndex == null) {
                    //资源数据
                    InputStream in = BundleUtil.openAsset(context, "hot_app_list.dat");

                    List<String> hotApps = StreamUtils.readLines(in);
                    HashMap<String, Integer> index = new HashMap<>();
                    // Each line's position becomes its rank, with the first line ranked 0. A
                    // package listed twice keeps the position of its last occurrence, because put
                    // overwrites the earlier one.
                    for (int idx = 0; idx < hotApps.size(); idx++) {
                        String pkg = hotApps.get(idx);
                        index.put(pkg, idx);
                    }
                    hotAppIndex = index;
                }
            }
        }

        return hotAppIndex;
    }

    public static class HotRankComparator implements Comparator {
        public HashMap<String, Integer> hotRank;

        public HotRankComparator(HashMap<String, Integer> aHashMap) {
            hotRank = aHashMap;
        }

        @Override
        public int compare(Object a1, Object a2) {
            ListItem b1 = (ListItem) a1;
            ListItem b2 = (ListItem) a2;
            Integer r1 = hotRank.get(b1.packageName);
            Integer r2 = hotRank.get(b2.packageName);
            // Subtracting the ranks gives ascending order: ranks 0 and 3 give -3, so rank 0 sorts
            // first. Both items need a rank, and hot items have one because they were chosen by
            // the same key set.
            return r1 - r2;
        }
    }

    // 判断是不是隐藏包名
    public static boolean isVisiblePackage(Context context, String pkg) {
        // A package is visible only when it is neither in the plugin list nor pending in
        // PluginInstaller2. The plugin list is fetched again on each call.
        HashSet<String> hiddenApp =
                new HashSet<>(((MemberManager) MemberManager.getInstance()).getPluginList(context));

        return !hiddenApp.contains(pkg) && !PluginInstaller2.isPending(pkg);
    }

    public static HashSet<String> loadBlackList(Context context) {
        if (blackList == null) {
            // This uses the same double-checked lazy load as loadHotAppIndex, and duplicate lines
            // collapse into one entry in the set.
            synchronized (AppListLoader.class) {
                if (blackList == null) {
                    InputStream in = BundleUtil.openAsset(context, "black_list.dat");

                    List<String> blackApps = StreamUtils.readLines(in);
                    blackList = new HashSet<>(blackApps);
                }
            }
        }

        return blackList;
    }

    public interface AppItemCallback {
        void onItemSelected(ListItem item, int top);
    }

    /**
     * Files an item under a single-character key. For a CJK character with a nonzero HanziCodes
     * code, the key is the first letter of its PinyinTable syllable. Otherwise it is the
     * upper-cased first character, and anything outside 'A' to 'Z' becomes '#'.
     */
    public static void addToLetterIndex(HashMap<String, ArrayList<ListItem>> indexMap, ListItem item) {

        char firstChar = item.label.charAt(0);

        //重构首字母为拼音首字母
        //判断是否为中文
        boolean isChineseFirstLetter
                = ((0x4E00 <= firstChar && firstChar <= 0x9FA5) && HanziCodes.codeOf(firstChar) > 0)
                || 0x3007 == firstChar;

        String firstLetter;

        //以首字符为标准
        if(isChineseFirstLetter){
            // 0x3007 lies outside the 0x4E00 to 0x9FA5 range checked above, so it is handled on
            // its own. It maps to LING, which gives the key 'L'.
            if(firstChar == 0x3007){
                firstLetter = "LING";
            }else{
                //获取拼音首字母
                firstLetter = PinyinTable.syllables[HanziCodes.codeOf(firstChar)];
            }
        }else {
            firstLetter = String.valueOf(firstChar);
        }

        String upFirstLetter = firstLetter.substring(0, 1).toUpperCase();
        char key = upFirstLetter.charAt(0);

        // For example, the label "maps" gives key 'M', while "3D Viewer" gives '3', which is
        // outside 'A' to 'Z' and so goes to '#'.
        if (key < 'A' || key > 'Z') {
            key = '#';
            upFirstLetter = String.valueOf(key);
        }

        //为新首字母创建列表
        Function<String, ArrayList<ListItem>> mappingFunction = new Function<String, ArrayList<ListItem>>() {
            @Override
            public ArrayList<ListItem> apply(String k) {
                return new ArrayList<>();
            }
        };
        //如果不存在就创建
        indexMap.computeIfAbsent(upFirstLetter,mappingFunction).add(item);
    }

    public static void refreshAppList() {
        // The refreshing flag lets only one refresher be queued at a time, and AppListRefresher
        // clears it when its run ends, even after a failure.
        if (!AppListRefresher.refreshing) {
            AppListRefresher.refreshing = true;
            TaskExecutor.execute(AppListRefresher.INSTANCE);
        }
    }

    /**
     * AppListRefresher  本身就是一个 Runnable
     */
    public static class AppListRefresher implements Runnable {

        /**
         * This single shared instance is reused for every refresh.
         */
        public static AppListRefresher INSTANCE = new AppListRefresher();
        public static volatile boolean refreshing = false;

        @Override
        public void run() {
            // Any exception is swallowed, so the previously posted list stays in place. A new list
            // is handed over with post only when the load completes.
            try {
                //获取列表数据
                AppListData appListMd =
                    loadInstalledApps(PluginApplication.getAppContext());
                //更新列表
                appListLiveData.post(appListMd);
            } catch (Exception ignored) {
            } finally {
                // The flag is cleared in finally so that a failed load does not block later
                // refreshes.
                refreshing = false;
            }
        }
    }

    //GooglePlay 的相关应用
    public static final String[] gmsPackages = {
            "com.google.android.gsf",
            "com.google.android.gms",
            "com.google.android.gsf.login",
            "com.google.android.backuptransport",
            "com.google.android.backup",
            "com.google.android.configupdater",
            "com.google.android.syncadapters.contacts",
            "com.google.android.feedback",
            "com.google.android.onetimeinitializer",
            "com.google.android.partnersetup",
            "com.google.android.setupwizard",
            "com.google.android.syncadapters.calendar",
            "com.android.vending",
            "com.google.android.play.games",
            "com.google.android.wearable.app",
            "com.google.android.wearable.app.cn"
    };

    public static HashMap<String, Boolean> specialPackages = new HashMap<String, Boolean>();

    static {
        specialPackages.put("com.meizu.gamecenter.service", false);
    }
}
