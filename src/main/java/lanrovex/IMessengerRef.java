package lanrovex;

/**
 * The framework's IMessenger binder interface, reached by reflection.
 */
public class IMessengerRef {

    public static class Stub {
        public static final java.lang.Class<?> Class = ActivityThreadRef.find("android.os.IMessenger$Stub");
        public static final FieldAccessor<Integer> TRANSACTION_send = new FieldAccessor<>(Class, "TRANSACTION_send");
    }
}
