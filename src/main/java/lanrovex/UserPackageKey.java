/*
 * Immutable key of uid, package name and user id, usable in hash maps and sendable across binder;
 * two keys are equal only when all three parts match.
 */
package lanrovex;

import android.os.Parcel;
import android.os.Parcelable;

public class UserPackageKey implements Parcelable {

    public final int uid;
    public final String packageName;
    public final int userId;

    public UserPackageKey(int uid, String packageName, int userId) {
        this.uid = uid;
        this.packageName = packageName;
        this.userId = userId;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof UserPackageKey) {
            UserPackageKey other = (UserPackageKey) o;
            return other.uid == uid && other.packageName.equals(packageName) && other.userId == userId;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Sums the three parts: uid 10001, user 0 and a name hashing to 5 give 10006. Equal keys
        // therefore share a hash, though different keys can collide.
        return uid + userId + packageName.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(uid);
        dest.writeString(packageName);
        dest.writeInt(userId);
    }

    /**
     * Reads uid, name, then user id, in the order writeToParcel writes them.
     */
    public UserPackageKey(Parcel in) {
        uid = in.readInt();
        packageName = in.readString();
        userId = in.readInt();
    }

    public static final Creator<UserPackageKey> CREATOR = new Creator<UserPackageKey>() {
        @Override
        public UserPackageKey createFromParcel(Parcel in) {
            return new UserPackageKey(in);
        }

        @Override
        public UserPackageKey[] newArray(int size) {
            return new UserPackageKey[size];
        }
    };
}
