package app.core;

import android.content.Context;

import java.io.File;

/**
 * On first start, installs the bundled ad function configuration at the config path, then loads it.
 */
public class AdInitTask implements Runnable {
    public final Context context;
    public final String path;

    public AdInitTask(Context context, String path) {
        this.context = context;
        this.path = path;
    }

    @Override
    public void run() {
        File file = new File(path);
        if (!file.exists()) {
            AgreementUtil.copyAssetToFile(context, file.getName(), file, true);
        }
        AdFunctionConfig.init(context);
    }
}
