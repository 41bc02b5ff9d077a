/*
 * Relays upgrade start, finish and progress callbacks to static V5UpgradeProvider calls: each
 * first calls b(), then the matching a overload with "ALL" plus any callback argument.
 */
package app.core;

import com.qihoo360.main.upgrade.V5UpgradeProvider;

public class UpgradeCallbackAdapter implements ProgressCallback {
    public UpgradeCallbackAdapter(V5UpgradeProvider provider) {
    }

    @Override
    public void setActive(boolean z) {
        V5UpgradeProvider.b();
        V5UpgradeProvider.a("ALL", z);
    }

    @Override
    public void onFinished() {
        V5UpgradeProvider.b();
        V5UpgradeProvider.a("ALL");
    }

    @Override
    public void onProgress(int i) {
        V5UpgradeProvider.b();
        V5UpgradeProvider.a("ALL", i);
    }
}
