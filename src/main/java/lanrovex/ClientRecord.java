package lanrovex;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A clone's notification as the host posts it: the clone's own id and tag, the id and tag the
 * host posts it under, and the badge counts that came with it.
 */
public class ClientRecord implements Parcelable {
    public String packageName;
    public int pluginId;
    public String pluginTag;
    /** The id the host posts the notification under. */
    public int id;
    /** The tag the host posts the notification under. */
    public String tag;
    /** The badge count this notification holds, taken off the copy's badge when it is cancelled. */
    public int badgeKey;
    public int flags;
    public int currentCount;
    public int previousCount;

    public ClientRecord() {
    }

    protected ClientRecord(Parcel in) {
        packageName = in.readString();
        pluginId = in.readInt();
        pluginTag = in.readString();
        id = in.readInt();
        tag = in.readString();
        badgeKey = in.readInt();
        flags = in.readInt();
        currentCount = in.readInt();
        previousCount = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(packageName);
        dest.writeInt(pluginId);
        dest.writeString(pluginTag);
        dest.writeInt(id);
        dest.writeString(tag);
        dest.writeInt(badgeKey);
        dest.writeInt(this.flags);
        dest.writeInt(currentCount);
        dest.writeInt(previousCount);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ClientRecord> CREATOR = new Creator<ClientRecord>() {
        @Override
        public ClientRecord createFromParcel(Parcel in) {
            return new ClientRecord(in);
        }

        @Override
        public ClientRecord[] newArray(int size) {
            return new ClientRecord[size];
        }
    };
}
