/*
 * A PackageInfo that also carries a uid and a user id.
 */
package lanrovex;

import android.annotation.SuppressLint;
import android.content.pm.PackageInfo;

@SuppressLint("ParcelCreator")
public class PackageInfoExtra extends PackageInfo {
    public int uid;
    public int userId;
}
