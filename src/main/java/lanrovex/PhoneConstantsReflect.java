/*
 * Holds the internal Android PhoneConstants class, looked up by name, and a static GEMINI_SIM_NUM
 * field of type DualSimInfo.
 */
package lanrovex;

public class PhoneConstantsReflect {
    public static Class Class = ClassLoaderHelper.init(PhoneConstantsReflect.class, "com.android.internal.telephony.PhoneConstants");

    public static DualSimInfo GEMINI_SIM_NUM;
}
