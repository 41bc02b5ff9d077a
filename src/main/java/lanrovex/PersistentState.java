package lanrovex;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One user's persistent data block as PersistentStore keeps it on disk: its enabled flag and its
 * data.
 */
public class PersistentState implements Parcelable {
    public boolean flag;
    public byte[] data;

    public PersistentState(boolean flag, byte[] data) {
        this.flag = flag;
        this.data = data;
    }

    protected PersistentState(Parcel in) {
        flag = in.readInt() != 0;
        data = in.createByteArray();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(flag ? 1 : 0);
        dest.writeByteArray(data);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PersistentState> CREATOR = new Creator<PersistentState>() {
        @Override
        public PersistentState createFromParcel(Parcel in) {
            return new PersistentState(in);
        }

        @Override
        public PersistentState[] newArray(int size) {
            return new PersistentState[size];
        }
    };
}
