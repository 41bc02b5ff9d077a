/*
 * Keeps a flag and an optional byte array per user in a parcel-encoded file inside that user's
 * files, and exposes them through the IPersistentDataService binder interface. Every call reads
 * the whole state from the file with readState, and each setter changes one field and writes the
 * full state back with writeState, so nothing is cached between calls. The constructor registers
 * the instance under "persistent" in the given ServiceRegistry.
 */
package lanrovex;

import android.content.Context;
import android.os.Parcel;

import com.dralerio.droidplugin.core.UserFiles;
import com.dralerio.helper.Log;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class PersistentStore extends IPersistentDataService.Stub {
    public static final String TAG = PersistentStore.class.getSimpleName();

    public final Context mContext;

    private static final String FILE_NAME = "persistent.ini";
    /**
     * 2 × 1024 × 1024 = 2,097,152 bytes, the value getDataLimit reports.
     */
    private static final long MAX_DATA_LENGTH = 1024 * 1024 * 2;

    private void writeState(PersistentState state, int userId) {
        Parcel parcel = Parcel.obtain();
        try {
            // The state is marshalled in one piece and the file is overwritten, not appended to.
            state.writeToParcel(parcel, 0);
            FileOutputStream fileOutputStream = new FileOutputStream(UserFiles.getFile(mContext, FILE_NAME, userId));
            fileOutputStream.write(parcel.marshall());
            fileOutputStream.close();
        } catch (Exception e) {
            parcel.recycle();
            Log.e(TAG, "writeFile error");
        }
    }

    private PersistentState readState(int userId) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        try {
            byte[] buf = new byte[4096];
            FileInputStream fileInputStream;
            fileInputStream = new FileInputStream(UserFiles.getFile(mContext, FILE_NAME, userId));
            int n;
            // Reads the file in 4096-byte chunks into memory; an I/O error leaves whatever bytes
            // were read so far.
            while ((n = fileInputStream.read(buf)) > 0) {
                byteArrayOutputStream.write(buf, 0, n);
            }
            fileInputStream.close();
        } catch (IOException e) {
        }

        PersistentState state;
        Parcel parcel = Parcel.obtain();
        try {
            byte[] buf = byteArrayOutputStream.toByteArray();
            parcel.unmarshall(buf, 0, buf.length);
            parcel.setDataPosition(0);
            state = PersistentState.CREATOR.createFromParcel(parcel);
            parcel.recycle();
        } catch (Exception e) {
            // Any exception while parsing yields the default state: flag false and no data.
            state = new PersistentState(false, null);
            parcel.recycle();
        }
        return state;
    }

    public PersistentStore(ServiceRegistry serviceRegistry, Context context) {
        mContext = context;
        serviceRegistry.addService("persistent", this);
    }

    @Override
    public void setFlag(boolean mode, int userId) {
        PersistentState state = readState(userId);
        state.flag = mode;
        writeState(state, userId);
    }

    @Override
    public boolean getFlag(int userId) {
        return readState(userId).flag;
    }

    @Override
    public int setData(byte[] data, int userId) {
        PersistentState state = readState(userId);
        state.data = data;
        writeState(state, userId);
        // Returns the length of the stored array, or 0 when data is null.
        return data != null ? data.length : 0;
    }

    @Override
    public byte[] getData(int userId) {
        return readState(userId).data;
    }

    @Override
    public int getDataLength(int userId) {
        // Reports 0 when no data is stored, without handing the array out.
        byte[] data = readState(userId).data;
        return data != null ? data.length : 0;
    }

    @Override
    public void clearData(int userId) {
        PersistentState state = readState(userId);
        state.data = null;
        writeState(state, userId);
    }

    @Override
    public long getDataLimit(int userId) {
        return MAX_DATA_LENGTH;
    }
}
