package lanrovex;

import android.content.pm.ParceledListSlice;

import java.util.List;

/**
 * The list that a ParceledListSlice (the framework's parcel of a long list) carries; its getList
 * is declared by the slice's hidden base class.
 */
public class ListReflect {
    public static final ReflectMethodWithArg<List<?>> getList = new ReflectMethodWithArg<>(ParceledListSlice.class.getSuperclass(), "getList");
}
