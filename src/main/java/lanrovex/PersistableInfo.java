/*
 * Parcelable record of a uid, a package name and that package's PersistableBundle, for passing
 * across binder. It needs API 21, where Parcel gained PersistableBundle support.
 */
package lanrovex;

import android.annotation.TargetApi;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.PersistableBundle;

@TargetApi(21)
public class PersistableInfo implements Parcelable {

    public final int uid;
    public String packageName;
    public PersistableBundle persistedExtras;

    /**
     * Lets Parcel and binder code rebuild instances through the Parcel constructor.
     */
    public static final Creator<PersistableInfo> CREATOR = new Creator<PersistableInfo>() {
        @Override
        public PersistableInfo createFromParcel(Parcel in) {
            return new PersistableInfo(in);
        }

        @Override
        public PersistableInfo[] newArray(int size) {
            return new PersistableInfo[size];
        }
    };

    public PersistableInfo(int uid, String packageName, PersistableBundle persistedExtras) {
        this.uid = uid;
        this.packageName = packageName;
        this.persistedExtras = persistedExtras;
    }

    /**
     * Reads int, string, then bundle, in the order writeToParcel writes them; changing one side
     * without the other shifts every later field.
     */
    public PersistableInfo(Parcel in) {
        uid = in.readInt();
        packageName = in.readString();
        persistedExtras = in.readPersistableBundle();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(uid);
        dest.writeString(packageName);
        dest.writePersistableBundle(persistedExtras);
    }
}
