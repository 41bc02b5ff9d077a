package lanrovex;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * A list that crosses the engine's binder as one Parcelable; its items are Parcelables of any
 * type that the receiving class loader knows.
 */
public class ProcessListResult<T> implements Parcelable {
    public final List<T> value;

    public ProcessListResult(List<T> value) {
        this.value = value;
    }

    @SuppressWarnings("unchecked")
    protected ProcessListResult(Parcel in) {
        value = new ArrayList<>();
        in.readList(value, ProcessListResult.class.getClassLoader());
    }

    public List<T> getValue() {
        return value;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(value);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ProcessListResult> CREATOR = new Creator<ProcessListResult>() {
        @Override
        public ProcessListResult createFromParcel(Parcel in) {
            return new ProcessListResult(in);
        }

        @Override
        public ProcessListResult[] newArray(int size) {
            return new ProcessListResult[size];
        }
    };
}
