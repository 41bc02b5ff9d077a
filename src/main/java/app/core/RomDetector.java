package app.core;

import android.os.Build;
import android.text.TextUtils;

/**
 * ROM probes of the permission guide's messages that DeviceUtils lacks: which ROMs give the fixed
 * or the general auto-start tip, Coolpad, and the ROM's major version; and what the shortcut guide
 * does on the ROMs that DeviceUtils detects.
 */
public class RomDetector {

    /** EMUI: its background protection is one fixed page, so the tip names no steps. */
    public static boolean hasFixedAutobootTip() {
        return !TextUtils.isEmpty(DeviceUtils.getSystemProperty("ro.build.version.emui"));
    }

    /** ColorOS: the general auto-start tip fits its settings. */
    public static boolean hasDefaultAutobootTip() {
        return DeviceUtils.isOppoRom();
    }

    public static boolean isCoolpad() {
        return Build.MANUFACTURER.toLowerCase().contains("coolpad") || Build.BRAND.toLowerCase().contains("coolpad");
    }

    /**
     * Coolpad: the guide has no handler for its shortcut setting, so the shortcut check is not made
     * and the guide (with Coolpad's own message) is offered each time.
     */
    public static boolean isShortcutCheckSkipped() {
        return isCoolpad();
    }

    /** ColorOS and vivo: the launcher keeps a shortcut permission, so an accepted pin may not show. */
    public static boolean needsGuideAfterPin() {
        return DeviceUtils.isOppoRom() || RomUtils.isVivo();
    }

    /** MIUI and Samsung: the launcher says itself that the shortcut was added. */
    public static boolean showsSystemToast() {
        return DeviceUtils.isMiuiRom() || DeviceUtils.isSamsungRom();
    }

    /** The major number of the ROM version that DeviceUtils reads, -1 when there is none. */
    public static int getRomVersion() {
        String version = DeviceUtils.getRomNameAndVersion().second;
        int end = 0;
        while (end < version.length() && Character.isDigit(version.charAt(end))) {
            end++;
        }
        return end == 0 ? -1 : Integer.parseInt(version.substring(0, end));
    }
}
