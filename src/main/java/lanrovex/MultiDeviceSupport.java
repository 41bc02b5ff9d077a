package lanrovex;

import java.util.ArrayList;
import java.util.List;

/**
 * Package lists of the engine's support for apps that run on several devices: the packages whose
 * app ops a clone is refused (none by default).
 */
public class MultiDeviceSupport {
    public static final List<String> restrictedPackages = new ArrayList<>();
}
