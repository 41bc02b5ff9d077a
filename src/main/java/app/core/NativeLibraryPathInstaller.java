package app.core;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Collection;
import java.util.Collections;

public class NativeLibraryPathInstaller {

    /**
     * Adds a folder to the native library path of a BaseDexClassLoader (its DexPathList's
     * addNativePath, API 28 and later).
     */
    public static void installNativeLibraryPath(ClassLoader classLoader, File folder) throws Exception {
        Field pathListField = Class.forName("dalvik.system.BaseDexClassLoader").getDeclaredField("pathList");
        pathListField.setAccessible(true);
        Object pathList = pathListField.get(classLoader);
        pathList.getClass().getDeclaredMethod("addNativePath", Collection.class)
                .invoke(pathList, Collections.singletonList(folder.getAbsolutePath()));
    }
}
