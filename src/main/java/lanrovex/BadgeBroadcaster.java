/*
 * Records an unread-count badge per package and user in a content provider, then tells the host
 * app through a broadcast limited to its own package. After each update it also pushes the summed
 * total to the launcher icon. Updates are an update-or-insert keyed on package and user_id.
 * Removal deletes the row and broadcasts a count of 0.
 */
package lanrovex;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.dralerio.droidplugin.PluginApplication;
import com.dralerio.helper.Log;
import com.qihoo.msdocker.MSBadgeManager;

import app.core.ProviderContract;
import app.core.StringHelper;

public class BadgeBroadcaster {
    public static final String TAG = "m";

    public final Context context;

    public BadgeBroadcaster(Context context){
        this.context = context;
    }

    /**
     * Empty target package or class names are left out of the intent, so receivers see a missing
     * extra rather than an empty string.
     */
    private void sendBadgeBroadcast(String pkg, String targetPkg, String targetCls, int count, int userId){
        Intent intent = new Intent("com.qihoo.lanrovex.badge_change");
        intent.putExtra("package_name", pkg);
        intent.putExtra("target_user_id", userId);
        if (!TextUtils.isEmpty(targetPkg)) {
            intent.putExtra("target_package_name", targetPkg);
        }
        if (!TextUtils.isEmpty(targetCls)) {
            intent.putExtra("target_class_name", targetCls);
        }
        intent.putExtra("target_count", count);

        // Restricting the broadcast to this app's own package keeps other installed apps from
        // receiving it.
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }


    /**
     * Synchronized so two threads using this instance cannot both see zero updated rows and insert
     * duplicate rows for one package and user.
     */
    public synchronized void updateBadge(String pkg, String targetPkg, String targetCls, int count, int userId){
        Log.d(TAG, "handle badge event " + pkg + "," + userId + "," + targetPkg + "," + targetCls + "," + count);

        ContentValues cv = new ContentValues();
        cv.put("package", pkg);
        cv.put("user_id", userId);
        if (!TextUtils.isEmpty(targetPkg)) {
            cv.put("target_package", targetPkg);
        }
        if(!TextUtils.isEmpty(targetCls)){
            cv.put("target_class", targetCls);
        }
        cv.put("count", count);

        // Builds the selection "package=? and user_id=?". For example, pkg "a.b" with userId 0
        // matches rows where package is "a.b" and user_id is "0".
        String where = String.format("%s=? and %s=?", "package", "user_id");
        String[] whereArgs = {pkg, String.valueOf(userId)};

        // Update the existing row, or insert one when none matched
        int nums = context.getContentResolver().update(ProviderContract.BadgeUris.CONTENT_URI, cv, where, whereArgs);
        if(nums == 0){
            context.getContentResolver().insert(ProviderContract.BadgeUris.CONTENT_URI, cv);
        }

        sendBadgeBroadcast(pkg, targetPkg, targetCls, count, userId);

        // Any failure while reading the total or setting the launcher count is swallowed, after
        // the row and broadcast are already done.
        try {
            int totalNum = MSBadgeManager.getInstance().queryBadgeTotalCount();
            BadgeCounter.setBadgeCount(PluginApplication.getAppContext(), totalNum);
        } catch (Exception e) {
        }
    }


    /**
     * The broadcast is sent even when no row was deleted, with pkg as the target package, no class
     * and a count of 0.
     */
    public void removeBadge(String pkg, int userId){
        String where = String.format("%s=? and %s=?", "package", "user_id");
        String[] whereArgs = {pkg, String.valueOf(userId)};

        int nums = context.getContentResolver().delete(ProviderContract.BadgeUris.CONTENT_URI, where, whereArgs);
        if(nums > 0){
            Log.d(TAG, StringHelper.concat( "remove badge, ", pkg ) );
        }
        sendBadgeBroadcast(pkg, pkg, null, 0, userId);        
    }

}
