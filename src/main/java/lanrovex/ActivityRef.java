package lanrovex;

import android.app.Activity;
import android.content.Intent;
import android.os.IBinder;

/**
 * Private fields of Activity: its token and the result it finishes with.
 */
public class ActivityRef {
    public static final FieldAccessor<IBinder> mToken = new FieldAccessor<>(Activity.class, "mToken");
    public static final FieldAccessor<Integer> mResultCode = new FieldAccessor<>(Activity.class, "mResultCode");
    public static final FieldAccessor<Intent> mResultData = new FieldAccessor<>(Activity.class, "mResultData");
}
