package app.core;

import android.app.Activity;
import android.view.View;
import android.widget.Toast;

import com.airbnb.lottie.LottieAnimationView;
import com.dralerio.droidplugin.pm.PluginPackageManager;
import com.valtarel.fenshen.R;

import java.util.List;

/**
 * The clean-memory screen's work: the clean animation, and the clean itself, which ends the
 * processes of the listed copies through the engine.
 */
public class CleanMemoryHelper {
    /** The animation of the screen that cleaned last; the screen releases it when it goes. */
    public static LottieAnimationView animationView;

    public static void playAnimation(Activity activity) {
        animationView = activity.findViewById(R.id.clean_animation);
        animationView.setVisibility(View.VISIBLE);
        animationView.setAnimation("clean_memory.json");
        animationView.playAnimation();
    }

    /** Ends the listed copies' processes; a toast says how many copies were closed. */
    public static void clean(Activity activity, List<? extends ListEntry> items) {
        int closed = 0;
        if (items != null) {
            for (ListEntry item : items) {
                if (item instanceof ToggleEntry) {
                    ToggleEntry entry = (ToggleEntry) item;
                    if (PluginPackageManager.getInstance().killPackageProcesses(entry.name, entry.userId) > 0) {
                        closed++;
                    }
                }
            }
        }
        Toast.makeText(activity, closed > 0 ? activity.getString(R.string.clean_done, closed)
                : activity.getString(R.string.clean_nothing), Toast.LENGTH_SHORT).show();
    }
}
