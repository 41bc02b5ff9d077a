/*
 * Parcelable carrier for a job-service binder and its callback binder, written out and read back
 * in the same order through CREATOR.
 */
package lanrovex;

import android.os.Parcel;
import android.os.Parcelable;

public class DockerParcelable implements Parcelable{
    public IDockerJobService jobService;
    public IDockerJobCallback callback;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // jobService goes first and callback second, and the Parcel constructor reads them in that
        // order, so both sides must change together; both fields must be non-null here because
        // asBinder is called on each.
        dest.writeStrongBinder(jobService.asBinder());
        dest.writeStrongBinder(callback.asBinder());
    }
    public DockerParcelable() {

    }


    public DockerParcelable(Parcel in) {
        jobService = IDockerJobService.Stub.asInterface(in.readStrongBinder());
        callback = IDockerJobCallback.Stub.asInterface(in.readStrongBinder());
    }


    public static final Creator<DockerParcelable> CREATOR = new Creator<DockerParcelable>() {
        @Override
        public DockerParcelable createFromParcel(Parcel in) {
            return new DockerParcelable(in);
        }

        @Override
        public DockerParcelable[] newArray(int size) {
            return new DockerParcelable[size];
        }
    };
}
