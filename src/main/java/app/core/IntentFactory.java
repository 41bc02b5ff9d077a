package app.core;

import android.content.Intent;

/**
 * Intents of the ROM guides: an explicit intent to a settings page.
 */
public class IntentFactory {

    public static Intent createIntent(int flags, String packageName, String className) {
        Intent intent = new Intent();
        intent.setClassName(packageName, className);
        intent.setFlags(flags);
        return intent;
    }
}
